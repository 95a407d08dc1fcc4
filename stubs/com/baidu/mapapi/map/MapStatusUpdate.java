// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom, made
// by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status after this change, for a map view of width x height pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            return fit(current, width, height);
        }
        return new MapStatus(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }

    private MapStatus fit(MapStatus current, int width, int height) {
        LatLng centre = new LatLng(
                MapStatus.latitudeOf((MapStatus.mercatorY(bounds.northeast.latitude) + MapStatus.mercatorY(bounds.southwest.latitude)) / 2),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        double spanX = MapStatus.mercatorX(bounds.northeast.longitude) - MapStatus.mercatorX(bounds.southwest.longitude);
        double spanY = MapStatus.mercatorY(bounds.southwest.latitude) - MapStatus.mercatorY(bounds.northeast.latitude);
        if (width <= 0 || height <= 0 || (spanX <= 0 && spanY <= 0)) {
            // Not laid out yet, or a single point: centre on it at the current zoom.
            return new MapStatus(centre, current.zoom);
        }
        double zoomX = spanX > 0 ? log2(width / (MapStatus.TILE * spanX)) : MapStatus.MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / (MapStatus.TILE * spanY)) : MapStatus.MAX_ZOOM;
        return new MapStatus(centre, (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
