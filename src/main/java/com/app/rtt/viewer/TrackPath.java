/*
 * Loads a device's track for a time range and keeps it together with statistics computed once at
 * construction. load sends code, from and to through DeviceModel.post, builds one Point per answer
 * object and passes the list to the private constructor, which builds the TrackInfo right away.
 * Points with a zero latitude or longitude stay in the list but are skipped by getGeoPoints and by
 * every statistic, both through isDrawn.
 */
package com.app.rtt.viewer;

import android.content.Context;

import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A device's track for a period as the server sends it, with its statistics. */
public class TrackPath {
    private static final String Tag = "TrackPath";

    /** What a track load asks for; from/to as "yyyy-MM-dd HH:mm:ss". */
    public static class LoadParams {
        public String code;
        public String from;
        public String to;
        public boolean cache;

        public LoadParams(String code, String from, String to, boolean cache) {
            this.code = code;
            this.from = from;
            this.to = to;
            this.cache = cache;
        }
    }

    /** One received point. */
    public static class Point {
        public String time;
        public double lat, lon, speed, altitude;
    }

    private final LoadParams params;
    private final List<Point> points;
    private final TrackInfo info;

    private TrackPath(LoadParams params, List<Point> points) {
        this.params = params;
        this.points = points;
        // The statistics are built once here; later changes to the list returned by getPoints do
        // not update them.
        info = new TrackInfo(params.code, points);
    }

    /** Blocking request of the track; null on failure or result != 1000. */
    public static TrackPath load(Context context, LoadParams params) {
        Map<String, String> request = new HashMap<>();
        // Only code, from and to go in the request; post adds the account fields.
        request.put("code", params.code);
        request.put("from", params.from);
        request.put("to", params.to);
        JSONArray items = DeviceModel.post(context, WebApi.getTrackPhpPath(context), request);
        if (items == null) return null;
        List<Point> points = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Point point = new Point();
                // Each field is required: one object missing time, lat, lon, speed or altitude
                // makes the whole load return null rather than a partial track.
                point.time = item.getString("time");
                point.lat = item.getDouble("lat");
                point.lon = item.getDouble("lon");
                point.speed = item.getDouble("speed");
                point.altitude = item.getDouble("altitude");
                points.add(point);
            }
        } catch (Exception e) {
            Logger.e(Tag, "Track parse error", e, false);
            return null;
        }
        Logger.v(Tag, "Track " + params.code + " points " + points.size(), false);
        return new TrackPath(params, points);
    }

    public LoadParams getParams() {
        return params;
    }

    public List<Point> getPoints() {
        return points;
    }

    /** The points drawn on the map: those whose lat and lon are both non-zero. */
    public List<GeoPoint> getGeoPoints() {
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (Point point : points)
            if (isDrawn(point)) geoPoints.add(new GeoPoint(point.lat, point.lon));
        return geoPoints;
    }

    public TrackInfo getInfo() {
        return info;
    }

    static boolean isDrawn(Point point) {
        // Both values must be non-zero, so a point at lat 0, lon 30 is skipped just like one at 0,
        // 0.
        return point.lat != 0 && point.lon != 0;
    }

    /** Statistics of a track over its drawn points; ties keep the first point. */
    public static class TrackInfo {
        private String code = "";
        private double allDistance, maxSpeed, minSpeed, avgSpeed, maxAlt, minAlt, avgAlt;
        private String maxSpeedPoint = "", minSpeedPoint = "", maxAltPoint = "", minAltPoint = "";
        private int viewPoint, allPoint;

        public TrackInfo() {
        }

        public TrackInfo(String code, List<Point> points) {
            this.code = code;
            // allPoint counts every received point; viewPoint below counts only the drawn ones.
            allPoint = points.size();
            // last holds the previous drawn point, so distance joins only drawn points, and a
            // skipped point in between breaks no segment.
            Point last = null, maxS = null, minS = null, maxA = null, minA = null;
            for (Point p : points) {
                if (!isDrawn(p)) continue;
                viewPoint++;
                // avgSpeed and avgAlt hold sums here and become means after the loop; for example,
                // speeds 10, 20 and 30 sum to 60 and give 20.
                avgSpeed += p.speed;
                avgAlt += p.altitude;
                if (last != null) allDistance += distance(last, p);
                if (maxS == null || p.speed > maxS.speed) maxS = p;
                if (minS == null || p.speed < minS.speed) minS = p;
                if (maxA == null || p.altitude > maxA.altitude) maxA = p;
                if (minA == null || p.altitude < minA.altitude) minA = p;
                last = p;
            }
            // With no drawn point, every statistic stays 0 and every point string stays empty, and
            // the divisions below are never reached.
            if (viewPoint == 0) return;
            avgSpeed /= viewPoint;
            avgAlt /= viewPoint;
            maxSpeed = maxS.speed;
            minSpeed = minS.speed;
            maxAlt = maxA.altitude;
            minAlt = minA.altitude;
            // Points are written as "lat,lon" from the doubles, for example "55.75,37.61".
            maxSpeedPoint = maxS.lat + "," + maxS.lon;
            minSpeedPoint = minS.lat + "," + minS.lon;
            maxAltPoint = maxA.lat + "," + maxA.lon;
            minAltPoint = minA.lat + "," + minA.lon;
        }

        /** Great-circle distance in km (haversine, R = 6371 km). */
        private static double distance(Point a, Point b) {
            // Example: two points one degree of latitude apart on one meridian give dLat 0.017453,
            // h about 0.00007615 and a distance of about 111.19 km.
            double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat))
                    * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        }

        public String getCode() { return code; }
        public double getAllDistance() { return allDistance; }
        public double getMaxSpeed() { return maxSpeed; }
        public double getMinSpeed() { return minSpeed; }
        public double getAvgSpeed() { return avgSpeed; }
        public double getMaxAlt() { return maxAlt; }
        public double getMinAlt() { return minAlt; }
        public double getAvgAlt() { return avgAlt; }
        public String getMaxSpeedPoint() { return maxSpeedPoint; }
        public String getMinSpeedPoint() { return minSpeedPoint; }
        public String getMaxAltPoint() { return maxAltPoint; }
        public String getMinAltPoint() { return minAltPoint; }
        public int getViewPoint() { return viewPoint; }
        public int getAllPoint() { return allPoint; }
    }
}
