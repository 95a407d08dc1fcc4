/*
 * Drives the video page from a film page to its close, checking each bridge between the native
 * screen and its page. A film page in a page container opens the trailer with style 5, which must
 * start PlayVideoActivity on the trailer address. Network changes are faked through the
 * connectivity shadow and read back from the JavaScript the view last loaded. The header's end
 * position is computed from its running animation. The test then checks the header timing, new
 * pages, pause, back press and an address that carries its own title.
 */
package cn.ellator.film.xflh.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.PlayVideoActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.utils.VersionUtil;

import com.handmark.pulltorefresh.library.X5WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video page PlayVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    /**
     * The trailer address; the film page's address is made from it by swapping videoplay for
     * filmview, and a second part by appending &part=2.
     */
    private static final String TRAILER = "http://127.0.0.1:9/v4.0/index.php?r=film/videoplay&filmNo=1001";

    @Before
    public void clear() {
        // AppManager keeps a static stack, so it is emptied before each test so that activities
        // from an earlier test don't stay on it.
        AppManager.getActivityStack().clear();
    }

    /** Sets which networks are up and tells the app, as the system does when they change. */
    private static void network(Context app, boolean mobile, boolean wifi) {
        // Both networks get an explicit state, since the app may look each one up by type as well
        // as asking for the active one.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        // Wifi wins when both are up, and with neither up there is no active network, which the
        // page sees as -1.
        connectivity.setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        // The broadcast alone only queues delivery; idling the looper lets the receiver run and
        // send its JavaScript before the caller reads it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Page.idle();
    }

    /**
     * Reads netStatus from a call such as
     * javascript:webBridge.tellPageNetworkStatus("{\"data\":{\"netStatus\":2}}"), returning 2
     * here.
     */
    private static int netStatus(String js) throws Exception {
        String prefix = "javascript:webBridge.tellPageNetworkStatus(";
        assertTrue(js, js.startsWith(prefix));
        // The argument, without the prefix and the final ")", is a quoted JavaScript string;
        // wrapping it in [ ] lets the JSON parser unescape it, and the resulting text is parsed
        // again as the message.
        return new JSONObject(new org.json.JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0))
                .getJSONObject("data").getInt("netStatus");
    }

    /** Where the header ends up once its running animation is over: 0 in place, -1 slid out above. */
    private static float headerShift(View header) {
        Animation animation = header.getAnimation();
        // No attached animation is taken to mean the header sits in place.
        if (animation == null) {
            return 0;
        }
        // The animation must be initialized with the view's size before it can compute its matrix.
        animation.initialize(header.getWidth(), header.getHeight(), header.getWidth(), header.getHeight());
        Transformation end = new Transformation();
        // The transformation is asked for at a far-off time, so it reflects where the animation
        // leaves the header.
        animation.getTransformation(Long.MAX_VALUE / 2, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // The y translation is divided by the height, so a slide of the full height upwards gives
        // -1.
        return values[Matrix.MTRANS_Y] / header.getHeight();
    }

    @Test
    public void videoPageTalksWithItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirstDegWebViewActivity film = PageContainerTest.open(TRAILER.replace("videoplay", "filmview"), "影片_film/filmview", "0");
        Page.js(Page.web(film.getWindow().getDecorView()), "openUrl", "{'data':{'url':'" + TRAILER + "','target':'blank',"
                + "'param':{'title':'预告片_film/videoplay','style':'5'}}}");
        // The film page's openUrl with target blank and style 5 must start the video page; that
        // intent is then used to build it.
        Intent start = Page.started();
        assertEquals(PlayVideoActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<PlayVideoActivity> controller = org.robolectric.Robolectric.buildActivity(PlayVideoActivity.class, start).setup();
        PlayVideoActivity video = controller.get();
        Page.idle();
        X5WebView web = Page.web(video.getWindow().getDecorView());
        assertEquals(TRAILER, Page.last(web));
        // The user agent ends with the app's version name, so pages can tell which app version
        // loaded them.
        assertTrue(web.getXfkUserAgent().endsWith(" AppVersion/" + VersionUtil.getVersionName(app)));

        // network changes reach the page: on mobile, offline, then switched to wifi
        network(app, true, false);
        // The values the page gets: TYPE_MOBILE on mobile, -1 with no network, 2 on wifi.
        assertEquals(ConnectivityManager.TYPE_MOBILE, netStatus(Page.last(web)));
        network(app, false, false);
        assertEquals(-1, netStatus(Page.last(web)));
        network(app, false, true);
        assertEquals(2, netStatus(Page.last(web)));
        // Asked by the page, the activity answers through the callback with the same key and the
        // current status, 2 after the switch to wifi.
        Page.js(web, "networkStatusChanged", "{'key':'net1'}");
        Object[] answer = Page.callback(web);
        assertEquals("net1", answer[0]);
        assertEquals(2, ((JSONObject) answer[1]).getJSONObject("data").getInt("netStatus"));

        // the header hides itself after the time the page gives; asked again, it slides back first
        View header = video.findViewById(R.id.ll_common_header);
        // With a timing of 3000 ms the header is still in place at 2900 ms and slid out after 3100
        // ms.
        Page.js(web, "videoPlayTitleShow", "{'data':{'timing':3000}}");
        Page.idleFor(2900);
        assertEquals(0, headerShift(header), 0.01);
        Page.idleFor(200);
        assertEquals(-1, headerShift(header), 0.01);
        // A new call while hidden brings the header straight back, and the new 2000 ms timing
        // hides it again by 2100 ms.
        Page.js(web, "videoPlayTitleShow", "{'data':{'timing':2000}}");
        assertEquals(0, headerShift(header), 0.01);
        Page.idleFor(2100);
        assertEquals(-1, headerShift(header), 0.01);

        // new pages, then pause: the page is told to stop the video
        Page.js(web, "openUrl", "{'data':{'url':'http://127.0.0.1:9/film/comment','target':'blank','param':{'title':'评论_film/comment'}}}");
        assertEquals(SeventhDegWebViewActivity.class.getName(), Page.started().getComponent().getClassName());
        // Target self loads in this same view, and nothing is started.
        Page.js(web, "openUrl", "{'data':{'url':'" + TRAILER + "&part=2','target':'self'}}");
        assertEquals(TRAILER + "&part=2", Page.last(web));
        assertNull(Page.started());
        // Pausing the activity tells the page to stop playing, with flag false.
        controller.pause();
        assertEquals("javascript:webBridge.androidVideoPlay(\"{\\\"flag\\\":false}\")", Page.last(web));
        controller.resume();
        // Back press first lets the page handle it through its webBridge, then finishes the video
        // page.
        video.onBackPressed();
        assertTrue(Page.last(web).startsWith("javascript:try{webBridge.onBackPressed()}"));
        assertTrue(video.isFinishing());

        // an address that ends with its title
        String titled = TRAILER + "&style=5&title=预告片_film/videoplay";
        // A video page opened directly with a url extra loads that address as given, title and
        // all.
        PlayVideoActivity second = Page.open(PlayVideoActivity.class, new Intent().putExtra("url", titled));
        assertEquals(titled, Page.last(Page.web(second.getWindow().getDecorView())));
    }
}
