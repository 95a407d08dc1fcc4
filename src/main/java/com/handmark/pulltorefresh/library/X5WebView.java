/*
 * Wraps the Tencent X5 WebView. When it is built with an AttributeSet, it keeps link navigation in
 * the same view, applies one fixed set of WebSettings and turns off scrollbar fading on the X5
 * extension. The remaining public methods each forward one call to the inherited WebView or its
 * settings. The two loadUrl variants first skip null or empty URLs. A client passed to
 * setXfkWebViewClient replaces the built-in one, and the same-view navigation goes with it.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class X5WebView extends WebView {

    /**
     * Installed only by the attribute constructor; a later setWebViewClient or setXfkWebViewClient
     * call replaces it.
     */
    private WebViewClient client = new WebViewClient() {
        /**
         * Keeps navigation inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true makes this view handle each link itself
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    };

    public X5WebView(Context context) {
        // This constructor installs neither the client nor the settings, so a view built this way
        // keeps the SDK defaults.
        super(context);
        setBackgroundColor(85621);

    }

    @SuppressLint("SetJavaScriptEnabled") public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebViewClient(client);
        initWebViewSettings();

        // The extension may be null, so scrollbar fading is only changed when one is returned.
        IX5WebViewExtension mX5WebViewExtension = getX5WebViewExtension();
        if (mX5WebViewExtension != null) {
            mX5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        // Clickability is set on the inner view returned by getView() rather than on this wrapper.
        this.getView().setClickable(true);
    }

    @SuppressWarnings("deprecation") private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the application cache size effectively uncapped.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(-1);
        // While this stays true, images fetched over the network are not loaded; a caller has to
        // set it back to false for them to appear.
        webSetting.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1: mixed content never allowed
            webSetting.setMixedContentMode(1);
        }
    }

    public void xfkLoadUrl(String url){
        // TextUtils.isEmpty covers both null and "", so such calls are ignored instead of reaching
        // loadUrl.
        if (!TextUtils.isEmpty(url)) {
            this.loadUrl(url);
        }
    }

    public void xfkLoadUrl(String url,Map<String, String> additionalHttpHeaders){
        if (!TextUtils.isEmpty(url)) {
            // Same empty-URL guard as above; the headers map is passed through unchanged.
            this.loadUrl(url, additionalHttpHeaders);
        }
    }

    public void xfkReload() {
        this.reload();
    }

    public void xfkResumeTimers() {
        this.resumeTimers();
    }

    public void xfkPauseTimers() {
        this.pauseTimers();
    }

    /**
     * Removes all child views, then destroys the WebView.
     */
    public void destroyX5WebView() {
        // Child views are removed before destroy(); after this call the instance should not be
        // used again.
        this.removeAllViews();
        this.destroy();
    }

    public void setXfkWebViewClient(WebViewClient client) {
        this.setWebViewClient(client);
    }

    public void setXfkWebChromeClient(WebChromeClient client) {
        this.setWebChromeClient(client);
    }

    /**
     * The object becomes reachable from page scripts under interfaceName; JavaScript is only
     * switched on here if the attribute constructor ran initWebViewSettings.
     */
    public void xfkAddJavascriptInterface(Object obj, String interfaceName) {
        this.addJavascriptInterface(obj, interfaceName);
    }

    public String getXfkUserAgent() {
        return this.getSettings().getUserAgentString();
    }

    public void setXfkUserAgent(String userAgent) {
        this.getSettings().setUserAgent(userAgent);
    }

    public boolean xfkCanGoBack() {
        return this.canGoBack();
    }

    public void xfkGoBack() {
        this.goBack();
    }
    public IX5WebViewExtension getXfkX5WebViewExtension() {
        return this.getX5WebViewExtension();
    }

    public void setXfkOnTouchListener(View.OnTouchListener l) {
        this.setOnTouchListener(l);
    }
    public void setXfkOnLongClickListener(View.OnLongClickListener l) {
        this.setOnLongClickListener(l);
    }

}
