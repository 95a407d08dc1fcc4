package cn.ellator.film.xflh.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home header (city, sign-in mark, film/cinema switch, customer service). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeHeaderTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Default city on a fresh install; the choose-city page's setSelectedRegion reloads banner, films and cinemas. */
    @Test
    public void cityChosenOnTheCityPageReloadsTheHomeLists() {
        Home.laterRun();
        ShareUtil.putString(app(), "userId", "10001"); // signed in today (portal data)
        ActivityController<MainActivity> controller = Home.start();
        MainActivity main = controller.get();
        TextView city = main.findViewById(R.id.back_bt);
        assertEquals("南京市", city.getText().toString());
        assertEquals("320100", ShareUtil.getString(app(), "setlectedCityNo", ""));
        View header = main.findViewById(R.id.pull_refresh_xwalkview);
        assertEquals(HttpRequest.AREA_COOKIE + "&areaNo=320100", shadowOf(Home.webView(header)).getLastLoadedUrl());
        Home.until("the sign-in mark", () -> main.findViewById(R.id.ib_header_right_layout).isSelected());

        main.findViewById(R.id.cinema_rb).performClick();
        Home.until("the Nanjing cinemas", () -> Home.cinemaList(main) != null && Home.items(Home.cinemaList(main)).size() == 4);
        Home.until("the Nanjing films", () -> Home.items(Home.hotList(main)).size() == 5);
        Object oldComing = Home.items(Home.comingList(main)).get(1);
        RecyclerView nanjing = Home.cinemaList(main);
        Home.tap(Home.row(nanjing, 1).findViewById(R.id.ll_cinema_item_switch)); // another cinema opened last
        Home.until("its films", () -> Home.row(nanjing, 1).findViewById(R.id.rv_cinema_film_list).isShown());

        Home.tap(city);
        Intent pick = Home.nextStarted();
        assertEquals(FirstDegWebViewActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(HttpRequest.CHOSE_CITY, pick.getStringExtra("url"));
        controller.pause().stop();
        ActivityController<FirstDegWebViewActivity> page = Robolectric.buildActivity(FirstDegWebViewActivity.class, pick).setup();
        crosswalkWebAppBridge bridge = (crosswalkWebAppBridge) shadowOf(Home.webView(page.get())).getJavascriptInterface("appBridge");
        try {
            bridge.setSelectedRegion("{\"key\":\"k1\",\"data\":{\"areaNo\":\"320500\",\"areaName\":\"苏州市\"}}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        RecyclerView cinemas = Home.cinemaList(main);
        Home.until("the Suzhou cinemas", () -> Home.items(cinemas).size() == 2);
        Home.until("the Suzhou films", () -> Home.items(Home.hotList(main)).size() == 2);
        Home.until("the coming films reloaded", () -> Home.items(Home.comingList(main)).size() > 1
                && Home.items(Home.comingList(main)).get(1) != oldComing);
        Banner banner = main.findViewById(R.id.vp_film_banner);
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount()); // no Suzhou ads
        page.pause().stop().destroy();
        controller.restart().resume();
        Home.idle(200);
        assertEquals("苏州市", city.getText().toString());
        assertEquals(Arrays.asList("观前街影院", ""), Home.column(cinemas, R.id.tv_cinema_item_name));
        Home.until("the nearest cinema's films", () -> Home.row(cinemas, 0).findViewById(R.id.fl_film_list).isShown());
        Home.tap(main.findViewById(R.id.film_rb));
        Home.idle(300);
        assertEquals(Arrays.asList("流浪星球", ""), Home.column(Home.hotList(main), R.id.tv_film_name));
        RecyclerView coming = Home.comingList(main);
        Object shown = Home.items(coming).get(1);
        Home.tap(main.findViewById(R.id.rb_will_playing));
        Home.until("the coming films", () -> Home.items(coming).size() == 8 && Home.items(coming).get(1) != shown);
        Home.tap(Home.row(coming, 1));
        assertEquals(String.format(HttpRequest.FILM_DETAIL, "1003", 2, "320500"), Home.nextStarted().getStringExtra("url"));

        Home.tap(main.findViewById(R.id.btn_test));
        assertEquals(QiyuCustomActivity.class.getName(), Home.nextStarted().getComponent().getClassName());
    }

    /** The sign-in icon opens the sign-in page for a result; a login there re-reads today's mark, a logout clears it. */
    @Test
    public void signInMarkFollowsTheUserOfTheSignInPage() throws Exception {
        Home.laterRun();
        MainActivity main = Home.start().get();
        View mark = main.findViewById(R.id.ib_header_right_layout);
        Home.idle(500);
        assertFalse(mark.isSelected()); // logged out

        Home.tap(mark);
        ShadowActivity.IntentForResult sign = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, sign.requestCode & 0xffff);
        assertEquals(FirstDegWebViewActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertTrue(sign.intent.getStringExtra("url").startsWith(HttpRequest.HOME_URL + "r=signin/index&appOnlyFlag="));
        ActivityController<FirstDegWebViewActivity> page = Robolectric.buildActivity(FirstDegWebViewActivity.class, sign.intent).setup();
        crosswalkWebAppBridge bridge = (crosswalkWebAppBridge) shadowOf(Home.webView(page.get())).getJavascriptInterface("appBridge");
        bridge.setUserInfo("{\"key\":\"k2\",\"data\":{\"userId\":\"10002\",\"mobile\":\"13900000002\"}}");
        Home.idle(1000);
        assertFalse(mark.isSelected()); // 10002 signed in yesterday only
        bridge.setUserInfo("{\"key\":\"k3\",\"data\":{\"userId\":\"10001\",\"mobile\":\"13800000001\"}}");
        Home.until("today's sign-in mark", mark::isSelected);
        bridge.setUserInfo("{\"key\":\"k4\",\"data\":{\"userId\":\"\",\"mobile\":\"\"}}");
        Home.until("the mark cleared", () -> !mark.isSelected());
    }
}
