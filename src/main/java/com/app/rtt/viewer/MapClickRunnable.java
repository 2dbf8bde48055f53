/*
 * Runnable that stores one map click: the handler, the painting surface, the four corner points
 * and the bounding box are fixed at construction, and run passes them in that order to
 * handleMapClick, so the click is handled with the values captured then, whenever the runnable
 * runs.
 */
package com.app.rtt.viewer;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public final class MapClickRunnable implements Runnable {
    public final MapClickHandler handler;
    public final CustomPaintingSurface surface;
    public final GeoPoint northWest;
    public final GeoPoint northEast;
    public final GeoPoint southEast;
    public final GeoPoint southWest;
    public final BoundingBox boundingBox;

    public MapClickRunnable(MapClickHandler handler, CustomPaintingSurface surface, GeoPoint northWest, GeoPoint northEast, GeoPoint southEast, GeoPoint southWest, BoundingBox boundingBox) {
        this.handler = handler;
        this.surface = surface;
        this.northWest = northWest;
        this.northEast = northEast;
        this.southEast = southEast;
        this.southWest = southWest;
        this.boundingBox = boundingBox;
    }

    @Override
    public final void run() {
        this.handler.handleMapClick(this.surface, this.northWest, this.northEast, this.southEast, this.southWest, this.boundingBox);
    }
}
