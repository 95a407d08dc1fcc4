// Stand-in for the Baidu map SDK's BaiduMap: the map behind a MapView. It keeps what it is given
// (map type and status, overlays, the info window, my-location data and display mode), draws it
// through its MapView, and sends marker taps to the OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private int mapType = MAP_TYPE_NORMAL;
    /** The SDK opens on Beijing at zoom 12 until told otherwise. */
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private OnMarkerClickListener markerClickListener;
    private final List<Overlay> overlays = new ArrayList<>();
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        mapView.onMapChanged();
    }

    int mapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.applyTo(mapStatus, mapView.getWidth(), mapView.getHeight());
            mapView.onMapChanged();
        }
    }

    /** Moves at once: the stand-in draws no animation frames. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.onMapChanged();
    }

    boolean myLocationEnabled() {
        return myLocationEnabled;
    }

    /** In FOLLOWING and COMPASS mode the map keeps my location in the centre. */
    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (data != null && myLocationEnabled
                && locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            mapStatus = new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom);
        }
        mapView.onMapChanged();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** The SDK's old (misspelled) name for setting the my-location display mode. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration != null ? configuration
                : new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        if (locationData != null && myLocationEnabled
                && locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            mapStatus = new MapStatus(new LatLng(locationData.latitude, locationData.longitude), mapStatus.zoom);
        }
        mapView.onMapChanged();
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.onMapChanged();
        return overlay;
    }

    /** The overlays on the map, lowest zIndex first (the order they are drawn in). */
    public List<Overlay> getOverlays() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return sorted;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            mapView.onMapChanged();
        }
    }

    /** Shows the window's view over the map, replacing the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        if (window == null) {
            return;
        }
        if (infoWindow != null && infoWindow.view != window.view) {
            mapView.removeInfoWindowView(infoWindow.view);
        }
        infoWindow = window;
        mapView.addInfoWindowView(window.view);
        mapView.onMapChanged();
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeInfoWindowView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.onMapChanged();
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    /** Screen position of a point in the map view, for the current status. */
    PointF toScreen(LatLng point) {
        double world = mapStatus.worldPixels();
        double dx = (MapStatus.mercatorX(point.longitude) - MapStatus.mercatorX(mapStatus.target.longitude)) * world;
        double dy = (MapStatus.mercatorY(point.latitude) - MapStatus.mercatorY(mapStatus.target.latitude)) * world;
        return new PointF((float) (mapView.getWidth() / 2.0 + dx), (float) (mapView.getHeight() / 2.0 + dy));
    }

    /** Shifts the centre by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        double world = mapStatus.worldPixels();
        double x = MapStatus.mercatorX(mapStatus.target.longitude) - dx / world;
        double y = MapStatus.mercatorY(mapStatus.target.latitude) - dy / world;
        y = Math.max(0, Math.min(1, y));
        x = x - Math.floor(x);
        mapStatus = new MapStatus(new LatLng(MapStatus.latitudeOf(y), MapStatus.longitudeOf(x)), mapStatus.zoom);
        mapView.onMapChanged();
    }

    /** A tap at x, y: the topmost marker under it goes to the listener. */
    boolean onTap(float x, float y) {
        List<Overlay> sorted = getOverlays();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Overlay overlay = sorted.get(i);
            if (overlay instanceof Marker && mapView.markerBounds((Marker) overlay).contains(x, y)) {
                return markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }
}
