/*
 * Robolectric tests of ShowAdsActivity, which works from preferences: a JSON list of ads under
 * "AdsUrls" and a counter "LoadAdsCount" that chooses the ad, which each start advances. Images
 * come from a TestPortal server that is stopped after each test. Because the image loads
 * asynchronously, tests wait for the countdown row or the finish with Steps.until, then step the
 * main looper one second at a time to read the countdown.
 */
package cn.ellator.film.xflh.shell;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.ShowAdsActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch ad screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server per test instance, stopped in stop.
     */
    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Two stored ads are shown in turn: the second counts 3, 2, 1, 0 a second apart and closes; the first
     *  opens its page on a tap. */
    @Test
    public void adsInTurnCountDownAndOpenTheirPage() throws Exception {
        String base = server.baseUrl();
        // Two ads are stored, each with the image to show and the page a tap opens.
        ShareUtil.putString(app, "AdsUrls", "[{\"image\":\"" + base + "/img/splash_1.png\",\"url\":\"" + base + "/v4.0/index.php?r=act/detail&actId=act01\"},"
                + "{\"image\":\"" + base + "/img/splash_2.png\",\"url\":\"" + base + "/v4.0/index.php?r=act/detail&actId=act02\"}]");
        // With two ads, a count of 1 shows the second ad and a count of 2 shows the first, as the
        // two starts below show.
        ShareUtil.putInt(app, "LoadAdsCount", 1);
        ShowAdsActivity ads = start();
        TextView count = ads.findViewById(R.id.tv_ads_count_down);
        // The countdown row becomes visible only after the image has loaded.
        assertTrue(Steps.until(() -> ads.findViewById(R.id.ll_ads_count_down).getVisibility() == View.VISIBLE));
        // The first digit is read before any time passes; three 1 s steps then append 2, 1 and 0
        // to make "3210".
        StringBuilder seen = new StringBuilder(count.getText());
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            seen.append(count.getText());
        }
        assertEquals("3210", seen.toString());
        assertFalse(ads.isFinishing());
        // The fourth second, after 0 is shown, closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ads.isFinishing());

        ShowAdsActivity first = start(); // LoadAdsCount is 2 now: the first ad
        // This start advanced the counter from 2 to 3.
        assertEquals(3, ShareUtil.getInt(app, "LoadAdsCount", 0));
        first.findViewById(R.id.iv_ads_page).performClick();
        Intent page = Steps.next();
        assertEquals(FirstDegWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The ad's page address is percent-encoded as UTF-8 with URLEncoder, so its ':', '/', '?',
        // '=' and '&' are escaped; it is then wrapped between "r=act/startad&url=" and
        // "&version=1.0.0".
        assertEquals(HttpRequest.HOME_URL + "r=act/startad&url=" + URLEncoder.encode(base + "/v4.0/index.php?r=act/detail&actId=act01", "UTF-8")
                + "&version=1.0.0", page.getStringExtra("url"));
        // The page is told which screen opened it.
        assertEquals("ShowAdsActivity", page.getStringExtra("pageSource"));
        assertTrue(first.isFinishing());
    }

    /** No stored ads: nothing to show, it closes at once; an ad whose image fails to load closes at once. */
    @Test
    public void noAdsOrBrokenImage() {
        ShowAdsActivity none = start();
        // With no stored ads, setup alone finishes the screen and the countdown row is never
        // shown.
        assertTrue(none.isFinishing());
        assertEquals(View.GONE, none.findViewById(R.id.ll_ads_count_down).getVisibility());

        // One ad's image fails to load and the other has an empty image.
        ShareUtil.putString(app, "AdsUrls", "[{\"image\":\"" + server.baseUrl() + "/img/missing.png\",\"url\":\"\"},{\"image\":\"\",\"url\":\"\"}]");
        ShowAdsActivity broken = start();
        // A failed load is reported asynchronously, so the test waits for the finish instead of
        // asserting at once.
        assertTrue(Steps.until(broken::isFinishing));
        assertEquals(View.GONE, broken.findViewById(R.id.ll_ads_count_down).getVisibility());
    }

    /** An image URL that is already percent-encoded loads as it is. */
    @Test
    public void aPercentEncodedImageUrlLoads() {
        // If the stored URL were encoded again, '%' would become "%25" and the request would miss
        // the file.
        ShareUtil.putString(app, "AdsUrls", "[{\"image\":\"" + server.baseUrl() + "/img/splash%5F3.png\",\"url\":\"\"}]");
        ShowAdsActivity ads = start();
        // Waiting for either outcome stops a failed load from running until the timeout; the next
        // line then requires that it was the image.
        assertTrue(Steps.until(() -> ads.isFinishing() || ads.findViewById(R.id.ll_ads_count_down).getVisibility() == View.VISIBLE));
        assertFalse(ads.isFinishing());
    }

    /** As MovieWelcomeActivity starts it. */
    private ShowAdsActivity start() {
        // setup runs create, start and resume, which is enough for the screen to read its ads.
        return Robolectric.buildActivity(ShowAdsActivity.class, new Intent(app, ShowAdsActivity.class)).setup().get();
    }
}
