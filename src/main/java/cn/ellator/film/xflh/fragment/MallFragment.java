/*
 * Hosts the mall tab: a pull-to-refresh X5 web view that loads the mall address built in initData,
 * shown under a header whose top margin leaves room for the status bar. initView must run before
 * initData and initListener, because it assigns the web view they use and wires in a page client
 * and a JavaScript bridge registered as appBridge. The page client times intercepted navigations
 * and sends links marked _target=blank to FirstDegWebViewActivity. The bridge lets page scripts
 * switch tabs, go back, open pages, toggle tab red dots and control pull-down. Pull-down and
 * refreshNotify both reload the saved mall address, and onDestroy releases the web view.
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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MallFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<X5WebView> {
    private static final String TAG = "MallFragment";
    /**
     * Layout params of the refresh layout, changed in place by initView to set its top margin.
     */
    private RelativeLayout.LayoutParams xwalkParams;

    /**
     * Request code used by openPage when it starts FirstDegWebViewActivity for a result.
     */
    private final int FIRST_REQUEST_CODE = 1;
    /**
     * Full mall address, built once in initData and reloaded by onRefresh and refreshNotify, so a
     * refresh always returns to the mall root rather than the current page.
     */
    private StringBuffer strUrl;
    /**
     * Load metrics: startTime is set when navigation is intercepted, endTime when the page
     * commits, and loadTime is their difference; loadUsedMemory first holds available memory, then
     * the drop in it.
     */
    private long startTime, endTime, loadTime, loadUsedMemory;
    private ViewGroup topBarColorBg;

    private TextView backBt;
    private TextView tvHeadTitle;

    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

    @Override
    public void initView() {
        statusBarView = findView(R.id.fake_status_bar);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        // Passing null gives the refresh layout no color scheme resources.
        swipeRefreshLayout.setColorSchemeResources(null);
        pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);// 获取到下拉刷新控件
        pullRefreshWebView.setOnRefreshListener(this);// 设置下拉刷新监听器
        xwalkParams = (RelativeLayout.LayoutParams) swipeRefreshLayout
                .getLayoutParams();
        // Top margin is the x144 header dimension in pixels plus the status bar height, so the web
        // content starts below both the fake status bar and the header.
        xwalkParams.topMargin = TextUtil
                .getDimensionPx(R.dimen.x144)
                + StatusBarUtil.getStatusBarHeight(getActivity());
        topBarColorBg = findView(R.id.top_bar_color_fl);
        topBarColorBg.setBackgroundResource(R.color.top_bar_layout_bg);
        backBt = findView(R.id.back_bt);
        backBt.setVisibility(View.GONE);
        tvHeadTitle = findView(R.id.header_title);

        // The X5 web view inside the pull-to-refresh wrapper; the loading, failure and bridge
        // setup below all act on it.
        webView = pullRefreshWebView.getRefreshableView();// 获取到加载网页视图
        //	添加gif加载动画
        loadingLayout = findView(R.id.load_bg);
        progressGifView = findView(R.id.progressbar);
        progressGifView.setMovieResource(R.drawable.bg_progress_bar);

        //	加载失败处理（重新加载逻辑）
        loadFailLayout = findView(R.id.load_fail_layout);
        iconImageView = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        // The reload button is handled in onClick, which refreshes every tab through MainActivity.
        reloadButton.setOnClickListener(this);
        contentLayout = findView(R.id.ll_common_header);
        adjustHeightToStatusBar(statusBarView);
        // Must run after webView and the loading and failure views are assigned above, because the
        // page client and the bridge receive them.
        initWebView();
    }

    @Override
    public void initData() {
        tvHeadTitle.setText(TextUtil.getString(R.string.mall));
        String userAgent = webView.getXfkUserAgent();
        // Appends the app version to the user agent only once, so calling initData again does not
        // stack a second AppVersion/ suffix.
        if (!userAgent.contains("AppVersion")) {
            userAgent += " AppVersion/" + versionName;
            webView.setXfkUserAgent(userAgent);
        }
        strUrl = new StringBuffer();
        // The mall address is the IN_OUT_CHANGE prefix followed by MALL_URL.
        strUrl.append(HttpRequest.IN_OUT_CHANGE);
        strUrl.append(HttpRequest.MALL_URL);
        loadUrl(strUrl.toString());
        LogUtil.i(TAG, "X5内核加载成功？" + webView.getXfkX5WebViewExtension());
        LogUtil.i(TAG, "utl:" + strUrl.toString());
    }

    public void initWebView() {
        // 加载效果
        webView.setXfkWebViewClient(new MyWebViewClient(getActivity(),
                loadingLayout, progressGifView, loadFailLayout,
                iconImageView, loadFailText));
        webView.setXfkWebChromeClient(new BaseX5WebChromeClient());
        webAppBridge = new WebAppInterface(getActivity(), webView, messageHandler,progressGifView);
        // Page scripts reach the bridge methods below through the JavaScript name appBridge.
        webView.xfkAddJavascriptInterface(webAppBridge, "appBridge");
    }

    /**
     * Page client that adds timing, memory logging and pull-to-refresh completion on top of the
     * base loading and failure handling.
     */
    public class MyWebViewClient extends BaseX5WebViewClient {
        public MyWebViewClient(Activity activity, RelativeLayout loadingLayout,
                               MyGifView progressGifView, LinearLayout loadFailLayout,
                               ImageView iconImageView, TextView loadFailText) {
            super(activity, loadingLayout, progressGifView, loadFailLayout, iconImageView, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG + " shouldOverrideUrlLoading", "url==" + url);
            // Arms the one-shot response timing in onPageStarted and records the navigation start
            // time and available memory.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = " + FormatUtil.formatTime(startTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(MallFragment.this.activity), false)
                    + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(MallFragment.this.activity), false));
            loadUsedMemory = MobileUtil.getAvailableMemory(MallFragment.this.activity);
            if (url != null && url.contains("https") && !url.contains("_target=blank")) {
                LogUtil.i("shouldOverrideUrlLoading", "return https:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
            if (url != null && !"".equals(url)) {
                // about:blank is consumed so the view does not navigate to it.
                if ("about:blank".equals(url)) {
                    return true;
                }
                if (url.contains("_target=blank")) {  //目标跳转
                    // Opens the link in FirstDegWebViewActivity with an empty title, top bar style
                    // 0 and an empty controller type, and keeps this view on its current page.
                    openPage(url, "", "0", "");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            // A null or empty URL is consumed without loading.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the response time only for the first page start after an intercepted
            // navigation. Example: start 1000 ms, page start 1200 ms gives durationResponse 200 ms.
            if (isStartResponseTime) {
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = " + FormatUtil.formatTime(endTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            // Example: start at 1000 ms and commit at 1500 ms give loadTime 500 ms; if
            // onPageStarted ran at 1200 ms, durationCloseLoad is 300 ms.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            // Available memory before minus available memory now; 500 MB before and 480 MB now
            // give 20 MB used, and a negative value means memory was freed.
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(MallFragment.this.activity);
            if (Constants.DEBUG) {
                LogUtil.i(TAG, "onPageCommitVisible,耗时:" + loadTime + "ms\n" +
                        "使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(MallFragment.this.activity,"耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            // Ends the pull-down animation once content is visible; onPageFinished ends it again
            // in case this callback does not fire.
            pullRefreshWebView.onRefreshComplete();//下拉完成
            super.onPageCommitVisible(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            pullRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    protected void openPage(String... parms) {
        Intent intent = new Intent();
        String url = parms[0];
        intent.putExtra("url", parms[0]);
        intent.putExtra("title", parms[1]);
        intent.putExtra("topBarStyle", parms[2]);
        intent.putExtra("controllerType", parms[3]);
        intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        startActivityForResult(intent, FIRST_REQUEST_CODE);
        LogUtil.i(TAG, "startActivityForResult FIRST_REQUEST_CODE = " + FIRST_REQUEST_CODE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (webView != null) {
            // Resumes the web view's timers, which onPause suspends while the tab is not in the
            // foreground.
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
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.i(TAG, "onViewStateRestored ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "onHiddenChanged=" + hidden);
        if (!hidden) {
            // Re-applies the status bar height when the tab becomes visible again.
            adjustHeightToStatusBar(statusBarView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i(TAG, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        if (webView != null) {
            // Destroying and nulling the view makes later loadUrl calls return without doing
            // anything.
            webView.destroyX5WebView();
            webView = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        webView.xfkLoadUrl(url);
    }

    @Override
    public void onRefresh(PullToRefreshBase<X5WebView> pullToRefreshBase) {
        LogUtil.i(TAG, "onRefresh");
        // Hides a previous failure screen before reloading the mall root address.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(strUrl.toString());
    }

    @Override
    public void refreshNotify() {
        super.refreshNotify();
        LogUtil.i(TAG, "refreshNotify");
        loadFailLayout.setVisibility(View.GONE);
        // Unlike a pull-down, this also shows the loading layout and restarts the progress
        // animation.
        loadingLayout.setVisibility(View.VISIBLE);
        progressGifView.setPaused(false);
        loadUrl(strUrl.toString());
    }

    @Override
    public boolean canGoBack() {
        LogUtil.i(TAG, "canGoBack");
        // Reports false whatever the page history holds; back navigation inside pages goes through
        // the bridge's close method.
        return false;
    }

    @Override
    public void goBack() {
        LogUtil.i(TAG, "goBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initListener() {
        initWebViewListener();
    }

    /**
     * WebView内的触摸事件
     */
    private void initWebViewListener() {
        // Touch events not consumed here reach the web view, since only a fast repeated
        // ACTION_DOWN returns true.
        webView.setXfkOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // A second press that arrives too soon is swallowed, which stops repeated
                        // taps from triggering page actions twice.
                        if (UiUtils.isFastDoubleClick()) {
                            return true;
                        }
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
                return false;
            }
        });
    }

    @Override
    public void closeProgressBar() {
        // Starts the fade-out animation, then sets the view to GONE.
        progressGifView.startAnimation(AnimationUtil.alphaGone());
        progressGifView.setVisibility(View.GONE);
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

    /**
     * Methods called by page scripts, each taking a JSON string shaped as {"key":...,
     * "data":{...}}; a missing data object raises JSONException from getJSONObject.
     */
    public class WebAppInterface extends crosswalkWebAppBridge {
        protected final String logTag = TAG + " WebAppInterface";
        protected WebAppInterface(Activity activity, X5WebView xWalkView,
                                  Handler messageHandler, MyGifView progressGifView) {
            super(activity, xWalkView, messageHandler, progressGifView);
        }

        /**
         * 选择控制条
         */
        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            LogUtil.i(logTag, "popToSelectedController jsonString = " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            String key = json.optString("key");
            LogUtil.i(logTag, "key = " + key);
            JSONObject data = json.getJSONObject("data");
            // optString yields an empty string when index is absent, and that empty string is
            // still passed to MainActivity.
            String indexTag = data.optString("index");
            LogUtil.i(logTag, "indexTag = " + indexTag);
            Intent intent = new Intent();
            intent.setClass(MallFragment.this.getActivity(), MainActivity.class);
            intent.putExtra("index", indexTag);
            // CLEAR_TOP brings the existing MainActivity forward and closes activities above it,
            // delivering the chosen index.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MallFragment.this.startActivity(intent);
        }

        /**
         * 非根页面时返回上一个h5页面
         */
        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            LogUtil.i(logTag, "close jsonString = " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            String key = json.optString("key");
            LogUtil.i(logTag, "key = " + key);
            JSONObject data = json.getJSONObject("data");
            String isRoot = data.optString("isRoot");
            // Any isRoot other than "1", including a missing one read as an empty string, triggers
            // a back step; a root page does nothing.
            if (!isRoot.equals("1")) { // 返回上一个h5页面
                LogUtil.i(logTag, "返回上一个h5页面");
                // The bridge is called off the UI thread, so the history check and back step run
                // on the UI thread.
                MallFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xwalkView.xfkCanGoBack()) {
                            xwalkView.xfkGoBack();
                        }
                    }
                });
            }
        }

        /**
         * 打开一个H5页面
         */
        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            LogUtil.i(logTag, "jsonString = " + jsonString);
            String target = "";
            String title = "";
            String topBarStyle = "";
            String controllerType = "";
            JSONObject json = new JSONObject(jsonString);
            String key = json.optString("key");
            JSONObject data = json.getJSONObject("data");
            interceptUrl = data.optString("url");
            target = data.optString("target");
            if (data.has("param")) {
                JSONObject dataParam = data.getJSONObject("param");
                title = dataParam.optString("title");
                topBarStyle = dataParam.optString("style");
                controllerType = dataParam.optString("controllerType");
            }
            // The top bar style defaults to 0 when param or style is missing.
            if (FormatUtil.isEmpty(topBarStyle)) {
                topBarStyle = "0";
            }
            // A non-empty target other than self opens a new activity; an empty or self target
            // loads the URL in this view.
            if (target != null && !target.equals("") && !target.equals("self")) {
                String cityNo = ShareUtil.getString(XfkApplicationLike.getContext(),"setlectedCityNo",Constants.defaultAreaNo);
                // The area number is appended only when the URL already has a query, e.g. /p?a=1
                // becomes /p?a=1&areaNo= plus the stored city number.
                if (interceptUrl.contains("?")){
                    interceptUrl += "&areaNo="+cityNo;
                }
                MallFragment.this.openPage(interceptUrl, title, topBarStyle,controllerType);
            } else {
                LogUtil.i(logTag, "本页面打开" + interceptUrl);
                // Hands the URL to messageHandler as an OPENCURPAGE message, so it is loaded
                // outside the bridge thread.
                MallFragment.this.messageHandler.obtainMessage(OPENCURPAGE, interceptUrl).sendToTarget();
            }
        }

        /**
         * 设置底部导航栏item角标显示
         */
        @JavascriptInterface
        public void showRedDot(String jsonString) throws JSONException {
            LogUtil.i(logTag, "showRedDot = " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.getJSONObject("data");
            // Missing fields fall back to index 0 and show false.
            int index = data.optInt("index");
            boolean isShow = data.optBoolean("show");
            setRedDotMsg(index, isShow);
        }

        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String jsonString) throws JSONException {
            // Runs the base handling first, then sets pull-down from atTheTop: "0" calls
            // setWipeUp(true), any other value, including a missing one, calls setWipeUp(false).
            super.flexBoxRefresh(jsonString);
            LogUtil.i(logTag, "flexBoxRefresh jsonString = " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.getJSONObject("data");
            String atTheTop = data.optString("atTheTop");
            if ("0".equals(atTheTop)) {// 未在H5顶部
                pullRefreshWebView.setWipeUp(true);
            } else {
                pullRefreshWebView.setWipeUp(false);
            }
        }
    }

    /**
     * 设置底部导航栏item角标显示通知
     */
    private void setRedDotMsg(int index, boolean isShowRedDot) {
        // Requires the host activity to be MainActivity, otherwise this throws ClassCastException.
        // The page calls on its JavaBridge thread; the tab views change on the UI thread.
        MainActivity fragment = (MainActivity) activity;
        fragment.runOnUiThread(() -> fragment.showRed(index, isShowRedDot));
    }

}
