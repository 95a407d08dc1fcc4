/*
 * Exercises SeventhDegWebViewActivity, the deeper page container: order cancels answered by a
 * PortalServer, the close variants, phone calls, the top-bar buttons and back on the order pages.
 * start() runs before each test; it starts the server, builds the base address, empties the
 * AppManager stack and blanks the static schedulingUrl and schedulingTitle. A cancel runs from
 * back or the back button, through the page's close call with isRoot 4, to a MessageDialog that
 * confirm() accepts. awaitAnswer() then waits for the server's toast or for the page to finish.
 */
package cn.ellator.film.xflh.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.widget.MessageDialog;

import com.handmark.pulltorefresh.library.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deeper page container SeventhDegWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeeperContainerTest {

    private PortalServer server;
    private String base;

    @Before
    public void start() {
        server = TestPortal.start();
        base = server.baseUrl() + "/v4.0/index.php?";
        AppManager.getActivityStack().clear();
        // These fields are static and outlive the activities; blanking them keeps an address set
        // by an earlier test from deciding where a cancel leads.
        SeventhDegWebViewActivity.schedulingUrl = "";
        SeventhDegWebViewActivity.schedulingTitle = "";
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The title extra joins a display part and a route with an underscore, as in 排期_film/movie,
     * and style fills topBarStyle, for example 2_确定 on the ticket page.
     */
    static SeventhDegWebViewActivity open(String url, String title, String style) {
        return Page.open(SeventhDegWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", title).putExtra("topBarStyle", style));
    }

    /** Clicks the left ("ok") button of the dialog showing now. */
    static void confirm() {
        // The cast fails if the latest dialog is not a MessageDialog.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
    }

    /** Lets the request thread reach the stand-in server and its answer reach the main thread. */
    static void awaitAnswer(Activity page) throws InterruptedException {
        // Stops early once the page finishes or any toast exists, so callers reset ShadowToast
        // first when an earlier toast would end the wait at once; otherwise it runs up to 100
        // rounds of 50 ms looper time and 50 ms real time, about 10 s.
        for (int i = 0; i < 100 && !page.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs whatever the answer posted after the loop stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelOrderReachesTheServer() throws Exception {
        // The schedule page is opened first; cancelling the pay order later reopens its address
        // and title.
        SeventhDegWebViewActivity schedule = open(base + "r=film/movie&cinemaNo=C01&filmNo=1001", "排期_film/movie", "0");
        SeventhDegWebViewActivity pay = open(base + "r=pay/payorder&orderNo=O20240001&areaNo=320100", "确认订单_pay/payorder", "0");
        X5WebView web = Page.web(pay.getWindow().getDecorView());
        Page.js(web, "setUserInfo", "{'data':{'userId':'10001','mobile':'13800000001'}}");

        // back asks the page, which has no handler and closes with isRoot 4: cancel the order
        pay.onBackPressed();
        assertTrue(Page.last(web).contains("\"isRoot\":\"4\""));
        Page.js(web, "close", "{'data':{'from':'app','isRoot':'4'}}");
        assertEquals(pay.getString(R.string.cancel_order),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // Drains the started queue, so the intent read after the cancel is the one the cancel
        // starts.
        Page.started();
        confirm();
        awaitAnswer(pay);

        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        Intent reopened = Page.started();
        // The reopened container carries the schedule page's url and title, while the schedule
        // page itself stays open.
        assertEquals(SeventhDegWebViewActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(base + "r=film/movie&cinemaNo=C01&filmNo=1001", reopened.getStringExtra("url"));
        assertEquals("排期_film/movie", reopened.getStringExtra("title"));
        assertFalse(schedule.isFinishing());
    }

    private static String message() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Mobile-pay cancel (signed) and order cancels the server refuses. */
    @Test
    public void cancelAnswersAndRefusals() throws Exception {
        // Both runs cancel the same order O20240004, placing the order number differently in the
        // address: the first cancel succeeds and the server refuses the second.
        for (int attempt = 0; attempt < 2; attempt++) {
            // the first time the order number is the address's last parameter
            SeventhDegWebViewActivity pay = open(base + (attempt == 0 ? "r=pay/cmcc&areaNo=320100&orderNo=O20240004"
                    : "r=pay/cmcc&orderNo=O20240004&areaNo=320100"), "话费支付_pay/cmcc", "0");
            X5WebView web = Page.web(pay.getWindow().getDecorView());
            Page.js(web, "setUserInfo", "{'data':{'userId':'10002','mobile':'13900000002'}}");
            Page.js(web, "isCancelMobilePay", "{'data':{'isCancel':'1'}}");
            // With isCancelMobilePay set, the back button asks with the cancel_cmcc_pay message
            // rather than the order one.
            pay.findViewById(R.id.back_bt).performClick();
            assertEquals(pay.getString(R.string.cancel_cmcc_pay), message());
            // Cleared so awaitAnswer waits for this cancel's toast, not an earlier one.
            ShadowToast.reset();
            confirm();
            awaitAnswer(pay);
            // the first cancel succeeds and leaves; the server refuses the second, and the page stays
            assertEquals(attempt == 0 ? "话费支付已取消" : "订单已取消，不能重复取消", ShadowToast.getTextOfLatestToast());
            // Only the accepted cancel finishes the page; a refusal leaves it open.
            assertEquals(attempt == 0, pay.isFinishing());
        }

        // A schedule address is set on purpose, so the assertNull below shows a meal order does
        // not use it.
        SeventhDegWebViewActivity.schedulingUrl = base + "r=film/movie&cinemaNo=C01";
        for (int attempt = 0; attempt < 2; attempt++) {
            SeventhDegWebViewActivity meal = open(base + (attempt == 0 ? "r=meal/order&t=1&orderNo=O20240002"
                    : "r=meal/order&orderNo=O20240002&t=1"), "卖品订单_meal/order", "0");
            X5WebView web = Page.web(meal.getWindow().getDecorView());
            Page.js(web, "setUserInfo", "{'data':{'userId':'10001','mobile':'13800000001'}}");
            meal.onBackPressed();
            // Answers back as the page would, with isRoot 4, which brings up the cancel_meal_order
            // message.
            Page.js(web, "close", "{'data':{'from':'app','isRoot':'4'}}");
            assertEquals(meal.getString(R.string.cancel_meal_order), message());
            ShadowToast.reset();
            Page.started();
            confirm();
            awaitAnswer(meal);
            // a meal order does not reopen the schedule page; a refused cancel shows no success
            assertEquals(attempt == 0 ? "订单已取消" : null, ShadowToast.getTextOfLatestToast());
            // Unlike the pay page, the meal page finishes on both runs.
            assertTrue(meal.isFinishing());
            assertNull(Page.started());
        }
    }

    /** close with isRoot 1/2/3/5 and other, makeCall, the right and cart buttons, and back on the order pages. */
    @Test
    public void closeVariantsCallAndPageButtons() throws Exception {
        SeventhDegWebViewActivity a = open(base + "r=a", "A_a", "0");
        SeventhDegWebViewActivity b = open(base + "r=b", "B_b", "0");
        SeventhDegWebViewActivity c = open(base + "r=c", "C_c", "0");
        SeventhDegWebViewActivity d = open(base + "r=d", "D_d", "0");
        // Called from d with closeNumber 2, it finishes the two pages below d, b and c, while a
        // and d stay open.
        Page.js(Page.web(d.getWindow().getDecorView()), "close", "{'data':{'isRoot':'3','closeNumber':2}}");
        assertEquals("" + false + true + true + false, "" + a.isFinishing() + b.isFinishing() + c.isFinishing() + d.isFinishing());
        SeventhDegWebViewActivity e = open(base + "r=e", "E_e", "0");
        // isRoot 2 finishes the other containers, a and d, and keeps the caller e.
        Page.js(Page.web(e.getWindow().getDecorView()), "close", "{'data':{'isRoot':'2'}}");
        assertEquals("" + true + true + false, "" + a.isFinishing() + d.isFinishing() + e.isFinishing());
        SeventhDegWebViewActivity f = open(base + "r=f", "F_f", "0");
        // isRoot 1 finishes the caller as well, here e and f.
        Page.js(Page.web(f.getWindow().getDecorView()), "close", "{'data':{'isRoot':'1'}}");
        assertTrue(e.isFinishing() && f.isFinishing());
        SeventhDegWebViewActivity g = open(base + "r=g", "G_g", "0");
        // isRoot 0 finishes only the calling page.
        Page.js(Page.web(g.getWindow().getDecorView()), "close", "{'data':{'isRoot':'0'}}");
        assertTrue(g.isFinishing());

        // isRoot 5 closes with "refresh the last page"; the opener reloads its address
        FirstDegWebViewActivity opener = PageContainerTest.open(base + "r=order/list", "订单_order/list", "0");
        X5WebView list = Page.web(opener.getWindow().getDecorView());
        // target blank starts a new container; its intent is taken to open detail, so the detail's
        // result can later be handed back to the opener.
        Page.js(list, "openUrl", "{'data':{'url':'" + base + "r=order/view','target':'blank'}}");
        Intent toDetail = Page.started();
        SeventhDegWebViewActivity detail = Page.open(SeventhDegWebViewActivity.class, toDetail);
        Page.js(Page.web(detail.getWindow().getDecorView()), "close", "{'data':{'isRoot':'5'}}");
        assertTrue(detail.isFinishing());
        assertEquals(Constants.REFRESH_LAST_PAGE, shadowOf(detail).getResultCode());
        // Loading order/other into the list first makes the reload visible: once the result
        // arrives, the last load is the opener's own address again.
        Page.js(list, "openUrl", "{'data':{'url':'" + base + "r=order/other','target':'self'}}");
        // The detail's result code and intent are handed to the opener through receiveResult.
        shadowOf(opener).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(base + "r=order/list", Page.last(list));

        // makeCall asks for the phone permission, then opens the dialer with the number without dashes
        SeventhDegWebViewActivity shop = open(base + "r=cinema/view", "影院_cinema/view", "0");
        X5WebView web = Page.web(shop.getWindow().getDecorView());
        // Drained so the check below sees only what the first makeCall starts.
        Page.started();
        Page.js(web, "makeCall", "{'data':{'tel':'025-8888-6666'}}");
        // Without CALL_PHONE the first call starts something other than the dialer.
        assertFalse(Intent.ACTION_DIAL.equals(Page.started().getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Page.js(web, "makeCall", "{'data':{'tel':'025-8888-6666'}}");
        Intent call = Page.started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dashes are stripped: 025-8888-6666 becomes tel:02588886666.
        assertEquals("tel:02588886666", call.getDataString());

        // a cart addition on a page without the cart button only sets the count
        Page.js(web, "changeCartGoods", "{'data':{'goodsNum':'4','triggerSource':'1'}}");
        assertEquals("4", ((android.widget.TextView) shop.findViewById(R.id.detail_shopping_new)).getText().toString());
        // an empty style, and a parameter whose name only holds "title"
        SeventhDegWebViewActivity act = open(base + "r=act/view&title=活动_act/view&subtitle=副&style=", "详情_x", "4");
        assertEquals("活动", ((android.widget.TextView) act.findViewById(R.id.header_title)).getText().toString());
        assertTrue(act.findViewById(R.id.back_bt).isShown());

        // the right button of the ticket page waits for the page to enable it
        SeventhDegWebViewActivity tickets = open(base + "r=pay/selectticket", "选择_pay/selectticket", "2_确定");
        X5WebView ticketWeb = Page.web(tickets.getWindow().getDecorView());
        // Before changeRightButColor arrives with flag true, the click loads nothing, so the last
        // load is still the page address.
        tickets.findViewById(R.id.right_bt).performClick();
        assertEquals(base + "r=pay/selectticket", Page.last(ticketWeb));
        Page.js(ticketWeb, "changeRightButColor", "{'data':{'color':'#ff6600','flag':true}}");
        tickets.findViewById(R.id.right_bt).performClick();
        assertEquals("javascript:webBridge.clickRightEnsure()", Page.last(ticketWeb));

        // the cart: the page sets its count; on a product page the cart button opens the cart
        SeventhDegWebViewActivity product = open(base + "r=product/view&id=3", "商品_product/view", "7");
        Page.js(Page.web(product.getWindow().getDecorView()), "changeCartGoods", "{'data':{'goodsNum':'2','triggerSource':'0'}}");
        android.widget.TextView badge = product.findViewById(R.id.detail_shopping_new);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
        android.view.View bar = product.findViewById(R.id.top_bar_color_fl);
        // paintedOnUi records, for each background change on the bar, whether it ran on the main
        // thread; both changes below must.
        java.util.List<Boolean> onUi = Page.paintedOnUi(bar);
        Page.js(Page.web(product.getWindow().getDecorView()), "colorGradDepth", "{'data':{'color':-16777216}}");
        // -16777216 is the int 0xff000000, opaque black; colorGradLight then sets 0, fully
        // transparent.
        assertEquals(0xff000000, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        Page.js(Page.web(product.getWindow().getDecorView()), "colorGradLight");
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertEquals("[true, true]", onUi.toString());
        product.findViewById(R.id.shop_car_layout).performClick();
        // On the product page, style 7, the cart button starts an intent whose url is
        // HttpRequest.SHOP_CART.
        assertEquals(HttpRequest.SHOP_CART, Page.started().getStringExtra("url"));

        // back on the order pages: the paid page leads to the order list, my orders back to Mine
        SeventhDegWebViewActivity paid = open(base + "r=order/pay", "支付成功_order/pay", "0");
        // Back on the paid page starts the order list at HttpRequest.SHOP_ORDER and finishes the
        // paid page.
        paid.onBackPressed();
        Intent orders = Page.started();
        assertEquals(HttpRequest.SHOP_ORDER, orders.getStringExtra("url"));
        assertEquals("loading..._order/derivative", orders.getStringExtra("title"));
        assertTrue(paid.isFinishing());
        // The order list is opened from that very intent, so its back leads to MainActivity's mine
        // tab with CLEAR_TOP.
        SeventhDegWebViewActivity mine = Page.open(SeventhDegWebViewActivity.class, orders);
        mine.onBackPressed();
        Intent home = Page.started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mine", home.getStringExtra("index"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(mine.isFinishing());
    }
}
