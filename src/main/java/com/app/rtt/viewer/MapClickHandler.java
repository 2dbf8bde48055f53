package com.app.rtt.viewer;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

/** Receives a path drawn on the painting surface with the map's corners (NW, NE, SE, SW) and bounding box. */
public interface MapClickHandler {
    void handleMapClick(CustomPaintingSurface surface, GeoPoint nw, GeoPoint ne, GeoPoint se, GeoPoint sw, BoundingBox boundingBox);
}
