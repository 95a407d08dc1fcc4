/*
 * Shows the personal page in a pull-to-refresh X5 web view and connects that page's JavaScript to
 * native screens. initView binds the views and calls initWebView, which installs the page client,
 * the chrome client and the bridge. initData tags the user agent with the app version, builds the
 * page URL into strUrl and loads it; onRefresh and refreshNotify reload that same URL. The page
 * calls the inner WebAppInterface with JSON to open pages, go back, switch tabs, set red dots on
 * MainActivity or toggle pull-to-refresh. MyWebViewClient times each load, measures its memory use
 * and ends the refresh spinner.
 */
package cn.ellator.film.xflh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人页面
 *
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<X5WebView> {
    private static final String TAG = "MyFragment";


    /**
     * Request code that openPage passes to startActivityForResult; onActivityResult only calls
     * super, so the code is never checked here.
     */
    private static final int FIRST_REQUEST_CODE = 1;
    /**
     * Built in initData; onRefresh and refreshNotify call toString on it, so they must not run
     * before initData or they throw NullPointerException.
     */
    private StringBuffer strUrl;

    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void initView() {
        statusBarView = findView(R.id.fake_status_bar);
        pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
        // webView must be set here, before initWebView runs, because initWebView installs the
        // clients and bridge on it.
        webView = pullRefreshWebView.getRefreshableView();
        pullRefreshWebView.setOnRefreshListener(this);
        loadingLayout = findView(R.id.load_bg);
        progressGifView = findView(R.id.progressbar);
        progressGifView.setMovieResource(R.drawable.bg_progress_bar);
        loadFailLayout = findView(R.id.load_fail_layout);
        iconImageView = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        contentLayout = findView(R.id.ll_common_header);
        contentLayout.setVisibility(View.GONE);
        initWebView();
    }

    @Override
    public void initData() {
        LogUtil.i(TAG, "initData");
        String xfkUserAgent = webView.getXfkUserAgent();
        // The check stops a second initData call from adding " AppVersion/" plus versionName to
        // the user agent again.
        if (!xfkUserAgent.contains("AppVersion")) {
            webView.setXfkUserAgent(xfkUserAgent + " AppVersion/" + versionName);
        }
        // A new buffer on each initData call keeps the URL from being appended twice.
        strUrl = new StringBuffer();
        strUrl.append(HttpRequest.IN_OUT_CHANGE).append(HttpRequest.MINE_URL);
        loadUrl(strUrl.toString());
        LogUtil.i(TAG, "utl:" + strUrl.toString());
    }


    public void initWebView() {
        webView.setXfkWebViewClient(new MyWebViewClient(getActivity(), loadingLayout, progressGifView, loadFailLayout, iconImageView, loadFailText));
        webView.setXfkWebChromeClient(new BaseX5WebChromeClient());
        webAppBridge = new WebAppInterface(getActivity(), webView, messageHandler, progressGifView);
        // Page scripts reach the bridge under the name "appBridge"; only its @JavascriptInterface
        // methods can be called.
        webView.xfkAddJavascriptInterface(webAppBridge, "appBridge");
    }

    // params: url, title, topBarStyle, controllerType
    @Override
    protected void openPage(String... params) {
        // params needs at least four entries (url, title, topBarStyle, controllerType), or the
        // indexing throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent();
        intent.putExtra("url", params[0]);
        intent.putExtra("title", params[1]);
        intent.putExtra("topBarStyle", params[2]);
        intent.putExtra("controllerType", params[3]);
        // A URL containing "customerservice" opens QiyuCustomActivity; any other URL, including
        // null, opens FirstDegWebViewActivity.
        if (params[0] != null && params[0].contains("customerservice")) {
            intent.setClass(getActivity(), QiyuCustomActivity.class);
        } else {
            intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        }
        startActivityForResult(intent, FIRST_REQUEST_CODE);
        LogUtil.i(TAG, "startActivityForResult FIRST_REQUEST_CODE = " + FIRST_REQUEST_CODE);
    }

    private void setRedDotMsg(int index, boolean show) {
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        MainActivity main = (MainActivity) activity;
        main.runOnUiThread(() -> main.showRed(index, show)); // off the page's JavaBridge thread
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        // Setting webView to null after destroying it turns later loadUrl, onResume and onPause
        // calls into no-ops.
        if (webView != null) {
            webView.destroyX5WebView();
            webView = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void loadUrl(String url) {
        // Returns quietly after onDestroy, so a late bridge onReload does nothing.
        if (webView == null) {
            return;
        }
        webView.xfkLoadUrl(url);
        // The cookies are flushed after the load starts; reading them back is only for the log.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.flush();
        LogUtil.i(TAG, "loadUrl getCookie = " + cookieManager.getCookie(url));
    }

    @Override
    public void onRefresh(PullToRefreshBase<X5WebView> refreshView) {
        LogUtil.i(TAG, "onRefresh");
        // Hides the failure panel so the reloaded page is not covered by it.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(strUrl.toString());
    }

    @Override
    public void refreshNotify() {
        super.refreshNotify();
        LogUtil.i(TAG, "refreshNotify");
        loadFailLayout.setVisibility(View.GONE);
        // Unlike a pull refresh, this reload shows the full loading overlay and restarts the
        // progress GIF.
        loadingLayout.setVisibility(View.VISIBLE);
        progressGifView.setPaused(false);

        loadUrl(strUrl.toString());
    }

    @Override
    public boolean canGoBack() {
        LogUtil.i(TAG, "canGoBack");
        // Always returns false and goBack does nothing, so back presses never move through this
        // web view's history.
        return false;
    }

    @Override
    public void goBack() {
        LogUtil.i(TAG, "goBack");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (webView != null) {
            // Web view timers run only while the fragment is resumed; onPause pauses them.
            webView.xfkResumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        if (webView != null) {
            webView.xfkPauseTimers();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initListener() {
        initWebViewListener();
    }

    private void initWebViewListener() {
        webView.setXfkOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // swallow rapid repeated taps
                        if (UiUtils.isFastDoubleClick())
                            return true;
                        break;

                    case MotionEvent.ACTION_UP:
                        LogUtil.i(TAG, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.i(TAG, "ACTION_CANCEL");
                        break;
                    default:
                        break;
                }
                // Returning false for every other event lets the web view handle it as usual.
                return false;
            }
        });
    }

    @Override
    public void closeProgressBar() {
        // The fade-out animation starts and the view is then set to GONE right away.
        progressGifView.startAnimation(AnimationUtil.alphaGone());
        progressGifView.setVisibility(View.GONE);
    }

    float touchStartX = 0;
    float touchStartY = 0;
    float touchLastX = 0;
    float touchLastY = 0;
    float touchDeltaX = 0;
    float touchDeltaY = 0;

    /**
     * Each bridge method expects JSON such as {"key":...,"data":{...}}; getJSONObject("data")
     * throws JSONException if data is missing. These methods run on the JavaBridge thread, so any
     * web view or UI work is posted to the UI thread.
     */
    public class WebAppInterface extends crosswalkWebAppBridge {
        protected static final String logTag = "MyFragment";

        protected WebAppInterface(Activity aContext, X5WebView xwalkView, Handler mHandler,
                                  MyGifView animGifView) {
            super(aContext, xwalkView, mHandler, animGifView);
        }

        /**
         * 对于targetSdkVersion>=17的应用程序，Android 4.2(API level 17)
         * 或之后的系统中必须在将暴露给javascript的方法前面加上@JavascriptInterface
         */
        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            LogUtil.i(logTag, "popToSelectedController jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            LogUtil.i(logTag, "key = " + key);
            JSONObject data = jsonObject.getJSONObject("data");
            // optString returns "" when index is absent, so MainActivity then gets an empty index
            // extra.
            String indexTag = data.optString("index");
            LogUtil.i(logTag, "indexTag = " + indexTag);

            Intent mIntent = new Intent();
            mIntent.setClass(MyFragment.this.activity, MainActivity.class);
            mIntent.putExtra("index", indexTag);
            // CLEAR_TOP brings the existing MainActivity forward and finishes any activities above
            // it in the task.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MyFragment.this.startActivity(mIntent);
        }


        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            LogUtil.i(logTag, "close jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            LogUtil.i(logTag, "key = " + key);
            JSONObject data = jsonObject.getJSONObject("data");
            String isRoot = data.optString("isRoot");
            // Only isRoot "1" does nothing; a missing isRoot reads as "", so the view steps back
            // one page if it has history.
            if (!isRoot.equals("1")) {
                LogUtil.i(logTag, "返回上一个h5页面");
                // Posted to the UI thread because the web view's history may only be used there.
                MyFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xwalkView.xfkCanGoBack()) {
                            xwalkView.xfkGoBack();
                        }
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            LogUtil.i(logTag, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key");
            JSONObject data = jsonObject.getJSONObject("data");
            // Stored in the bridge's interceptUrl field as well as used below.
            interceptUrl = data.optString("url");
            String strTarget = data.optString("target");
            String title = "";
            String style = "";
            String controllerType = "";
            if (data.has("param")) {
                JSONObject param = data.getJSONObject("param");
                title = param.optString("title");
                style = param.optString("style");
                controllerType = param.optString("controllerType");
            }
            // A missing or empty style becomes "0", the default top bar style that openPage
            // forwards.
            if (FormatUtil.isEmpty(style)) {
                style = "0";
            }
            // optString never returns null, so the null test never applies. An empty target or
            // "self" loads the URL in this view through the OPENCURPAGE message; any other target,
            // such as "blank", opens a new activity.
            if (strTarget == null || strTarget.equals("") || strTarget.equals("self")) {
                MyFragment.this.messageHandler.obtainMessage(OPENCURPAGE, interceptUrl).sendToTarget();
            } else {
                MyFragment.this.openPage(interceptUrl, title, style, controllerType);
            }
        }

        @JavascriptInterface
        public void onReload(final String url) throws JSONException {
            // Posted to the UI thread because loadUrl touches the web view.
            MyFragment.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyFragment.this.loadUrl(url);
                }
            });
        }


        @JavascriptInterface
        public void showRedDot(String jsonString) throws JSONException {

            LogUtil.i(logTag, "showRedDot = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject data = jsonObject.getJSONObject("data");
            // optInt and optBoolean default to 0 and false, so {"data":{}} hides the dot at index
            // 0.
            int index = data.optInt("index");
            boolean show = data.optBoolean("show");
            setRedDotMsg(index, show);
        }

        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String jsonString) throws JSONException {
            super.flexBoxRefresh(jsonString);
            LogUtil.i(logTag, "flexBoxRefresh jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject data = jsonObject.getJSONObject("data");
            String atTheTop = data.optString("atTheTop");
            // Only the string "0" sets setWipeUp to true; any other value, or a missing atTheTop,
            // sets it to false.
            if ("0".equals(atTheTop)) {
                pullRefreshWebView.setWipeUp(true);
            } else {
                pullRefreshWebView.setWipeUp(false);
            }
        }

    }

    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity a, RelativeLayout loadingLayout, MyGifView progressGifView, LinearLayout loadFailLayout,
                               ImageView iconImageView, TextView loadFailText) {
            super(a, loadingLayout, progressGifView, loadFailLayout, iconImageView, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.i("MyFragment shouldOverrideUrlLoading", "url==" + url);
            // Arms onPageStarted to record response time once for the navigation that starts here.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = " + FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            long totalMemory = MobileUtil.getTotalMemorySize(MyFragment.this.activity);
            long availableMemory = MobileUtil.getAvailableMemory(MyFragment.this.activity);
            LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(totalMemory, false) + ",可用内存:" + MobileUtil.formatFileSize(availableMemory, false));
            // Available memory before the load; onPageCommitVisible subtracts the later figure.
            // For example, 500 MB before and 480 MB after gives 20 MB used; the result is negative
            // if memory was freed meanwhile.
            loadUsedMemory = MobileUtil.getAvailableMemory(MyFragment.this.activity);

            // A URL containing "_target=blank" opens in a new activity with style "0"; returning
            // true stops this view from loading it.
            if (url.contains("_target=blank")) {
                openPage(url, "", "0", "");
                return true;
            }
            // An https URL and any other non-blank URL both go to the base client; only an empty
            // URL or a URL equal to "about:blank" is blocked by returning true.
            if (url.contains("https")) {
                return super.shouldOverrideUrlLoading(webView, url);
            } else if (url == null || "".equals(url) || "about:blank".equals(url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The flag is cleared after the first use, so later onPageStarted calls, for example
            // from redirects, do not overwrite durationResponse.
            if (isStartResponseTime) {
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = " + FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // Times are measured from the tap in shouldOverrideUrlLoading; for example, startTime
            // 1000 and endTime 1800 give loadTime 800 ms.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(MyFragment.this.activity);
            // Debug builds also show the load time and memory use in a toast.
            if (Constants.DEBUG) {
                LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:" + loadTime + "ms\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(MyFragment.this.activity, "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            // The refresh spinner is ended here and again in onPageFinished, whichever callback
            // comes first.
            pullRefreshWebView.onRefreshComplete();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            pullRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                ((MainActivity) getActivity()).refreshAll();
                break;

            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "onHiddenChanged=" + hidden);
    }


}
