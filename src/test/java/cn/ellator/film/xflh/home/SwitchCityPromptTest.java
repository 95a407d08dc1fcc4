package cn.ellator.film.xflh.home;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.widget.GuideDialog;
import cn.ellator.film.xflh.widget.MessageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The located city differs from the chosen one -> a prompt (not while the guide shows); accepting switches. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCityPromptTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void locatedCityIsOfferedAfterTheGuideAndAcceptingSwitchesToIt() {
        Home.laterRun();
        ShareUtil.putBoolean(app(), "isShowGuide", false);
        ShareUtil.putString(app(), "setlectedCityNo", "320100");
        ShareUtil.putString(app(), "setlectedCityName", "南京市");
        ShareUtil.putString(app(), "locationCityNo", "310100");
        ShareUtil.putString(app(), "locationCityName", "上海市");
        Home.start();
        assertNull(Home.dialog(MessageDialog.class));
        Home.dialog(GuideDialog.class).findViewById(R.id.ib_guide_close).performClick();

        MainActivity main = Home.start().get();
        Dialog prompt = Home.dialog(MessageDialog.class);
        assertTrue(prompt.isShowing());
        assertEquals("定位到您在上海市，是否切换到该城市？", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        TextView city = main.findViewById(R.id.back_bt);
        assertEquals("南京市", city.getText().toString());
        prompt.findViewById(R.id.ok).performClick();

        assertEquals("上海市", city.getText().toString());
        assertEquals("310100", ShareUtil.getString(app(), "setlectedCityNo", ""));
        assertEquals(HttpRequest.AREA_COOKIE + "&areaNo=310100",
                shadowOf(Home.webView(main.findViewById(R.id.pull_refresh_xwalkview))).getLastLoadedUrl());
        // the banner reloads with the Shanghai ad
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.vp_film_banner)).getChildAt(0);
        Home.until("the Shanghai ad", () -> banner.getAdapter().getCount() == 1 && banner.getChildCount() == 1);
        Home.tap(banner.getChildAt(0));
        assertTrue(Home.nextStarted().getStringExtra("url").contains("adId=ad201"));
    }
}
