/*
 * Shows the activities page in a pull-to-refresh X5 web view under a fixed top bar, loading the
 * address built from HttpRequest.IN_OUT_CHANGE plus HttpRequest.ACT_URL. initView finds the views
 * and wires the web view client, chrome client and JavaScript bridge. initData tags the user agent
 * and loads the page, and pull-to-refresh and refreshNotify reload it. MyWebViewClient times each
 * navigation and sends _target=blank links to FirstDegWebViewActivity. WebAppInterface lets page
 * script switch tabs, go back, open addresses, toggle red dots and gate pull-to-refresh. On
 * resume, a pending pushed address from MainActivity is opened once.
 */
package cn.ellator.film.xflh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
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
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;
import cn.ellator.film.xflh.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动界面
 * 
 * 
 */
public class ActivitysFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<X5WebView> {

    private static final String TAG = "ActivitysFragment";

    /**
     * Request code for every FirstDegWebViewActivity started by openPage; onActivityResult only
     * hands it to the superclass.
     */
    private final int FIRST_REQUEST_CODE = 1;

    private TextView backBt;
    private TextView tvHeadTitle;
    private ViewGroup topBarColorBg;
    private String actUrl;
    /**
     * Built once in initData and reused by onRefresh and refreshNotify, so those must not run
     * before initData.
     */
    private StringBuffer strUrl;
    private RelativeLayout.LayoutParams xwalkParams;

    /**
     * Adds load timing and memory logging on top of the base client and routes _target=blank links
     * to a new activity.
     */
    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity activity, RelativeLayout loadingLayout, MyGifView progressView,
                LinearLayout loadFailLayout, ImageView iconImageView, TextView loadFailText) {
            super(activity, loadingLayout, progressView, loadFailLayout, iconImageView, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("ActivityFragment shouldOverrideUrlLoading", "url==" + url);

            // Each navigation restarts the clock and arms onPageStarted to record the response
            // time once.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = " + FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(ActivitysFragment.this.activity), false) + ",可用内存:"
                    + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(ActivitysFragment.this.activity), false));
            // Holds the available memory at start; onPageCommitVisible subtracts the later reading
            // from it, so a positive result means memory was used.
            loadUsedMemory = MobileUtil.getAvailableMemory(ActivitysFragment.this.activity);

            // URLs containing "https" go straight to the base client, unless they are
            // _target=blank links.
            if (url != null && url.contains("https") && !url.contains("_target=blank")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // A null or empty address, or about:blank, is consumed here, so nothing is loaded.
            if (url == null || "".equals(url)) {
                return true;
            } else if ("about:blank".equals(url)) {
                return true;
            }
            if (url.contains("_target=blank")) {
                // URLs flagged _target=blank open in FirstDegWebViewActivity with no title and top
                // bar style "0", and only there.
                openPage(url, "", "0", "");
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The flag limits the measurement to the first page start after a navigation. For
            // example, startTime 1000 and a page start at 1250 give durationResponse 250.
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
			// Continuing the example, an end at 1800 gives loadTime 800 (from the navigation) and
			// durationCloseLoad 550 (from the first response).
			loadTime = endTime - startTime;
			durationCloseLoad = endTime - startResponseTime;
			loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(ActivitysFragment.this.activity);

			if (Constants.DEBUG){
				LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:" + loadTime + "ms\n使用内存："
						+ MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(ActivitysFragment.this.activity,
                        "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
			}
			// Both this method and onPageFinished stop the pull-to-refresh spinner, so it stops
			// whichever callback fires.
			pullRefreshWebView.onRefreshComplete();
			super.onPageCommitVisible(view, url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pullRefreshWebView.onRefreshComplete();
        }

    }

    @Override
    public boolean canGoBack() {
        // The fragment never reports back history, so a back press is not taken by its web view;
        // goBack is empty for the same reason.
        return false;
    }

    @Override
    protected void openPage(String... url) {
        Intent webIntent = new Intent();
        webIntent.putExtra("url", url[0]);
        webIntent.putExtra("title", url[1]);
        webIntent.putExtra("topBarStyle", url[2]);
        webIntent.putExtra("controllerType", url[3]);
        webIntent.setClass(getActivity(), FirstDegWebViewActivity.class);
        startActivityForResult(webIntent, FIRST_REQUEST_CODE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        // The view is destroyed and the field nulled, after which loadUrl returns without doing
        // anything.
        if (webView != null) {
            webView.destroyX5WebView();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView ");
    }

    @Override
    public void goBack() {

    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        webView.xfkLoadUrl(url);
    }

    @Override
    public void onRefresh(PullToRefreshBase<X5WebView> refreshView) {
        LogUtil.i(TAG, "onRefresh");
        // Hides any failure screen from the last load before reloading the same address.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(strUrl.toString());
    }

    @Override
    public void refreshNotify() {
        super.refreshNotify();
        LogUtil.i(TAG, "refreshNotify");
        loadFailLayout.setVisibility(View.GONE);
        // Unlike a pull, this shows the full loading layout and restarts the gif before reloading.
        loadingLayout.setVisibility(View.VISIBLE);
        progressGifView.setPaused(false);
        loadUrl(strUrl.toString());
    }

    private void jumpToActDetail(String actUrl) {
        // Clearing the flag first keeps the next onResume, which runs when the detail activity
        // returns, from opening the same address again.
        MainActivity.isFirstPush = false;
        openPage(actUrl, "", "0", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (webView != null) {
            webView.xfkResumeTimers();
        }
        // Casts the host to MainActivity, so this fragment can only live in that activity.
        actUrl = ((MainActivity) activity).getActUrl();
        if (!TextUtil.isStrEmpty(actUrl) && MainActivity.isFirstPush) {
            jumpToActDetail(actUrl);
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
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

    @Override
    public void initView() {
        statusBarView = findView(R.id.fake_status_bar);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);
        pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
        pullRefreshWebView.setOnRefreshListener(this);
        xwalkParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        // Places the refresh layout below the top bar: the x144 dimension plus the status bar
        // height.
        xwalkParams.topMargin = TextUtil.getDimensionPx(R.dimen.x144) + StatusBarUtil.getStatusBarHeight(getActivity());

        topBarColorBg = findView(R.id.top_bar_color_fl);
        topBarColorBg.setBackgroundResource(R.color.top_bar_layout_bg);
        backBt = findView(R.id.back_bt);
        backBt.setVisibility(View.GONE);
        tvHeadTitle = findView(R.id.header_title);

        // The web view must be taken from the pull-to-refresh wrapper, and the loading and failure
        // views found, before initWebView passes them to the client and bridge.
        webView = pullRefreshWebView.getRefreshableView();
        loadingLayout = findView(R.id.load_bg);
        progressGifView = findView(R.id.progressbar);
        progressGifView.setMovieResource(R.drawable.bg_progress_bar);
        loadFailLayout = findView(R.id.load_fail_layout);
        iconImageView = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        contentLayout = findView(R.id.ll_common_header);
        adjustHeightToStatusBar(statusBarView);

        initWebView();
    }

    @Override
    public void initData() {
        tvHeadTitle.setText(TextUtil.getString(R.string.find));
        String userAgent = webView.getXfkUserAgent();
        // Appends the tag only once, so "...Safari/537.36" becomes "...Safari/537.36 AppVersion/"
        // plus versionName, and a later initData leaves it unchanged.
        if (!userAgent.contains("AppVersion")) {
            userAgent = userAgent + " " + "AppVersion/" + versionName;
            webView.setXfkUserAgent(userAgent);
        }
        strUrl = new StringBuffer();
        strUrl.append(HttpRequest.IN_OUT_CHANGE).append(HttpRequest.ACT_URL);
        loadUrl(strUrl.toString());
        LogUtil.i(TAG, "utl:" + strUrl.toString());
    }

    @Override
    public void initListener() {
        initWebViewListener();
    }

    private void initWebViewListener() {
        webView.setXfkOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.i(TAG, "ACTION_DOWN");
                    // A touch-down that UiUtils flags as a fast double click is consumed, so the
                    // web view never sees it. All other events return false and reach the page as
                    // usual.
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
        // Fades the gif out, then removes it from layout.
        progressGifView.startAnimation(AnimationUtil.alphaGone());
        progressGifView.setVisibility(View.GONE);
    }

    
    
    /**
     * Methods called by page script through the "appBridge" object; each takes a JSON string whose
     * "data" object holds the arguments, and a missing "data" throws JSONException.
     */
    public class WebAppInterface extends crosswalkWebAppBridge {
        protected static final String LOG_TAG = "ActivityFragment";

        protected WebAppInterface(Activity activity, X5WebView xWalkView, Handler msgHandler, MyGifView progressView) {
            super(activity, xWalkView, msgHandler, progressView);
        }

        /**
         * 跳转到某个底部导航对应页面
         */
        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            LogUtil.i(LOG_TAG, "popToSelectedController jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            LogUtil.i(LOG_TAG, "key = " + jsonObject.optString("key"));
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String indexTag = dataObject.optString("index");
            LogUtil.i(LOG_TAG, "indexTag = " + indexTag);

            // CLEAR_TOP finishes the screens above an existing MainActivity and delivers the index
            // string to it.
            Intent intent = new Intent();
            intent.setClass(ActivitysFragment.this.activity, MainActivity.class);
            intent.putExtra("index", indexTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除MainActivity之上的界面
            ActivitysFragment.this.startActivity(intent);
        }

        /**
         * 关闭当前窗口
         */
        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            LogUtil.i(LOG_TAG, "close jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            LogUtil.i(LOG_TAG, "key = " + jsonObject.optString("key"));
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String isRoot = dataObject.optString("isRoot"); // 关闭当前页
                                                            // 0=否，1=是
            if (!isRoot.equals("1")) {
                LogUtil.i(LOG_TAG, "返回上一个h5页面");
                ActivitysFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xwalkView.xfkCanGoBack()) {
                            xwalkView.xfkGoBack();
                        }
                    }
                });
            }
        }

        /***
         * 打开新的窗口地址 { "data" : { "url" : "targeturl", // new url
         * "target": "self/blank", // blank: open new; self : open in this
         * window "param": { "title": "titlestring", // OPTIONAL setting
         * navigation‘s title "style": 0, // 0- transparent or opaque, OPTIONAL
         * "controllerType": 0 // 0 default 1-order controller } }
         */
        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            LogUtil.i(LOG_TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);

            jsonObject.optString("key");

            JSONObject dataObject = jsonObject.getJSONObject("data");
            interceptUrl = dataObject.optString("url");

            String target = dataObject.optString("target");
            String title = "";
            String topBarStyle = "";
            String controllerType = "";
            // param is optional; without it, title, style and controller type stay empty strings.
            if (dataObject.has("param")) {
                JSONObject paramObject = dataObject.getJSONObject("param");
                title = paramObject.optString("title");
                topBarStyle = paramObject.optString("style");
                controllerType = paramObject.optString("controllerType");
            }

            // An empty target or "self" posts OPENCURPAGE to the fragment's handler so the address
            // loads in this web view; any other target, such as "blank", opens
            // FirstDegWebViewActivity.
            if (target != null && !target.equals("") && !target.equals("self")) {// 打开新窗口
                ActivitysFragment.this.openPage(interceptUrl, title, topBarStyle, controllerType);
            } else {// self 则打开本页面
                LogUtil.i(LOG_TAG, "本页面打开" + interceptUrl);

                ActivitysFragment.this.messageHandler.obtainMessage(OPENCURPAGE, interceptUrl).sendToTarget();
            }
        }

        
        @JavascriptInterface
		public void showRedDot(String jsonString) throws JSONException{
        	LogUtil.i(LOG_TAG, "showRedDot = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Missing fields default to index 0 and false, so a bare call hides the dot at index
            // 0.
            int index = dataObject.optInt("index");
            boolean isShow = dataObject.optBoolean("show");
            setRedDotMsg(index, isShow);
        }
        
        /**
    	 *  告诉外面什么时候可以下拉刷新
    	 * @param jsonString
    	 * @throws JSONException
    	 */
    	@Override
    	@JavascriptInterface
    	public void flexBoxRefresh(String jsonString) throws JSONException {
    		super.flexBoxRefresh(jsonString);
    		LogUtil.i(LOG_TAG, "flexBoxRefresh jsonString = " + jsonString);
    		JSONObject jsonObject = new JSONObject(jsonString);
    		JSONObject dataObject = jsonObject.getJSONObject("data");
    		String atTheTop = dataObject.optString("atTheTop");
    		// Only "0" blocks the pull; any other value, including a missing one, turns it back
    		// on.
    		if("0".equals(atTheTop)){  // 非顶部，拦截下拉刷新
    			pullRefreshWebView.setWipeUp(true);
    		}else{
    			pullRefreshWebView.setWipeUp(false);
    		}
    	}

    }

    public void initWebView() {
        webView.setXfkWebViewClient(new MyWebViewClient(getActivity(), loadingLayout, progressGifView, loadFailLayout,
                iconImageView, loadFailText));
        webView.setXfkWebChromeClient(new BaseX5WebChromeClient());
        webAppBridge = new WebAppInterface(getActivity(), webView, messageHandler, progressGifView);
        // Page script reaches the bridge under the name "appBridge"; the bridge is built with the
        // same handler that openUrl posts to.
        webView.xfkAddJavascriptInterface(webAppBridge, "appBridge");
    }

    private void setRedDotMsg(int index, boolean isShow) {
		MainActivity main = (MainActivity) activity;
		main.runOnUiThread(() -> main.showRed(index, isShow)); // off the page's JavaBridge thread
	}

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reload_btn) {
            ((MainActivity) getActivity()).refreshAll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "onHiddenChanged=" + hidden);
        // Re-fits the fake status bar each time the fragment is shown again.
        if (!hidden) {
            adjustHeightToStatusBar(statusBarView);// 适配StatusBar
        }
    }
}
