package com.app.rtt.viewer;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

/**
 * When run, passes the captured surface, four points and bounding box to
 * MapClickHandler.handleMapClick in constructor order. That order must match the method's
 * parameters.
 */
public final class MapClickRunnable implements Runnable {
    public final MapClickHandler f$0;
    public final CustomPaintingSurface f$1;
    public final GeoPoint f$2;
    public final GeoPoint f$3;
    public final GeoPoint f$4;
    public final GeoPoint f$5;
    public final BoundingBox f$6;

    public MapClickRunnable(MapClickHandler o, CustomPaintingSurface customPaintingSurface, GeoPoint geoPoint, GeoPoint geoPoint2, GeoPoint geoPoint3, GeoPoint geoPoint4, BoundingBox boundingBox) {
        this.f$0 = o;
        this.f$1 = customPaintingSurface;
        this.f$2 = geoPoint;
        this.f$3 = geoPoint2;
        this.f$4 = geoPoint3;
        this.f$5 = geoPoint4;
        this.f$6 = boundingBox;
    }

    @Override
    public final void run() {
        this.f$0.handleMapClick(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6);
    }
}
