/*
 * Drives the pay flow inside a page container against a local portal server. Each test opens a
 * container on a pay-order URL, acts as the web page by calling appBridge.launchAppPay with order
 * JSON, and reads the appCallback calls that the app loads back into the page through
 * PageRecorder. Alipay, WeChat and bank orders each take their own way back to the page. An Alipay
 * answer arrives later, so the test waits for it, and a WeChat answer comes through the pay entry
 * activity. A bank screen's result is handed back by hand with receiveResult. The helpers build
 * order JSON, count answers, pick started intents and stand in for WeChat.
 */
package cn.ellator.film.xflh.pay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MFBaseActivity;
import cn.ellator.film.xflh.activity.PayXwalkViewActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import mapapi.overlayutil.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import portal.PortalServer;

import static cn.ellator.film.xflh.pay.PayPage.bridge;
import static cn.ellator.film.xflh.pay.PayPage.calls;
import static cn.ellator.film.xflh.pay.PayPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's launchAppPay reaches Alipay, WeChat or the bank page, and the outcome reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class PaymentsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own server, which
     * stop() shuts down afterwards.
     */
    private final PortalServer server = TestPortal.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String url = server.baseUrl() + "/v4.0/index.php?r=pay/payorder&orderNo=A1001";

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void alipayAndBankOrdersAnswerThePage() throws Exception {
        SeventhDegWebViewActivity page = PayPage.open(SeventhDegWebViewActivity.class, url).get();

        // An Alipay order whose single bank entry holds the signed order content and its
        // signature.
        bridge(page).launchAppPay(order("key5", "ALIPAY", "ali-trade-1", new JSONObject()
                .put("content", "partner=\"2088000000000001\"&out_trade_no=\"A1001\"&total_fee=\"35.00\"")
                .put("sign", "c2lnbg==")));
        // The Alipay answer is not on the main looper at once, so the test polls with real waits
        // until exactly one appCallback has been loaded.
        PayPage.idleUntil(() -> answers(page) == 1);
        JSONArray alipay = calls(page, "appCallback").get(0);
        assertEquals("key5", alipay.getString(0));
        JSONObject unpaid = new JSONObject(alipay.getString(1));
        // No Alipay app exists under Robolectric, so the order is not paid: the answer has the
        // wx_code_fail message and a non-empty payResult other than 9000, the status the handler
        // test treats as paid.
        assertEquals(app.getString(R.string.wx_code_fail), unpaid.getString("msg"));
        assertNotEquals("9000", unpaid.getString("payResult"));
        assertFalse(unpaid.getString("payResult").isEmpty());
        assertEquals("ali-trade-1", ShareUtil.getString(app, "pay_type", ""));

        String bankUrl = server.baseUrl() + "/icbc/pay?orderNo=A1002";
        // A bank order whose only entry gives the bank page URL in responseStr, served by the same
        // local server.
        bridge(page).launchAppPay(order("key6", "ICBC_05", "icbc-trade-2", new JSONObject().put("responseStr", bankUrl)));
        idle();
        // Other screens may have been started first; started skips them and fails if no
        // PayXwalkViewActivity intent is queued.
        Intent toBank = started(PayXwalkViewActivity.class);
        // Robolectric does not launch started activities, so the bank screen is built from the
        // very intent the page sent.
        PayXwalkViewActivity bank = Robolectric.buildActivity(PayXwalkViewActivity.class, toBank).setup().get();
        idle();
        assertEquals(bankUrl, PayPage.page(bank).getLastLoadedUrl());
        // Leaving by right_bt finishes the bank screen with backType 1; the back key in the SPDB
        // test gives 0.
        bank.findViewById(R.id.right_bt).performClick();
        assertTrue(bank.isFinishing());
        // Results do not pass between hand-built activities, so the bank screen's result code and
        // intent are fed to the paying page's onActivityResult, which answers the page.
        shadowOf(page).receiveResult(toBank, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        idle();

        // Index 1 because the Alipay answer was the first appCallback.
        JSONArray closed = calls(page, "appCallback").get(1);
        assertEquals("key6", closed.getString(0));
        JSONObject data = new JSONObject(closed.getString(1)).getJSONObject("data");
        assertEquals("icbc_web_pay", data.getString("payFlag"));
        assertEquals(1, data.getInt("backType"));
    }

    @Test
    public void weChatPayResultReachesThePageWhenItComesBack() throws Exception {
        // Without this package the page refuses WeChat orders with an error dialog, as the test
        // without WeChat shows.
        installWeChat();
        ActivityController<FirstDegWebViewActivity> controller = PayPage.open(FirstDegWebViewActivity.class, url);
        FirstDegWebViewActivity page = controller.get();

        bridge(page).launchAppPay(order("key8", "WEIXIN7_AP", "wx-trade-3", new JSONObject()
                .put("appid", "wx0123456789abcdef").put("partnerid", "1900000109").put("prepayid", "wx-prepay-1")
                .put("noncestr", "5K8264ILTKCH16CQ").put("timestamp", 1700000000L)
                .put("package", "Sign=WXPay").put("sign", "C380BEC2BFD727A4")));
        idle();
        // The pay request goes to an activity in WeChat's package with each payreq field as a
        // string extra, so the long timestamp arrives as "1700000000".
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("wx-prepay-1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("1700000000", toWeChat.getStringExtra("_wxapi_payreq_timestamp"));
        assertEquals("1900000109", toWeChat.getStringExtra("_wxapi_payreq_partnerid"));
        // Pausing and stopping the container stands for leaving the app while WeChat is in front.
        controller.pause().stop();

        // errCode 0 is the paid answer; the entry activity finishes once it has handled it.
        assertTrue(weChatAnswers(0).isFinishing());
        // The answer is checked only after the container comes back, and the extra pause and
        // resume prove it is sent once, not on every resume.
        controller.restart().resume();
        controller.pause().resume();

        List<JSONArray> sent = calls(page, "appCallback");
        assertEquals(1, sent.size());
        assertEquals("key8", sent.get(0).getString(0));
        JSONObject paid = new JSONObject(sent.get(0).getString(1));
        assertEquals(app.getString(R.string.wx_code_success), paid.getString("msg"));
        // payResult here is the number 0, while Alipay answers carry a string status such as
        // "9000".
        assertEquals(0, paid.getInt("payResult"));
    }

    @Test
    public void withoutWeChatOrPayDetailsNothingIsPaid() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();

        // No installWeChat here, so this order, which has only a prepayid, is refused with the
        // wx_error dialog.
        bridge(page).launchAppPay(order("key1", "WEIXIN7_AP", "wx-trade-4", new JSONObject().put("prepayid", "wx-prepay-2")));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(PayPage.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.wx_error)));
        assertFalse(ShareUtil.getBoolean(app, "isWxPay", false));

        // An Alipay order with an empty bank list and a bank order with no bank key at all;
        // neither may start a screen or answer the page.
        bridge(page).launchAppPay("{\"key\":\"key2\",\"data\":{\"payResponse\":{\"data\":"
                + "{\"bankNo\":\"ALIPAY4\",\"tradeId\":\"ali-trade-5\",\"bank\":[]}}}}");
        bridge(page).launchAppPay("{\"key\":\"key3\",\"data\":{\"payResponse\":{\"data\":"
                + "{\"bankNo\":\"CCB7\",\"tradeId\":\"ccb-trade-6\"}}}}");
        // A real half-second wait lets any asynchronous work finish before the looper runs, so the
        // empty checks below do not pass too early.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, answers(page));
    }

    @Test
    public void bankPageLeftByBackTellsThePageItWasNotCompleted() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();

        bridge(page).launchAppPay(order("key9", "SPDB", "spdb-trade-7",
                new JSONObject().put("responseStr", server.baseUrl() + "/spdb/pay?orderNo=A1003&sign=1")));
        idle();
        Intent toBank = started(PayXwalkViewActivity.class);
        PayXwalkViewActivity bank = Robolectric.buildActivity(PayXwalkViewActivity.class, toBank).setup().get();
        // The back key, unlike right_bt, gives backType 0 and shows the label_close_spdb toast.
        bank.onBackPressed();
        shadowOf(page).receiveResult(toBank, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        idle();

        JSONArray closed = calls(page, "appCallback").get(0);
        assertEquals("key9", closed.getString(0));
        JSONObject data = new JSONObject(closed.getString(1)).getJSONObject("data");
        assertEquals("spdb_web_pay", data.getString("payFlag"));
        assertEquals(0, data.getInt("backType"));
        assertEquals(app.getString(R.string.label_close_spdb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankPageTakesPayAppLinksAndClosesOnItsResultPage() {
        // The bank screen is built straight from its flag and web_pay_url extras, with no paying
        // page behind it.
        Intent toBank = new Intent(app, PayXwalkViewActivity.class).putExtra("flag", "icbc_web_pay")
                .putExtra("web_pay_url", server.baseUrl() + "/icbc/pay?orderNo=A1004");
        PayXwalkViewActivity bank = Robolectric.buildActivity(PayXwalkViewActivity.class, toBank).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((com.handmark.pulltorefresh.library.PullToRefreshX5WebView)
                bank.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView().getView();
        // The WebViewClient the bank screen installed is called directly, as the web view would
        // call it on each navigation.
        android.webkit.WebViewClient client = PayPage.page(bank).getWebViewClient();
        // A link in a custom pay-app scheme is taken by the app (true), while a further page on
        // the pay site loads normally (false) and leaves the screen open.
        assertTrue(client.shouldOverrideUrlLoading(view, "mbspay://pay?orderNo=A1004"));
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/icbc/pay?orderNo=A1004&step=2"));
        assertFalse(bank.isFinishing());
        // The portal's credit/result page ends the bank screen with backType 0 in its result.
        client.shouldOverrideUrlLoading(view, server.baseUrl() + "/v4.0/index.php?r=credit/result&status=1&orderNo=A1004");
        assertTrue(bank.isFinishing());
        assertEquals(0, shadowOf(bank).getResultIntent().getIntExtra("backType", -1));
    }

    @Test
    public void payAnswersMapToTheirMessages() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();
        // Reads the container's private messageHandler so the test can post pay results directly,
        // with no Alipay or WeChat involved.
        android.os.Handler handler = ReflectionHelpers.getField(page, "messageHandler");

        // what the Alipay worker thread posts for a paid order and for one still being confirmed
        handler.sendMessage(Message.obtain(handler, 4, "key4;resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}"));
        // a result without a key goes to the key the page stored before (KEYJSCALLBACK)
        handler.sendMessage(Message.obtain(handler, 5, "key7"));
        // Status 8000 is answered with the ali_code_validation message, while 9000 above gets
        // "success" and payResult "9000".
        handler.sendMessage(Message.obtain(handler, 4, ";resultStatus={8000};memo={处理中};result={}"));
        // Nothing runs until idle; then the three messages are handled in the order they were
        // sent.
        idle();
        List<JSONArray> sent = calls(page, "appCallback");
        assertEquals("key4", sent.get(0).getString(0));
        JSONObject paid = new JSONObject(sent.get(0).getString(1));
        assertEquals("success", paid.getString("msg"));
        assertEquals("9000", paid.getString("payResult"));
        assertEquals("key7", sent.get(1).getString(0));
        assertEquals(app.getString(R.string.ali_code_validation), new JSONObject(sent.get(1).getString(1)).getString("msg"));

        // The entry activity keeps the WeChat answer as JSON in ShareUtil under wxPayResult,
        // readable with no page involved; errCode -2 maps to wx_code_cancel.
        weChatAnswers(-2);
        JSONObject cancelled = new JSONObject(ShareUtil.getString(app, "wxPayResult", ""));
        assertEquals(app.getString(R.string.wx_code_cancel), cancelled.getString("msg"));
        assertEquals(-2, cancelled.getInt("payResult"));
    }

    /** The JSON a pay page sends to launchAppPay: the server's payResponse with one bank entry. */
    private static String order(String key, String bankNo, String tradeId, JSONObject bank) throws JSONException {
        // For key5 and ALIPAY this gives
        // {"key":"key5","data":{"payResponse":{"data":{"bankNo":"ALIPAY","tradeId":"ali-trade-1","bank":[{...}]}}}}.
        JSONObject data = new JSONObject().put("bankNo", bankNo).put("tradeId", tradeId).put("bank", new JSONArray().put(bank));
        return new JSONObject().put("key", key)
                .put("data", new JSONObject().put("payResponse", new JSONObject().put("data", data))).toString();
    }

    private static int answers(Activity page) {
        // A BooleanSupplier such as the one given to idleUntil cannot throw the checked
        // JSONException, so it is rethrown as an AssertionError.
        try {
            return calls(page, "appCallback").size();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so intents passed over here are
        // gone for later checks; intents with no component are skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Stands in for an installed WeChat: the package and the meta-data its open SDK reads. */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The version is set to the SDK's pay-supported level so the installed package counts as
        // able to take a pay request.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to a pay request, sent to <package>.wxapi.WXPayEntryActivity as WeChat sends it. */
    private WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Read once so the version extra and the value computed from it below use the same number.
        int sdk = Build.SDK_INT;
        Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        // Checks that the manifest declares an activity under the package's
        // .wxapi.WXPayEntryActivity name that this intent reaches.
        assertNotNull(app.getPackageManager().resolveActivity(answer, 0));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        idle();
        return entry;
    }
}
