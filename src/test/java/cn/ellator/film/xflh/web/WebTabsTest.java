/*
 * Checks the web tabs of the main screen against a portal server started for each test.
 * MainActivity is opened on a named tab, each tab's fragment is found by its tag, and its
 * X5WebView is driven through Page: loads, JavaScript bridge calls, failures and pulls. The
 * started intents are then read back. Two tests run with a WebView shadow that throws when history
 * calls arrive off the main thread, so bridge calls must reach the view on that thread. Fragments
 * that no tab shows are added by hand to the tab content to check that they still work.
 */
package cn.ellator.film.xflh.web;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.fragment.BaseFragment;
import cn.ellator.film.xflh.fragment.BuyTicketsFragment;
import cn.ellator.film.xflh.fragment.HomeFragment;
import cn.ellator.film.xflh.fragment.MoreFragment;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.widget.MessageDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The web tabs (Mall, Find, Mine) and the web tabs nothing shows (home, buy tickets, more). */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    /**
     * The portal server is started fresh before each test and stopped after it.
     */
    private PortalServer server;

    @Before
    public void start() {
        server = TestPortal.start();
        AppManager.getActivityStack().clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static MainActivity main(String index) {
        MainActivity main = Page.open(MainActivity.class, new Intent().putExtra("index", index));
        // Page.started() is called once here so that a start made while the main screen opens is
        // not seen by a later check.
        Page.started();
        return main;
    }

    private static BaseFragment tab(MainActivity main, int index) {
        // Tags are the strings of R.array.options, so an index follows that array's order: the
        // tests use 1 for mall, 2 for find and 3 for mine.
        String tag = main.getResources().getStringArray(R.array.options)[index];
        return (BaseFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A WebView that, like the real one, refuses history calls from another thread than the main one. */
    @Implements(android.webkit.WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        /**
         * Throws unless the caller runs on the main looper; canGoBack and goBack call it before
         * doing their normal work.
         */
        private static void check() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
            }
        }

        @Implementation
        @Override
        protected boolean canGoBack() {
            check();
            return super.canGoBack();
        }

        @Implementation
        @Override
        protected void goBack() {
            check();
            super.goBack();
        }
    }

    private static int redDot(MainActivity main, int index) {
        // Visibility of the red dot in the tab widget's child at that index.
        return main.mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.tv_msg_tip).getVisibility();
    }

    @Test
    public void mallTabShowsItsPage() throws Exception {
        MainActivity main = main("mall");
        BaseFragment mall = tab(main, 1);
        X5WebView web = Page.web(mall.getView());
        String start = HttpRequest.MALL_URL;
        assertEquals(start, Page.last(web));
        assertTrue(web.getXfkUserAgent().endsWith(" AppVersion/" + VersionUtil.getVersionName(main)));
        // The tab's WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((android.webkit.WebView) web.getView()).getSettings().getMixedContentMode());

        // a link marked _target=blank opens a new page container, and only there
        String goods = start + "?r=goods/view&id=7&_target=blank";
        // navigate returns true for a link marked _target=blank, and the link opens in a new
        // FirstDegWebViewActivity with top bar style "0" rather than in the tab.
        assertTrue(Page.navigate(web, goods));
        Intent next = Page.started();
        assertEquals(FirstDegWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("topBarStyle"));
        assertEquals(goods, Page.last(Page.web(Page.open(FirstDegWebViewActivity.class, next).getWindow().getDecorView())));

        // the page marks two tabs, then clears one
        Page.js(web, "showRedDot", "{'data':{'index':1,'show':true}}");
        Page.js(web, "showRedDot", "{'data':{'index':3,'show':true}}");
        Page.js(web, "showRedDot", "{'data':{'index':1,'show':false}}");
        assertEquals(View.GONE, redDot(main, 1));
        assertEquals(View.VISIBLE, redDot(main, 3));

        // a pull reloads the mall page, wherever the page went since
        Page.js(web, "openUrl", "{'data':{'url':'" + start + "?r=goods/list','target':'self'}}");
        assertEquals(start + "?r=goods/list", Page.last(web));
        Page.drag(mall.getView().findViewById(R.id.pull_refresh_xwalkview), 100, 60, 100, 400);
        assertEquals(start, Page.last(web));

        // a failed load shows the failure view; its button reloads
        Page.fail(web, -2, start);
        View failure = mall.getView().findViewById(R.id.load_fail_layout);
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(main.getString(R.string.connect_time_out), ((TextView) mall.getView().findViewById(R.id.tv_load_fail)).getText().toString());
        assertEquals("about:blank", Page.last(web));
        // The reload button loads the start address again and hides the failure layout.
        mall.getView().findViewById(R.id.reload_btn).performClick();
        assertEquals(start, Page.last(web));
        assertEquals(View.GONE, failure.getVisibility());
    }

    /** The bridges of Find, Mine and Mall: where openUrl opens, tab jumps, close, pull gating, onReload. */
    @Test
    @Config(shadows = MainThreadWebView.class)
    public void tabBridgesFollowThePage() throws Exception {
        MainActivity main = main("activity");
        BaseFragment find = tab(main, 2);
        X5WebView web = Page.web(find.getView());
        assertEquals(HttpRequest.ACT_URL, Page.last(web));

        // openUrl with target blank hands url, title and style (as topBarStyle) to the new
        // container.
        Page.js(web, "openUrl", "{'data':{'url':'http://h/act?id=2','target':'blank',"
                + "'param':{'title':'活动_act/detail','style':'2_分享','controllerType':'1'}}}");
        Intent next = Page.started();
        assertEquals(FirstDegWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h/act?id=2", next.getStringExtra("url"));
        assertEquals("活动_act/detail", next.getStringExtra("title"));
        assertEquals("2_分享", next.getStringExtra("topBarStyle"));
        // An empty target loads in this view and starts nothing.
        Page.js(web, "openUrl", "{'data':{'url':'http://h/act?id=3','target':''}}");
        assertEquals("http://h/act?id=3", Page.last(web));
        assertNull(Page.started());

        // A tab jump restarts MainActivity with the tab's name in index and
        // FLAG_ACTIVITY_CLEAR_TOP set.
        Page.js(web, "popToSelectedController", "{'data':{'index':'mine'}}");
        next = Page.started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mine", next.getStringExtra("index"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // close steps back in the page's history unless the page is the root
        Page.shadow(web).setCanGoBack(true);
        Page.js(web, "close", "{'data':{'isRoot':'1'}}");
        assertEquals(0, Page.shadow(web).getGoBackInvocations());
        Page.js(web, "close", "{'data':{'isRoot':'0'}}");
        assertEquals(1, Page.shadow(web).getGoBackInvocations());

        // a page scrolled down (atTheTop "0") keeps the pull from reloading
        View pull = find.getView().findViewById(R.id.pull_refresh_xwalkview);
        // atTheTop "0" blocks the pull, so the view keeps the id=3 page; after "1" the same drag
        // reloads the activity address.
        Page.js(web, "flexBoxRefresh", "{'data':{'atTheTop':'0'}}");
        Page.drag(pull, 100, 60, 100, 400);
        assertEquals("http://h/act?id=3", Page.last(web));
        Page.js(web, "flexBoxRefresh", "{'data':{'atTheTop':'1'}}");
        Page.drag(pull, 100, 60, 100, 400);
        assertEquals(HttpRequest.ACT_URL, Page.last(web));

        // Mine: customer service opens the service page; onReload loads the address it is given
        main.mTabHost.setCurrentTab(3);
        Page.idle();
        X5WebView mine = Page.web(tab(main, 3).getView());
        assertEquals(HttpRequest.MINE_URL, Page.last(mine));
        // A customer service address opens QiyuCustomActivity instead of a page container, with
        // top bar style "0".
        Page.js(mine, "openUrl", "{'data':{'url':'http://h/customerservice?u=1','target':'blank'}}");
        next = Page.started();
        assertEquals(QiyuCustomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("topBarStyle"));
        Page.shadow(mine).setCanGoBack(true);
        Page.js(mine, "close", "{'data':{'isRoot':'0'}}");
        assertEquals(1, Page.shadow(mine).getGoBackInvocations());
        // onReload takes a plain address rather than a JSON message and loads it as given.
        Page.js(mine, "onReload", "http://h/mine?r=usermenu/mymenu&t=2");
        assertEquals("http://h/mine?r=usermenu/mymenu&t=2", Page.last(mine));

        // Mall: a new page gets the selected city's area number when the address has a query
        main.mTabHost.setCurrentTab(1);
        Page.idle();
        X5WebView mall = Page.web(tab(main, 1).getView());
        // An address that has a query gets &areaNo= with the area number appended, while the cart
        // address, with no query, is passed on unchanged.
        Page.js(mall, "openUrl", "{'data':{'url':'http://h/mall?r=goods','target':'blank'}}");
        assertEquals("http://h/mall?r=goods&areaNo=320100", Page.started().getStringExtra("url"));
        Page.js(mall, "openUrl", "{'data':{'url':'http://h/mall/cart','target':'blank'}}");
        assertEquals("http://h/mall/cart", Page.started().getStringExtra("url"));
    }

    /** HomeFragment, BuyTicketsFragment and MoreFragment, which no tab shows, work when shown. */
    @Test
    @Config(shadows = MainThreadWebView.class)
    public void hiddenWebTabsWorkWhenShown() throws Exception {
        MainActivity main = main("homePage");
        HomeFragment home = new HomeFragment();
        // commitNow adds the fragment at once, and idling lets it load its page before the view is
        // read.
        main.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, home, "web-home").commitNow();
        Page.idle();
        X5WebView web = Page.web(home.getView());
        assertEquals(HttpRequest.HOME_URL, Page.last(web));
        assertTrue(web.getXfkUserAgent().endsWith(" AppVersion/" + VersionUtil.getVersionName(main)));
        // Tapping the cinema button tells the page to switch to segment "1".
        home.getView().findViewById(R.id.cinema_rb).performClick();
        assertEquals("javascript:webBridge.switchFilmCinema(\"{\\\"selectedSegmentIndex\\\":\\\"1\\\"}\")", Page.last(web));
        // The region the page selects shows its name on the back button.
        Page.js(web, "setSelectedRegion", "{'key':'k1','data':{'areaNo':'320500','areaName':'苏州市'}}");
        assertEquals("苏州市", ((TextView) home.getView().findViewById(R.id.back_bt)).getText().toString());
        // A link with videoPlay=1 and _target=blank starts the video page.
        assertTrue(Page.navigate(web, "http://h/film?videoPlay=1&_target=blank"));
        assertEquals("cn.ellator.film.xflh.activity.PlayVideoActivity", Page.started().getComponent().getClassName());
        Page.shadow(web).setCanGoBack(true);
        Page.js(web, "close", "{'data':{'isRoot':'0'}}");
        assertEquals(1, Page.shadow(web).getGoBackInvocations());
        Page.js(web, "openUrl", "{'data':{'url':'http://h/film?id=9','target':'blank'}}");
        Intent next = Page.started();
        assertEquals(FirstDegWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("topBarStyle"));

        BuyTicketsFragment tickets = new BuyTicketsFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, tickets, "web-tickets").commitNow();
        Page.idle();
        web = Page.web(tickets.getView());
        assertEquals(HttpRequest.BUY_TICKET_URL, Page.last(web));
        assertTrue(Page.navigate(web, HttpRequest.BUY_TICKET_URL + "&_target=blank"));
        assertEquals(FirstDegWebViewActivity.class.getName(), Page.started().getComponent().getClassName());
        // The page's ticket type choice checks the matching button, index "1" being the cinema
        // one.
        Page.js(web, "changeBuyTicketType", "{'data':{'selectedSegmentIndex':'1'}}");
        assertTrue(((RadioButton) tickets.getView().findViewById(R.id.cinema_rb)).isChecked());
        Page.js(web, "popToSelectedController", "{'data':{'index':'mine'}}");
        assertEquals("mine", Page.started().getStringExtra("index"));
        // Error -6 shows both the failure layout and a MessageDialog; its cancel button reloads
        // the failed address, &p=2 included, and hides the layout again.
        Page.fail(web, -6, HttpRequest.BUY_TICKET_URL + "&p=2");
        MessageDialog retry = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tickets.getView().findViewById(R.id.load_fail_layout).getVisibility());
        retry.findViewById(R.id.cancel).performClick();
        Page.idle();
        assertEquals(HttpRequest.BUY_TICKET_URL + "&p=2", Page.last(web));
        assertEquals(View.GONE, tickets.getView().findViewById(R.id.load_fail_layout).getVisibility());

        MoreFragment more = new MoreFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, more, "web-more").commitNow();
        // MoreFragment shows its film and cinema switch once added.
        assertTrue(more.getView().findViewById(R.id.film_cinema_change).isShown());
    }

    /** Pulling up from the end is for a page scrolled to its bottom. */
    @Test
    public void pullFromEndAtTheBottom() {
        // Uses a plain activity, so only PullToRefreshX5WebView in PULL_FROM_END mode is under
        // test.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PullToRefreshX5WebView pull = new PullToRefreshX5WebView(activity, PullToRefreshBase.Mode.PULL_FROM_END);
        activity.setContentView(pull);
        Page.idle();
        // Dragging upwards from y 400 to 60 must reload the refreshable view exactly once.
        Page.drag(pull, 100, 400, 100, 60);
        assertEquals(1, Page.shadow(pull.getRefreshableView()).getReloadInvocations());
    }
}
