// Stand-in for the Baidu map SDK demo's overlayutil.DrivingRouteOverlay: draws a DrivingRouteLine as
// a line through its way points with start and terminal markers (the images and colour come from the
// overridable getters), and reports taps on its markers as route node taps.
package mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

    private static final int DEFAULT_LINE_COLOR = 0xB22E6BE6;
    private static final int LINE_WIDTH = 10;

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            for (LatLng point : step.getWayPoints()) {
                if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                    points.add(point);
                }
            }
        }
        if (points.size() == 1) {
            points.add(points.get(0));
        }
        if (points.size() >= 2) {
            int color = getLineColor();
            options.add(new PolylineOptions().points(points).color(color != 0 ? color : DEFAULT_LINE_COLOR)
                    .width(LINE_WIDTH).zIndex(0));
        }
        BitmapDescriptor start = getStartMarker();
        if (start != null && mRouteLine.getStarting() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation()).icon(start).zIndex(10));
        }
        BitmapDescriptor terminal = getTerminalMarker();
        if (terminal != null && mRouteLine.getTerminal() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation()).icon(terminal).zIndex(10));
        }
        return options;
    }

    /** The start marker's image; null draws no start marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The terminal marker's image; null draws no terminal marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** The route line's colour; 0 uses the default blue. */
    public int getLineColor() {
        return 0;
    }

    /**
     * A tap on route node i (0 is the start, the step count is the terminal). Return true when
     * handled.
     */
    public boolean onRouteNodeClick(int i) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mRouteLine == null || !mOverlayList.contains(marker)) {
            return false;
        }
        if (mRouteLine.getStarting() != null && marker.getPosition().equals(mRouteLine.getStarting().getLocation())) {
            return onRouteNodeClick(0);
        }
        return onRouteNodeClick(mRouteLine.getAllStep().size());
    }
}
