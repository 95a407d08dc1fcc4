/*
 * Robolectric tests that open the cinema map screens from the intent
 * MapLocationUtils.getJumpIntent builds and drive them as a user would: the markers and camera,
 * the my-position button, the style button and the hand-off to an installed map app. The first
 * test covers the AMap screen. The second runs the same checks on two Baidu-map screen types. No
 * device or network is present, so Kit stands in for the platform: it installs packages, reaches
 * SDK callbacks by reflection and runs the main looper until asynchronous work lands.
 */
package cn.ellator.film.xflh.maps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.CinemaBdMapActivity;
import cn.ellator.film.xflh.activity.CinemaGdMapActivity;
import cn.ellator.film.xflh.activity.CinemaMapActivity;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cinema map screens, started with the extras the bridge's showCinemaMap passes. */
@RunWith(RobolectricTestRunner.class)
public class CinemaMapTest {

    /**
     * Toast text expected when a marker is tapped while none of the map app packages is installed;
     * it is compared verbatim.
     */
    private static final String NO_APP = "暂未检测到相关地图应用,请先去下载一个吧";

    /**
     * One cinema's name, address and "lat,lng" text; the Baidu test retargets a fresh copy with
     * setClass for each screen type.
     */
    private static Intent cinema() {
        return MapLocationUtils.getJumpIntent("新街口影城", "中山路18号", "32.0415,118.7841");
    }

    @Test
    public void amapShowsTheCinemaLocatesCyclesStyleAndHandsOff() throws Exception {
        Intent intent = cinema();
        // With these extras getJumpIntent targets the AMap screen.
        assertEquals(CinemaGdMapActivity.class.getName(), intent.getComponent().getClassName());
        CinemaGdMapActivity screen = Robolectric.buildActivity(CinemaGdMapActivity.class, intent).setup().get();
        AMap map = ((com.amap.api.maps2d.MapView) screen.findViewById(R.id.gdMapView)).getMap();
        com.amap.api.maps2d.model.Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(1, map.getMapScreenMarkers().size());
        // Title is the name, snippet the address, and the position is parsed from
        // "32.0415,118.7841"; the info window is already open.
        assertEquals("新街口影城 中山路18号 32.0415,118.7841 true", marker.getTitle() + " " + marker.getSnippet() + " "
                + marker.getPosition().latitude + "," + marker.getPosition().longitude + " " + marker.isInfoWindowShown());
        // The camera opens at zoom 14, centred on the cinema's latitude to within 1e-4.
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals(32.0415, map.getCameraPosition().target.latitude, 1e-4);

        // my position starts the location client; its fix (the SDK's callback) shows as my location
        screen.findViewById(R.id.location_my_position).performClick();
        // Kit.callback finds the AMapLocationClient inside the screen by reflection; the SDK never
        // reports a fix here, so the test calls onLocationChanged itself.
        assertTrue(Kit.callback(screen, AMapLocationClient.class).isStarted());
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(32.03);
        fix.setLongitude(118.76);
        screen.onLocationChanged(fix);
        assertEquals(118.76, map.getMyLocation().getLongitude(), 1e-9);

        Button style = screen.findViewById(R.id.map_style);
        StringBuilder modes = new StringBuilder();
        // Three clicks go from follow to compass to normal; only compass mode turns the compass
        // on, which is recorded as "+".
        for (int i = 0; i < 3; i++) {
            style.performClick();
            modes.append(style.getText()).append(map.getUiSettings().isCompassEnabled() ? "+ " : " ");
        }
        assertEquals("跟随 罗盘+ 普通 ", modes.toString());

        // a marker tap: no map app -> a hint; two installed -> a chooser, AMap picked -> its viewMap intent
        AMap.OnMarkerClickListener tap = Kit.callback(map, AMap.OnMarkerClickListener.class);
        // True means the tap was consumed; with no packages installed the hint toast shows once
        // the looper idles.
        assertTrue(tap.onMarkerClick(marker));
        Kit.idle();
        assertEquals(NO_APP, ShadowToast.getTextOfLatestToast());
        // The chooser lists the two installed map apps in this order, so item 1 below is the AMap
        // entry.
        Kit.install("com.baidu.BaiduMap", "com.autonavi.minimap");
        tap.onMarkerClick(marker);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("[百度地图, 高德地图]", Arrays.toString(shadowOf(chooser).getItems()));
        // Picking item 1 and confirming starts a viewMap URI built from the Uri-encoded name and
        // the cinema's own coordinates.
        shadowOf(chooser).clickOnItem(1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Kit.idle();
        assertEquals("androidamap://viewMap?sourceApplication=xflh&poiname=" + Uri.encode("新街口影城") + "&lat=32.0415&lon=118.7841",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void baiduMapsRouteFromTheStoredPositionLocateAndCycleStyle() throws Exception {
        // Consent, the permission, the stored position and the simulated GPS fix are all set
        // before any screen is built. The stored floats (32.0, 118.75) become the route start, and
        // the fix (32.02, 118.76) is what my-position shows.
        Kit.consent();
        shadowOf(Kit.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShareUtil.putFloat(Kit.app(), "latitude", 32.0f);
        ShareUtil.putFloat(Kit.app(), "longitude", 118.75f);
        Kit.install("com.baidu.BaiduMap", "com.autonavi.minimap");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.02);
        here.setLongitude(118.76);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Kit.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // Each screen type gets the same checks, built from its own fresh intent.
        for (Class<? extends Activity> type : Arrays.asList(CinemaBdMapActivity.class, CinemaMapActivity.class)) {
            Activity screen = Robolectric.buildActivity(type, cinema().setClass(Kit.app(), type)).setup().get();
            BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
            LatLng target = new LatLng(32.0415, 118.7841);
            // Before any route is drawn, the only overlay is the cinema marker.
            assertEquals(1, map.getOverlays().size());
            Marker marker = (Marker) map.getOverlays().get(0);
            assertEquals(target, marker.getPosition());
            assertEquals("新街口影城", marker.getTitle());
            assertEquals("中山路18号", ((TextView) screen.findViewById(R.id.tv_cinema_adress_map)).getText().toString());

            // the route button draws the driving route from the stored position to the cinema
            Button route = screen.findViewById(R.id.bt_cinema_route_map);
            route.performClick();
            // The route is computed off the main thread, so the test polls until the overlay count
            // reaches three.
            Kit.await(() -> map.getOverlays().size() == 3);
            Polyline line = null;
            for (Overlay overlay : map.getOverlays()) {
                // Keeps the last Polyline among the overlays.
                line = overlay instanceof Polyline ? (Polyline) overlay : line;
            }
            // 32.0f and 118.75f widen exactly to 32.0 and 118.75, so the line runs from the stored
            // position to the cinema.
            assertEquals(Arrays.asList(new LatLng(32.0, 118.75), target), line.getPoints());
            assertEquals(target, map.getMapStatus().target);
            // Once the route is drawn the button is relabelled, and a second click hands off to a
            // map app instead of drawing again.
            assertEquals("导航->", route.getText().toString());

            // then it hands off to a map app: Baidu (preselected) gets the cinema's own coordinates
            route.performClick();
            AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The positive button accepts the preselected Baidu entry; the destination uses the
            // cinema's coordinates, not the stored start.
            chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Kit.idle();
            Intent nav = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.baidu.BaiduMap", nav.getPackage());
            assertTrue(nav.getDataString(), nav.getDataString().contains("destination=latlng:32.0415,118.7841|"));

            // my position: the platform's fix (in Baidu's coordinates) on the map
            screen.findViewById(R.id.location_my_position).performClick();
            // Loose tolerances of 0.01 and 0.02 absorb the shift from converting the GPS fix.
            Kit.await(() -> map.getLocationData() != null);
            assertEquals(32.02, map.getLocationData().latitude, 0.01);
            assertEquals(118.76, map.getLocationData().longitude, 0.02);

            Button style = screen.findViewById(R.id.map_style);
            StringBuilder modes = new StringBuilder();
            // The SDK's location mode follows the button label on each click.
            for (int i = 0; i < 3; i++) {
                style.performClick();
                modes.append(style.getText()).append(map.getLocationConfiguration().locationMode).append(' ');
            }
            assertEquals("跟随FOLLOWING 罗盘COMPASS 普通NORMAL ", modes.toString());
        }
    }
}
