/*
 * Drives the appBridge calls a web page makes on FirstDegWebViewActivity and checks what the page
 * gets back, what is stored through ShareUtil and which screens start. Each test opens a page
 * container with PageContainerTest.open and runs bridge calls with Page.js. Replies are read
 * through answer(), which takes the page's latest callback as a key and a JSON object. clear()
 * empties the AppManager activity stack before each test, because later checks count what is on
 * it. The three tests cover successful replies, screens the bridge starts, and empty or failing
 * replies.
 */
package cn.ellator.film.xflh.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.CinemaGdMapActivity;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.ScanActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.VersionUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.X5WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data the page asks of the app through appBridge, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class BridgeDataTest {

    /**
     * No server is started in this class; the address only gives the page its usermenu/setting
     * route, and the checks read replies and stored values, not anything loaded from it.
     */
    private static final String URL = "http://127.0.0.1:9/v4.0/index.php?r=usermenu/setting";
    private Context app;

    @Before
    public void clear() {
        // Activities from an earlier test would otherwise stay on the shared stack;
        // bridgeOpensScreens asserts it is empty after popToSelectedController.
        AppManager.getActivityStack().clear();
        app = RuntimeEnvironment.getApplication();
    }

    private static X5WebView page(FirstDegWebViewActivity activity) {
        return Page.web(activity.getWindow().getDecorView());
    }

    /**
     * Fails unless the latest callback answered this key, so a reply left over from an earlier
     * call can't be taken for the new one.
     */
    private static JSONObject answer(X5WebView web, String key) throws Exception {
        Object[] callback = Page.callback(web);
        assertEquals(key, callback[0]);
        return (JSONObject) callback[1];
    }

    /**
     * Writes the given number of zero bytes, giving the cache a known size.
     */
    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        // Granted first, so the location and storage calls answer at once rather than asking for
        // permission as in bridgeEmptyAndFailingAnswers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X5WebView web = page(PageContainerTest.open(URL, "设置_usermenu/setting", "0"));

        Page.js(web, "getCurrentVersion", "{'key':'v1'}");
        JSONObject version = answer(web, "v1");
        assertEquals("0", version.getString("code"));
        assertEquals(VersionUtil.getVersionName(app), version.getJSONObject("data").getString("versionName"));
        assertEquals(VersionUtil.getVersionCode(app), version.getJSONObject("data").getInt("versionCode"));

        Page.js(web, "setUserInfo", "{'key':'u1','data':{'userId':'10001','mobile':'13800000001'}}");
        assertEquals("10001", ShareUtil.getString(app, "userId", ""));
        assertEquals("13800000001", ShareUtil.getString(app, "mobile", ""));

        // The region is stored under setlectedCityNo and setlectedCityName, spelled as the code
        // spells them, and getSelectedRegion reads the same values back.
        Page.js(web, "setSelectedRegion", "{'key':'r1','data':{'areaNo':'320500','areaName':'苏州市','areaLevel':'2'}}");
        assertEquals("苏州市", answer(web, "r1").getJSONObject("data").getString("areaName"));
        assertEquals("320500", ShareUtil.getString(app, "setlectedCityNo", ""));
        assertEquals("苏州市", ShareUtil.getString(app, "setlectedCityName", ""));
        Page.js(web, "getSelectedRegion", "{'key':'r2'}");
        JSONObject region = answer(web, "r2");
        assertEquals("success", region.getString("msg"));
        assertEquals("320500", region.getJSONObject("data").getString("areaNo"));

        ShareUtil.putFloat(app, "latitude", 32.04f);
        ShareUtil.putFloat(app, "longitude", 118.78f);
        Page.js(web, "getCurrentPosition", "{'key':'p1','data':{'isRelocate':false}}");
        JSONObject position = answer(web, "p1");
        assertEquals("0", position.getString("code"));
        // The values were stored as floats, so the 0.001 delta absorbs the float-to-double
        // widening of 32.04 and 118.78.
        assertEquals(32.04, position.getJSONObject("data").getDouble("latitude"), 0.001);
        assertEquals(118.78, position.getJSONObject("data").getDouble("longitude"), 0.001);
        // a page that asks to relocate is answered with the new fix
        MapLocationUtils.locationApi = null;
        Page.js(web, "getCurrentPosition", "{'key':'p2','data':{'isRelocate':true}}");
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(31.30);
        fix.setLongitude(120.62);
        fix.setCity("苏州市");
        ((AMapLocationListener) MapLocationUtils.locationApi).onLocationChanged(fix);
        // Lets the looper run the work the fix triggered before the p2 reply is read.
        Page.idle();
        JSONObject moved = answer(web, "p2");
        assertEquals("0", moved.getString("code"));
        assertEquals(31.30, moved.getJSONObject("data").getDouble("latitude"), 0.001);
        assertEquals(120.62, moved.getJSONObject("data").getDouble("longitude"), 0.001);

        // a fix from the last 15 minutes answers getCurrentRegion
        ShareUtil.putLong(app, "locationTime", System.currentTimeMillis() - 60000);
        ShareUtil.putString(app, "locationCityName", "南京市");
        ShareUtil.putString(app, "locationCityNo", "320100");
        ShareUtil.putString(app, "locationPAreaNo", "320000");
        ShareUtil.putString(app, "locationAddress", "中山路1号");
        Page.js(web, "getCurrentRegion", "{'key':'key0'}");
        JSONObject here = answer(web, "key0").getJSONObject("data");
        assertEquals("320100|南京市|320000|中山路1号", here.getString("areaNo") + "|" + here.getString("areaName")
                + "|" + here.getString("pAreaNo") + "|" + here.getString("areaAddress"));

        // the cache: its size, then cleared
        write(new File(app.getCacheDir(), "page1.bin"), 2048);
        write(new File(app.getCacheDir(), "page2.bin"), 1024);
        Page.js(web, "getCacheSize", "{'key':'c1'}");
        // 2048 + 1024 = 3072 bytes, and 3072 / 1024 gives 3.00K.
        assertEquals("3.00K", answer(web, "c1").getJSONObject("data").getString("cacheSize"));
        Page.js(web, "clearCache");
        assertEquals(app.getString(R.string.dialog_clearcache_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(Page.shadow(web).wasClearCacheCalled());
        // The files may still exist right after clearCache returns; this waits up to 100 rounds of
        // 50 ms looper time plus a 50 ms sleep, about 10 s, for page1.bin to go before the size is
        // asked again.
        for (int i = 0; i < 100 && new File(app.getCacheDir(), "page1.bin").exists(); i++) {
            Page.idleFor(50);
            Thread.sleep(50);
        }
        Page.js(web, "getCacheSize", "{'key':'c2'}");
        assertEquals("0.00K", answer(web, "c2").getJSONObject("data").getString("cacheSize"));
    }

    /** scanQRCode, showCinemaMap, promptController, popToSelectedController and close. */
    @Test
    public void bridgeOpensScreens() throws Exception {
        FirstDegWebViewActivity activity = PageContainerTest.open(URL, "设置_usermenu/setting", "0");
        X5WebView web = page(activity);

        Page.js(web, "scanQRCode", "{'key':'scan1'}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result is then delivered with Constants.SCAN_RESULT_CODE and a code extra, which the
        // bridge returns to the page as qrcode.
        assertEquals(101, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Constants.SCAN_RESULT_CODE, new Intent().putExtra("code", "XFK-8861"));
        JSONObject code = answer(web, "scan1");
        assertEquals("success", code.getString("msg"));
        assertEquals("XFK-8861", code.getJSONObject("data").getString("qrcode"));

        Page.js(web, "showCinemaMap", "{'key':'m1','data':{'cinemaName':'新街口影城','cinemaAddress':'中山路18号','latlng':'32.04,118.78'}}");
        Intent map = Page.started();
        assertEquals(CinemaGdMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("新街口影城|中山路18号|32.04,118.78", map.getStringExtra("cinemaName") + "|"
                + map.getStringExtra("cinemaAddress") + "|" + map.getStringExtra("latlng"));

        Page.js(web, "promptController", "{'data':{'shock':'1','bell':'0'}}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // shock 1 with bell 0 makes the device vibrate with a four-entry pattern.
        assertEquals(4, shadowOf(vibrator).getPattern().length);

        // the page jumps to a tab: the pages over the main screen go
        SeventhDegWebViewActivity deeper = DeeperContainerTest.open(URL + "&p=2", "订单_order/view", "0");
        Page.js(page(activity), "popToSelectedController", "{'data':{'index':'mall'}}");
        Intent tab = Page.started();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("mall", tab.getStringExtra("index"));
        // With CLEAR_TOP the main screen is brought back, both containers finish and the activity
        // stack is left empty.
        assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing() && deeper.isFinishing());
        assertTrue(AppManager.getActivityStack().isEmpty());

        // close isRoot 1 closes every page container; other values close this one
        FirstDegWebViewActivity one = PageContainerTest.open(URL, "一_a/b", "0");
        FirstDegWebViewActivity two = PageContainerTest.open(URL, "二_a/c", "0");
        // Called on the second container, isRoot 1 also finishes the first.
        Page.js(page(two), "close", "{'data':{'isRoot':'1'}}");
        assertTrue(one.isFinishing() && two.isFinishing());
    }

    /** Empty and failing answers: no region stored, a fix without a city, no permission yet, offline, no map position. */
    @Test
    public void bridgeEmptyAndFailingAnswers() throws Exception {
        FirstDegWebViewActivity activity = PageContainerTest.open(URL, "设置_usermenu/setting", "0");
        X5WebView web = page(activity);
        // Nothing is stored for the region in this test, so the reply carries the
        // get_user_selected_region message and an empty data object.
        Page.js(web, "getSelectedRegion", "{'key':'r0'}");
        JSONObject none = answer(web, "r0");
        assertEquals(app.getString(R.string.get_user_selected_region), none.getString("msg"));
        assertEquals(0, none.getJSONObject("data").length());

        // without the location permission the first ask explains it, then requests it
        Page.js(web, "getCurrentRegion", "{'key':'key0'}");
        android.app.AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        explain.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertFalse(ShareUtil.getBoolean(app, "firstLocation", true));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A recent fix is stored with a city name but no city number: the reply is code -1 with
        // the location error, and locationTime is reset to 0.
        ShareUtil.putLong(app, "locationTime", System.currentTimeMillis() - 60000);
        ShareUtil.putString(app, "locationCityName", "南京市");
        Page.js(web, "getCurrentRegion", "{'key':'key0'}");
        JSONObject noCity = answer(web, "key0");
        assertEquals("-1", noCity.getString("code"));
        assertEquals(app.getString(R.string.dialog_location_error), noCity.getString("msg"));
        assertEquals(0, ShareUtil.getLong(app, "locationTime", -1));
        // With locationTime now 0 the stored fix is no longer recent, and the next ask sends
        // nothing to the page at once, so the last load is unchanged.
        String before = Page.last(web);
        Page.js(web, "getCurrentRegion", "{'key':'k9'}");
        assertEquals(before, Page.last(web));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so even a non-relocating getCurrentPosition fails
        // with msg_get_location_error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Page.js(web, "getCurrentPosition", "{'key':'p0','data':{'isRelocate':false}}");
        JSONObject offline = answer(web, "p0");
        assertEquals("-1", offline.getString("code"));
        assertEquals(app.getString(R.string.msg_get_location_error), offline.getString("msg"));

        // Drains any started activity left from earlier steps, so the assertNull below sees only
        // what showCinemaMap starts.
        Page.started();
        // An empty latlng starts no map screen and shows dialog_empty_data instead.
        Page.js(web, "showCinemaMap", "{'key':'m0','data':{'cinemaName':'新街口影城','latlng':''}}");
        assertNull(Page.started());
        assertEquals(app.getString(R.string.dialog_empty_data), ShadowToast.getTextOfLatestToast());
    }
}
