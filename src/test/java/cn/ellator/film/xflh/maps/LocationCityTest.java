/*
 * Drives the app's location flow by handing fixes straight to the listener stored in
 * MapLocationUtils.locationApi, then checks the stored prefs, the home tab's city label, the
 * cinema page's address and the answer the web page receives through its bridge. Something must
 * set locationApi before each fix: initLocationPermission, the page's getCurrentRegion call or
 * getLocationApi. Kit.reset clears that field and the other singletons first, so no listener is
 * carried over from an earlier test. The Baidu test instead feeds the platform LocationManager and
 * Geocoder, and waits in real time because that client answers on its own thread.
 */
package cn.ellator.film.xflh.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.location.BdMapApiUtils;
import cn.ellator.film.xflh.location.LocationListener;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.location.RegionBDLocationListener;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fix (the AMap location SDK's callback) -> the area database -> prefs and the callers' answers. */
@RunWith(RobolectricTestRunner.class)
public class LocationCityTest {

    /**
     * Started before each test and stopped after it; the pages load from its baseUrl.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        // Runs before anything else so that a fix can only reach a listener that this test
        // registered.
        Kit.reset();
        server = TestPortal.start();
        // Fine location is granted up front, so the code goes on to locate rather than asking for
        // the permission.
        shadowOf(Kit.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the AMap location SDK hands its listener for a fix with an address. */
    private static void fix(String province, String city, String address) {
        // Precondition: locationApi must already be set and must implement AMapLocationListener,
        // or the cast below fails. The fixed latitude is what the first test reads back from the
        // "latitude" pref as 32.0415.
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(32.0415);
        location.setLongitude(118.7841);
        location.setProvince(province);
        location.setCity(city);
        location.setDistrict("玄武区");
        location.setAddress(address);
        ((AMapLocationListener) MapLocationUtils.locationApi).onLocationChanged(location);
        // Runs the main looper so that the work the listener posts (pref writes, views, the page's
        // callback URL) is done before the caller asserts.
        Kit.idle();
    }

    /**
     * An unset key reads as "", which is what the unknown-city check compares against.
     */
    private static String pref(String key) {
        return ShareUtil.getString(Kit.app(), key, "");
    }

    @Test
    public void aFixSetsTheHomeCityAndTheCinemaListAddress() throws Exception {
        // setup() takes the activity through create, start and resume; the idle then lets its
        // posted work finish before the fragments are looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Kit.idle();
        String[] tabs = main.getResources().getStringArray(R.array.options);
        // The home fragment is found by its tag, which is the first entry of the options array.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(tabs[0]);

        // This starts locating, which sets locationApi so that the next fix reaches the app.
        main.initLocationPermission();
        fix("江苏省", "苏州市", "江苏省苏州市姑苏区人民路1号");
        // Five values joined by spaces: the city name, its code 320500, the province, its code
        // 320000 and the latitude as a float, printed as 32.0415.
        assertEquals("苏州市 320500 江苏省 320000 32.0415", pref("locationCityName") + " " + pref("locationCityNo") + " "
                + pref("locationPAreaName") + " " + pref("locationPAreaNo") + " " + ShareUtil.getFloat(Kit.app(), "latitude", 0));
        assertEquals("苏州市", ((TextView) home.getView().findViewById(R.id.back_bt)).getText().toString());
        // The selected-city pref follows the located city's code.
        assertEquals("320500", pref("setlectedCityNo"));

        // the cinema page's locate button, once the stored fix is old, locates again and shows the address
        home.getView().findViewById(R.id.cinema_rb).performClick();
        Kit.idle();
        // A zero fix time makes the stored fix look old, so the next click locates again instead
        // of reusing the first fix.
        ShareUtil.putLong(Kit.app(), "locationTime", 0L);
        home.getView().findViewById(R.id.iv_location_refresh).performClick();
        fix("江苏省", "苏州市", "江苏省苏州市姑苏区观前街8号");
        String shown = ((TextView) home.getView().findViewById(R.id.tv_location)).getText().toString();
        assertTrue(shown, shown.contains("苏州市姑苏区观前街8号"));
    }

    @Test
    public void thePageGetsTheRegionAndAnUnknownCityOrAFailureGetsTheErrorAnswer() throws Exception {
        // A page served by the test server, with a bridge the test can call.
        Activity page = Kit.page(server.baseUrl() + "/v4.0/index.php?r=film/isplay");
        // The page asks for the region under key "key0"; the fix that follows produces the answer.
        Kit.js(page, "getCurrentRegion", "{\"key\":\"key0\"}");
        fix("江苏省", "南京市", "江苏省南京市玄武区中山路18号");
        JSONObject answer = callback(page);
        // Code 0, then the area numbers and name that the database gives for 南京市.
        assertEquals("0 320100 320000 南京市", answer.getString("code") + " " + answer.getJSONObject("data").getString("areaNo")
                + " " + answer.getJSONObject("data").getString("pAreaNo") + " " + answer.getJSONObject("data").getString("areaName"));

        // Clears the fix time again so the second request locates afresh.
        ShareUtil.putLong(Kit.app(), "locationTime", 0L);
        Kit.js(page, "getCurrentRegion", "{\"key\":\"key0\"}");
        // A city that the area database lacks.
        fix("河北省", "雄安新区", "河北省雄安新区容城县");
        answer = callback(page);
        // An unknown city gets code -1 with an empty data object. After both page requests the
        // city-code pref is still empty.
        assertEquals("-1 {}", answer.getString("code") + " " + answer.getJSONObject("data"));
        assertEquals(page.getString(R.string.dialog_location_error_permissions), answer.getString("msg"));
        assertEquals("", pref("locationCityNo"));

        // a failed fix answers "" and clears the fix time; without a network too, with a hint
        List<String> said = new ArrayList<>();
        // Registers a plain listener in the city-name mode; each answer is recorded as text.
        MapLocationUtils.getLocationApi(new LocationListener() {
            @Override
            public void locationString(String text) {
                said.add(text);
            }

            @Override
            public void locationObject(JSONObject json) {
                said.add(json.toString());
            }
        }, MapLocationUtils.LOCATION_CITY_NAME);
        AMapLocation failed = new AMapLocation("lbs");
        // A fix that carries an error code and no address.
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        ((AMapLocationListener) MapLocationUtils.locationApi).onLocationChanged(failed);
        fix("江苏省", "", "");
        // Both the failed fix and the fix with an empty city answer "", giving two empty entries.
        assertEquals("[, ]", said.toString());
        // With no active network, a fix that would otherwise resolve to a city still answers "".
        shadowOf((ConnectivityManager) Kit.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fix("江苏省", "南京市", "江苏省南京市玄武区中山路18号");
        // The third entry is empty too, and the toast shows the net_error text.
        assertEquals("[, , ]", said.toString());
        assertEquals(page.getString(R.string.net_error), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The failure clears the stored fix time to 0; the -1 default shows that the key exists.
        assertEquals(0L, ShareUtil.getLong(Kit.app(), "locationTime", -1L));
        // the page asking without a network gets the failure answer
        Kit.js(page, "getCurrentRegion", "{\"key\":\"key0\"}");
        fix("江苏省", "南京市", "江苏省南京市玄武区中山路18号");
        // callback(page) is called twice but parses the same last URL each time.
        assertEquals("-1 " + page.getString(R.string.dialog_location_error), callback(page).getString("code") + " " + callback(page).getString("msg"));
    }

    @Test
    public void theBaiduClientNamesThePlatformFixTheSameWay() throws Exception {
        // Records privacy consent and initialises the map SDK, as the app does before it uses the
        // Baidu client.
        Kit.consent();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.04);
        here.setLongitude(118.78);
        here.setTime(System.currentTimeMillis());
        // The fix that the platform LocationManager reports to any request.
        shadowOf((LocationManager) Kit.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        List<String> said = new ArrayList<>();
        BdMapApiUtils api = new BdMapApiUtils(new LocationListener() {
            @Override
            public void locationString(String text) {
                said.add(text);
            }

            @Override
            public void locationObject(JSONObject json) {
                said.add(json.toString());
            }
        }, MapLocationUtils.LOCATION_INFO);
        // The client is read reflectively so that name() can reach its geocoder.
        LocationClient client = ReflectionHelpers.getField(api, "mLocationClient");
        name(client, "江苏省", "南京市");
        api.startLocation();
        // Waits in real time, up to 10 s, because this client answers on its own thread.
        Kit.await(() -> !said.isEmpty());
        // Both sides go through JSONObject so that only the content is compared; the area level
        // for a city is "2".
        assertEquals(new JSONObject("{\"areaNo\":\"320100\",\"areaName\":\"南京市\",\"areaLevel\":\"2\",\"pAreaNo\":\"320000\"}").toString(),
                new JSONObject(said.get(0)).getJSONObject("data").toString());
        api.stopLocation();

        // the page's Baidu listener: a city the database lacks gets the error answer
        Activity page = Kit.page(server.baseUrl() + "/v4.0/index.php?r=film/isplay");
        // A separate client for the page, with a RegionBDLocationListener that answers under
        // "key0" through the page's X5 view.
        client = new LocationClient(page);
        name(client, "河北省", "雄安新区");
        client.registerLocationListener(new RegionBDLocationListener(page, "key0", Kit.x5(page), null));
        client.start();
        // Done once the page has loaded an appCallback URL.
        Kit.await(() -> Kit.web(page).getLastLoadedUrl().contains("appCallback"));
        assertEquals("-1", callback(page).getString("code"));

        // without a network the page gets the error answer too, not silence
        shadowOf((ConnectivityManager) Kit.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Loading a blank URL first means the next wait cannot be satisfied by the earlier
        // appCallback.
        Kit.x5(page).xfkLoadUrl("about:blank");
        // requestLocation on the already started client, now without a network.
        client.requestLocation();
        Kit.await(() -> Kit.web(page).getLastLoadedUrl().contains("appCallback"));
        assertEquals("-1", callback(page).getString("code"));
    }

    /** What the platform Geocoder answers for the fix (the Baidu stand-in names fixes with it). */
    private static void name(LocationClient client, String province, String city) {
        // A single address whose province and city are what the database lookup uses; the district
        // and street are fixed.
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality("玄武区");
        address.setAddressLine(0, province + city + "中山路18号");
        // The client's geocoder field is read by name, and its shadow answers every lookup with
        // this address.
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    /**
     * The page receives javascript:webBridge.appCallback("key0",<JSON string literal>). The prefix
     * and the closing parenthesis are cut off, the literal is wrapped as {"v":...} so that the
     * JSON parser unescapes it, and the unescaped text is then parsed. For example,
     * "{\"code\":\"0\"}" becomes the string {"code":"0"}, which parses to the answer object.
     */
    private static JSONObject callback(Activity page) throws Exception {
        String url = Kit.web(page).getLastLoadedUrl();
        String prefix = "javascript:webBridge.appCallback(\"key0\",";
        assertTrue(url, url.startsWith(prefix));
        return new JSONObject((String) new JSONObject("{\"v\":" + url.substring(prefix.length(), url.length() - 1) + "}").get("v"));
    }
}
