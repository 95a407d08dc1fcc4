/*
 * Logs page progress, console messages and JavaScript alert, confirm and prompt calls from a
 * Tencent X5 WebView, then returns the superclass result so the SDK's default handling still
 * decides each case; onReceivedTitle only delegates.
 */
package cn.ellator.film.xflh.bean;

import cn.ellator.film.xflh.utils.LogUtil;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BaseX5WebChromeClient extends WebChromeClient {

    /**
     * A fixed tag, so subclasses log under this name rather than under their own class name as the
     * other clients here do.
     */
    private final String TAG = "BaseX5WebChromeClient";

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        LogUtil.i(TAG, "onProgressChanged..." + i);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * 接收js中console.log()的打印内容
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.i(TAG, "onConsoleMessage message:" + consoleMessage.message() + ",lineNumber:" + consoleMessage.lineNumber() + ",sourceId:" + consoleMessage.sourceId());
        // Returning the superclass value leaves it to the SDK whether the message counts as
        // handled.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        // Logs the first string parameter as the message and the second as the url, then defers to
        // the SDK so the prompt result gets the default handling.
        LogUtil.i(TAG, "onJsPrompt message:" + s + ",onJsPrompt url:" + s1 + ",s2:" + s2);
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        LogUtil.i(TAG, "onJsConfirm message:" + s + ",onJsConfirm url:" + s1);
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    /**
     * 监听来自js中alert()方法弹框的内容
     *
     * @param webView   相关联的webview
     * @param s         页面html的url
     * @param s1        alert()方法的参数
     * @param jsResult  需要回传给js的结果
     */
    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        LogUtil.i(TAG, "onJsAlert message:" + s + ",onJsAlert url:" + s1);
        return super.onJsAlert(webView, s, s1, jsResult);
    }
}
