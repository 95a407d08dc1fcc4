// Stand-in for the Baidu map SDK's MapStatus: where the map looks (centre) and how close (zoom level
// 3..21), plus the Web Mercator sums the stand-in MapView draws with.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;
    /** Pixels across the whole world at zoom 0. */
    static final double TILE = 256;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Longitude as a fraction of the world's width (0..1). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height (0 at the top). */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitudeOf(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    double worldPixels() {
        return TILE * Math.pow(2, zoom);
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }
}
