// Stand-in for the Baidu map SDK's PolylineOptions: points, colour, width and stacking order of a
// line to add (the route overlay draws its route with it).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;
    private int color = 0xFF000000;
    private int width = 5;
    private int zIndex;

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (points == null) {
            throw new IllegalStateException("when you add a polyline, you must set its points");
        }
        Polyline line = new Polyline(points, color, width);
        line.zIndex = zIndex;
        return line;
    }
}
