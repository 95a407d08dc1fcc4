/*
 * Opens FirstDegWebViewActivity under Robolectric with url, title and topBarStyle extras, then
 * plays the page's side through Page: bridge calls made on a background thread, load errors, touch
 * drags and finger moves. Each check reads views by id, the last URL the shadow WebView recorded,
 * or the screens the activity started. The first part of the title names the header and the part
 * after "_" identifies the page, which changes how back and the pull behave. Pages are opened
 * fresh in every test, and the shared AppManager stack is emptied first so removal checks see only
 * this test's pages.
 */
package cn.ellator.film.xflh.web;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;
import android.view.View;
import android.widget.TextView;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.PlayVideoActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.bean.BaseWebViewClient;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.widget.MessageDialog;

import com.handmark.pulltorefresh.library.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page container FirstDegWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PageContainerTest {

    /**
     * The page under test in most cases; tests append query parameters to it, such as "&tab=2" or
     * a title and style that override the intent's.
     */
    private static final String FILM = "http://127.0.0.1:9/v4.0/index.php?r=film/filmview&filmNo=1001";

    /**
     * AppManager's stack is reached statically and outlives a single test, so pages left from an
     * earlier test would otherwise still be in it when a test checks that a closed page left the
     * stack.
     */
    @Before
    public void clear() {
        AppManager.getActivityStack().clear();
    }

    /**
     * Page.open runs the activity through setup and drains the main looper, so the first load is
     * already recorded in the WebView's shadow when this returns.
     */
    static FirstDegWebViewActivity open(String url, String title, String style) {
        return Page.open(FirstDegWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", title).putExtra("topBarStyle", style));
    }

    private static String text(FirstDegWebViewActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageContainerShowsItsPage() throws Exception {
        // Style "2_购买" selects style 2 and puts the text after the underscore on the right button;
        // the header shows only the title's part before the underscore.
        FirstDegWebViewActivity page = open(FILM, "影片详情_film/filmview", "2_购买");
        X5WebView web = Page.web(page.getWindow().getDecorView());
        assertEquals(FILM, Page.last(web));
        // The user agent must end with " AppVersion/" followed by the installed version name.
        assertTrue(web.getXfkUserAgent().endsWith(" AppVersion/" + VersionUtil.getVersionName(page)));
        assertEquals("影片详情", text(page, R.id.header_title));
        assertEquals("购买", text(page, R.id.right_bt));
        // The right button does nothing native here; it hands the click to the page by loading a
        // javascript: URL.
        page.findViewById(R.id.right_bt).performClick();
        assertEquals("javascript:webBridge.clickRightEnsure()", Page.last(web));

        // the page opens a new page, or goes on in place
        Page.js(web, "openUrl", "{'data':{'url':'http://127.0.0.1:9/seat?id=5','target':'blank',"
                + "'param':{'title':'选座_pay/seat','style':'0'}}}");
        // A blank target with style "0" starts SeventhDegWebViewActivity for a result with request
        // code 2, and passes the whole title, suffix included, on to it.
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SeventhDegWebViewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        assertEquals("http://127.0.0.1:9/seat?id=5", next.intent.getStringExtra("url"));
        assertEquals("选座_pay/seat", next.intent.getStringExtra("title"));
        // The same call with style "5" starts PlayVideoActivity instead; Page.started returns the
        // latest start and drops older ones.
        Page.js(web, "openUrl", "{'data':{'url':'http://127.0.0.1:9/trailer','target':'blank',"
                + "'param':{'title':'预告_film/videoplay','style':'5'}}}");
        assertEquals(PlayVideoActivity.class.getName(), Page.started().getComponent().getClassName());
        // A self target loads the address into this WebView rather than opening a screen.
        Page.js(web, "openUrl", "{'data':{'url':'" + FILM + "&tab=2','target':'self'}}");
        assertEquals(FILM + "&tab=2", Page.last(web));

        // the header follows the page: scrolled far, then the right button's colour
        Page.js(web, "colorGrad", "{'data':{'color':'#ff3300','scrollY':200}}");
        // With scrollY 200 the bar is fully opaque; the other test shows smaller offsets giving
        // lower alpha.
        View bar = page.findViewById(R.id.top_bar_color_fl);
        assertEquals(1f, bar.getAlpha(), 0);
        // "#ff3300" becomes the opaque colour 0xffff3300.
        assertEquals(0xffff3300, ((ColorDrawable) bar.getBackground()).getColor());
        Page.js(web, "changeRightButColor", "{'data':{'color':'#00aa00'}}");
        assertEquals(0xff00aa00, ((TextView) page.findViewById(R.id.right_bt)).getCurrentTextColor());

        // back goes through the page; a page without a handler closes the container
        page.onBackPressed();
        // Back does not finish the activity; it loads a script that tries the page's own
        // onBackPressed handler, and the same script carries an appBridge.close call with from
        // "app" and isRoot "0".
        String back = Page.last(web);
        assertTrue(back, back.startsWith("javascript:try{webBridge.onBackPressed()}"));
        assertTrue(back, back.contains("appBridge.close('{\"data\":{\"from\":\"app\",\"isRoot\":\"0\"}}')"));
        // Until the page answers with close, the container stays open.
        assertFalse(page.isFinishing());
        // Plays that close arriving from the page; it finishes the activity and takes it off the
        // AppManager stack.
        Page.js(web, "close", "{'data':{'from':'app','isRoot':'0'}}");
        assertTrue(page.isFinishing());
        assertFalse(AppManager.getActivityStack().contains(page));
    }

    /**
     * Returns 1 or 0 so several views' states join into one digit string that can be compared with
     * a row of the table below.
     */
    private static int shown(FirstDegWebViewActivity page, int id) {
        return page.findViewById(id).isShown() ? 1 : 0;
    }

    /** The top bar styles: which of back, title, right button, header and cart show, and whether the page sits below the bar. */
    @Test
    public void topBarStyles() {
        // Each row gives the style, then five digits for back, title, right button, header and
        // cart, then "1" when the page sits below the bar. For example "7" gives "11011" and "1":
        // everything but the right button shows, and the page is pushed down.
        String[][] styles = {
                // style, back title right header cart, page below the bar
                {"0", "11010", "1"}, {"1", "10010", "0"}, {"2_完成", "11110", "1"}, {"3", "11010", "0"},
                {"4", "01010", "1"}, {"5", "00000", "0"}, {"7", "11011", "1"}, {"9", "01110", "1"}, {"10", "10011", "0"}};
        for (String[] style : styles) {
            FirstDegWebViewActivity page = open(FILM, "详情_film/filmview", style[0]);
            String seen = "" + shown(page, R.id.back_bt) + shown(page, R.id.header_title) + shown(page, R.id.right_bt)
                    + shown(page, R.id.ll_common_header) + shown(page, R.id.shop_car_layout);
            // A top margin above zero on refresh_layout is what counts as sitting below the bar.
            int margin = ((RelativeLayout.LayoutParams) page.findViewById(R.id.refresh_layout).getLayoutParams()).topMargin;
            // The message names the style, so a failing row can be told apart; both sides are
            // six-digit strings.
            assertEquals("style " + style[0], style[1] + style[2], seen + (margin > 0 ? "1" : "0"));
        }
        // a redirected address carries its own title and style
        FirstDegWebViewActivity page = open(FILM + "&title=%E6%B4%BB%E5%8A%A8_act/view&style=4", "详情_film/filmview", "0");
        assertEquals("活动", text(page, R.id.header_title));
        assertFalse(page.findViewById(R.id.back_bt).isShown());
        // an empty style, and a parameter whose name only holds "title"
        page = open(FILM + "&title=活动_act/view&subtitle=副&style=", "详情_film/filmview", "4");
        assertEquals("活动", text(page, R.id.header_title));
        assertTrue(page.findViewById(R.id.back_bt).isShown());
    }

    /** Back on the choose-city page waits for a city; an ad's landing page closes at once. */
    @Test
    public void backGuards() throws Exception {
        // Before a city is chosen, back on this page shows MessageDialog with the chose_city text
        // and loads nothing into the WebView.
        FirstDegWebViewActivity city = open("http://127.0.0.1:9/v4.0/index.php?r=default/city", "选择城市_default/city", "0");
        X5WebView web = Page.web(city.getWindow().getDecorView());
        city.onBackPressed();
        MessageDialog alert = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(city.getString(R.string.chose_city), ((TextView) alert.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("http://127.0.0.1:9/v4.0/index.php?r=default/city", Page.last(web));
        // A drag from x = 2 to 300 at a fixed y is a swipe from the left edge; after a second of
        // looper time the page is still running.
        Page.drag(city.getWindow().getDecorView(), 2, 200, 300, 200);
        Page.idleFor(1000);
        assertFalse(city.isFinishing());
        // Once the page reports a region, back goes through the page script like on any other
        // page.
        Page.js(web, "setSelectedRegion", "{'key':'k2','data':{'areaNo':'320100','areaName':'南京市'}}");
        city.onBackPressed();
        assertTrue(Page.last(web).startsWith("javascript:try{webBridge.onBackPressed()}"));

        // With pageSource "ShowAdsActivity", back finishes at once and nothing is loaded after the
        // first address.
        FirstDegWebViewActivity ad = Page.open(FirstDegWebViewActivity.class, new Intent().putExtra("url", FILM)
                .putExtra("title", "广告").putExtra("pageSource", "ShowAdsActivity"));
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals(FILM, Page.last(Page.web(ad.getWindow().getDecorView())));
    }

    /** Swipe back, the keyboard's height, reload after a failure and the pull on pages that allow it. */
    @Test
    public void gesturesKeyboardAndReload() throws Exception {
        FirstDegWebViewActivity page = open(FILM, "详情_film/filmview", "0");
        X5WebView web = Page.web(page.getWindow().getDecorView());

        // Shrinking the default display by 300 px and laying the window out again acts as a
        // keyboard opening; the page is told its height in dp, rounded, so at density 1.5 that is
        // (int)(200 + 0.5) = 200.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        display.setHeight(height - 300);
        page.getWindow().getDecorView().requestLayout();
        Page.idle();
        float density = page.getResources().getDisplayMetrics().density;
        assertEquals("javascript:webBridge.showKeyboard(" + (int) (300 / density + 0.5f) + ")", Page.last(web));
        // Restoring the height reports the keyboard as hidden.
        display.setHeight(height);
        page.getWindow().getDecorView().requestLayout();
        Page.idle();
        assertEquals("javascript:webBridge.hiddenKeyboard()", Page.last(web));

        // After a -8 error, a following start of about:blank leaves the failure view visible.
        Page.fail(web, -8, FILM);
        Page.shadow(web).getWebViewClient().onPageStarted((android.webkit.WebView) web.getView(), "about:blank", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.load_fail_layout).getVisibility());
        // a plain WebView's client made without the activity still offers a retry
        android.webkit.WebView plain = new android.webkit.WebView(page);
        new BaseWebViewClient(plain, null) {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return false;
            }
        }.onReceivedError(plain, -2, "failed", FILM);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The reload button loads the page's address again and shows load_bg.
        page.findViewById(R.id.reload_btn).performClick();
        assertEquals(FILM, Page.last(web));
        assertEquals(View.VISIBLE, page.findViewById(R.id.load_bg).getVisibility());

        // a finger moving over the page turns the pull off, except on the pages listed for it while at their top
        Page.moveOver(web);
        Page.drag(page.findViewById(R.id.pull_refresh_xwalkview), 100, 100, 100, 420);
        assertEquals(0, Page.shadow(web).getReloadInvocations());
        // Only the title's suffix differs from the first page; on this page the same pull reloads
        // once.
        FirstDegWebViewActivity cinemas = open(FILM, "影院_film/cinema", "0");
        X5WebView list = Page.web(cinemas.getWindow().getDecorView());
        Page.moveOver(list);
        Page.drag(cinemas.findViewById(R.id.pull_refresh_xwalkview), 100, 100, 100, 420);
        assertEquals(1, Page.shadow(list).getReloadInvocations());

        // the page may turn swipe-back off; on, a swipe from the left edge closes the page
        Page.js(list, "setSwipeBackState", "{'data':{'state':false}}");
        Page.drag(cinemas.getWindow().getDecorView(), 2, 200, 300, 200);
        Page.idleFor(1000);
        assertFalse(cinemas.isFinishing());
        Page.drag(page.getWindow().getDecorView(), 2, 200, 300, 200);
        Page.idleFor(1000);
        assertTrue(page.isFinishing());
        assertFalse(AppManager.getActivityStack().contains(page));
    }

    /** The header as the page scrolls (colorGrad*, flexBoxRefresh, topBarVisible) and the cart and message badges. */
    @Test
    public void headerFollowsThePage() throws Exception {
        // Style "10" starts with the title hidden, as in the table; flexBoxRefresh with atTheTop
        // "0" shows the title over a white bar.
        FirstDegWebViewActivity page = open(FILM, "影片_film/filmview", "10");
        X5WebView web = Page.web(page.getWindow().getDecorView());
        View bar = page.findViewById(R.id.top_bar_color_fl);
        TextView title = page.findViewById(R.id.header_title);
        Page.js(web, "flexBoxRefresh", "{'data':{'atTheTop':'0'}}");
        assertTrue(title.isShown());
        assertEquals("影片", title.getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) bar.getBackground()).getColor());
        // At the top the bar turns fully transparent and the title is emptied.
        Page.js(web, "flexBoxRefresh", "{'data':{'atTheTop':'1'}}");
        assertEquals(0f, bar.getAlpha(), 0);
        assertEquals("", title.getText().toString());

        // The alpha follows scrollY: 125 gives 0.4, the earlier 200 gave 1, and 40 gives 0.
        Page.js(web, "colorGrad", "{'data':{'color':'#3366ff','scrollY':125}}");
        assertEquals(0.4f, bar.getAlpha(), 0.001);
        assertEquals(0xff3366ff, ((ColorDrawable) bar.getBackground()).getColor());
        Page.js(web, "colorGrad", "{'data':{'color':'#3366ff','scrollY':40}}");
        assertEquals(0f, bar.getAlpha(), 0);
        // The bridge calls arrive on the "JavaBridge" thread; the recorded [true, true] shows both
        // colour sets were made on the main thread.
        java.util.List<Boolean> onUi = Page.paintedOnUi(bar);
        // The colour is sent as a plain int here; -16777216 is the value of Color.BLACK.
        Page.js(web, "colorGradDepth", "{'data':{'color':-16777216}}");
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());
        // colorGradLight takes no argument and leaves a colour of 0, which is fully transparent.
        Page.js(web, "colorGradLight");
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals("[true, true]", onUi.toString());
        // hide "3" hides the header and hide "2" shows it again.
        Page.js(web, "topBarVisible", "{'data':{'hide':'3'}}");
        assertFalse(page.findViewById(R.id.ll_common_header).isShown());
        Page.js(web, "topBarVisible", "{'data':{'hide':'2'}}");
        assertTrue(page.findViewById(R.id.ll_common_header).isShown());

        // Style "7" shows the cart, per the table.
        FirstDegWebViewActivity goods = open(FILM, "商品_product/view", "7");
        X5WebView shop = Page.web(goods.getWindow().getDecorView());
        TextView badge = goods.findViewById(R.id.detail_shopping_new);
        // With triggerSource "1" the count lands after an animation, so the looper runs for 3 s
        // before the badge reads 3 and the flying icon is hidden again.
        Page.js(shop, "changeCartGoods", "{'data':{'goodsNum':'3','triggerSource':'1'}}");
        Page.idleFor(3000);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.INVISIBLE, goods.findViewById(R.id.cart_anim_icon).getVisibility());
        // With triggerSource "0" the badge updates as soon as the call returns, with no wait.
        Page.js(shop, "changeCartGoods", "{'data':{'goodsNum':'5','triggerSource':'0'}}");
        assertEquals("5", badge.getText().toString());
        // The cart opens SeventhDegWebViewActivity.
        goods.findViewById(R.id.shop_car_layout).performClick();
        assertEquals(SeventhDegWebViewActivity.class.getName(), Page.started().getComponent().getClassName());

        // Message counts use the same badge view as the cart; the call sets it to 12 and shows it.
        FirstDegWebViewActivity news = open(FILM, "消息_msg/list", "8");
        Page.js(Page.web(news.getWindow().getDecorView()), "changeMsgCount", "{'data':{'msgCount':'12','triggerSource':'0'}}");
        assertEquals("12", ((TextView) news.findViewById(R.id.detail_shopping_new)).getText().toString());
        assertTrue(news.findViewById(R.id.detail_shopping_new).isShown());
    }
}
