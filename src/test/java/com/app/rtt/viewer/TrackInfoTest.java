package com.app.rtt.viewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackInfoTest {

    private static TrackPath.Point p(double lat, double lon, double speed, double altitude) {
        TrackPath.Point point = new TrackPath.Point();
        point.lat = lat;
        point.lon = lon;
        point.speed = speed;
        point.altitude = altitude;
        return point;
    }

    private static void assertEmpty(TrackPath.TrackInfo info, int allPoint) {
        assertEquals(0, info.getAllDistance(), 0);
        assertEquals(0, info.getMaxSpeed() + info.getMinSpeed() + info.getAvgSpeed(), 0);
        assertEquals(0, info.getMaxAlt() + info.getMinAlt() + info.getAvgAlt(), 0);
        assertEquals("", info.getMaxSpeedPoint() + info.getMinSpeedPoint() + info.getMaxAltPoint() + info.getMinAltPoint());
        assertEquals(0, info.getViewPoint());
        assertEquals(allPoint, info.getAllPoint());
    }

    @Test
    public void severalPointsSkipZeroCoordinatesAndKeepFirstOnTies() {
        var info = new TrackPath.TrackInfo("dev1", Arrays.asList(p(55, 37, 10, 100),
                p(0, 37.5, 99, 999), p(55, 38, 30, 100), p(56, 38, 10, 50)));
        assertEquals("dev1", info.getCode());
        assertEquals(63.77824657474821 + 111.19492664455889, info.getAllDistance(), 1e-6);
        assertEquals(30, info.getMaxSpeed(), 0);
        assertEquals("55.0,38.0", info.getMaxSpeedPoint());
        assertEquals(10, info.getMinSpeed(), 0);
        assertEquals("55.0,37.0", info.getMinSpeedPoint());
        assertEquals(50.0 / 3, info.getAvgSpeed(), 1e-9);
        assertEquals(100, info.getMaxAlt(), 0);
        assertEquals("55.0,37.0", info.getMaxAltPoint());
        assertEquals(50, info.getMinAlt(), 0);
        assertEquals("56.0,38.0", info.getMinAltPoint());
        assertEquals(250.0 / 3, info.getAvgAlt(), 1e-9);
        assertEquals(3, info.getViewPoint());
        assertEquals(4, info.getAllPoint());
    }

    @Test
    public void onePointHasNoDistance() {
        var info = new TrackPath.TrackInfo("dev1", List.of(p(55.5, 37.25, 20, 140)));
        assertEquals(0, info.getAllDistance(), 0);
        assertEquals(20, info.getAvgSpeed(), 0);
        assertEquals("55.5,37.25", info.getMaxSpeedPoint());
        assertEquals("55.5,37.25", info.getMinAltPoint());
        assertEquals(1, info.getViewPoint());
        assertEquals(1, info.getAllPoint());
    }

    @Test
    public void zeroCoordinatesAreCountedButNotDrawn() {
        assertEmpty(new TrackPath.TrackInfo("dev1", List.of(p(0, 37, 20, 100), p(55, 0, 30, 120))), 2);
    }

    @Test
    public void emptyTrackIsZeros() {
        assertEmpty(new TrackPath.TrackInfo("dev1", new ArrayList<>()), 0);
    }
}
