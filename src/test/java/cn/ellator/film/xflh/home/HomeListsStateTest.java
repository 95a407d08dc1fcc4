package cn.ellator.film.xflh.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.fragment.CinemaListFragment;
import cn.ellator.film.xflh.fragment.ComingFilmListFragment;
import cn.ellator.film.xflh.fragment.HotFilmListFragment;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Empty answers, failed answers and reload, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeListsStateTest {

    private PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    /** 杭州市 has no cinemas and no ads: the empty text without a reload button, and the default banner. */
    @Test
    public void cityWithoutCinemasShowsTheEmptyTextAndTheDefaultBanner() {
        Home.laterRun();
        ShareUtil.putString(app(), "setlectedCityNo", "330100");
        ShareUtil.putString(app(), "setlectedCityName", "杭州市");
        MainActivity main = Home.start().get();
        View hot = Home.fragment(main, HotFilmListFragment.class).getView();
        Home.until("the empty hot list", () -> hot.findViewById(R.id.load_fail_layout).isShown());
        assertEquals("暂无数据", Home.text(hot, R.id.tv_load_fail));
        assertFalse(hot.findViewById(R.id.reload_btn).isShown());
        assertFalse(hot.findViewById(R.id.refresh_content_view).isShown());
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.vp_film_banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        Home.until("the default banner", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals(R.drawable.bg_default_banner, shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
        Home.tap(banner.getChildAt(0));
        assertEquals(null, Home.nextStarted());

        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinema page", () -> Home.cinemaList(main) != null);
        View cinemas = Home.fragment(main, CinemaListFragment.class).getView();
        Home.until("the empty cinema list", () -> cinemas.findViewById(R.id.load_fail_layout).isShown());
        assertEquals("暂无数据", Home.text(cinemas, R.id.tv_load_fail));
        assertFalse(cinemas.findViewById(R.id.reload_btn).isShown());
    }

    /** The portal down: each list shows the network error and a reload button; with the portal back, reload fills it. */
    @Test
    public void failedRequestsShowReloadWhichReloads() {
        Home.laterRun();
        server.stop();
        MainActivity main = Home.start().get();
        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinema page", () -> Home.cinemaList(main) != null);
        View hot = Home.fragment(main, HotFilmListFragment.class).getView();
        View coming = Home.fragment(main, ComingFilmListFragment.class).getView();
        View cinemas = Home.fragment(main, CinemaListFragment.class).getView();
        Home.until("the cinema list failure", () -> cinemas.findViewById(R.id.reload_btn).isShown());
        assertEquals(app().getString(R.string.net_error), Home.text(cinemas, R.id.tv_load_fail));
        Home.tap(main.findViewById(R.id.film_rb));
        for (View page : new View[]{hot, coming}) {
            Home.until("the film list failure", () -> page.findViewById(R.id.reload_btn).isShown());
            assertEquals(app().getString(R.string.net_error), Home.text(page, R.id.tv_load_fail));
        }

        server = TestPortal.start();
        Home.tap(hot.findViewById(R.id.reload_btn));
        Home.until("the hot films", () -> Home.items(Home.hotList(main)).size() == 5);
        assertFalse(hot.findViewById(R.id.load_fail_layout).isShown());
        assertTrue(hot.findViewById(R.id.refresh_content_view).isShown());
        Home.tap(coming.findViewById(R.id.reload_btn)); // the page beside, not selected (selecting reloads it)
        Home.until("the coming films", () -> Home.items(Home.comingList(main)).size() == 8);
        assertFalse(coming.findViewById(R.id.load_fail_layout).isShown());
        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.tap(cinemas.findViewById(R.id.reload_btn));
        Home.until("the cinemas", () -> Home.items(Home.cinemaList(main)).size() == 4);
        assertFalse(cinemas.findViewById(R.id.load_fail_layout).isShown());
    }

    /** Pulling the film page reloads banner, lists and the sign-in mark; pulling the cinema list reloads it. */
    @Test
    public void pullReloadsTheFilmPageAndTheCinemaList() {
        Home.laterRun();
        ShareUtil.putString(app(), "userId", "10002"); // not signed in today
        MainActivity main = Home.start().get();
        RecyclerView hot = Home.hotList(main);
        Home.until("the hot films", () -> Home.items(hot).size() == 5);
        Home.until("the coming films", () -> Home.items(Home.comingList(main)).size() == 8);
        View sign = main.findViewById(R.id.ib_header_right_layout);
        assertFalse(sign.isSelected());
        Object hotBefore = Home.items(hot).get(0);
        Object comingBefore = Home.items(Home.comingList(main)).get(1);
        ShareUtil.putString(app(), "userId", "10001"); // signed in today, e.g. on the web

        Home.pull(main, main.findViewById(R.id.refresh_layout));
        Home.until("the films reloaded", () -> Home.items(hot).get(0) != hotBefore
                && Home.items(Home.comingList(main)).get(1) != comingBefore);
        Home.until("the sign-in mark", sign::isSelected);

        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinemas", () -> Home.cinemaList(main) != null && Home.items(Home.cinemaList(main)).size() == 4);
        Object cinemaBefore = Home.items(Home.cinemaList(main)).get(0);
        Home.pull(main, main.findViewById(R.id.rcv_cinema_list));
        Home.until("the cinemas reloaded", () -> Home.items(Home.cinemaList(main)).get(0) != cinemaBefore);
    }
}
