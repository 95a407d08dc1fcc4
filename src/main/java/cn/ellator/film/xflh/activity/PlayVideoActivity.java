/*
 * Shows a web page for video playback in an X5 web view, taking the url, title and topBarStyle
 * from the launching Intent and letting page scripts call native code through an object registered
 * as "appBridge". initView finds the views, then initTopBar parses the Intent, initWebView wires
 * the clients and bridge, and a connectivity receiver is registered; initData later loads the url.
 * Page scripts can open links here or in a new activity, ask for the network status, and show the
 * top bar for a while; showTitle and hideTitle share the isShow flag and hideHandler. Lifecycle
 * methods pause and resume web timers, tell the page to stop video on pause, and release the
 * receiver, the pending hide task and the web view on destroy.
 */
package cn.ellator.film.xflh.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;
import cn.ellator.film.xflh.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @description webView播放
 */
public class PlayVideoActivity extends MFBaseActivity implements View.OnClickListener {
    /**
     * Request code handed both to the bridge and to startActivityForResult in openNewPage;
     * onActivityResult only logs it.
     */
    private static final int SECOND_REQUEST_CODE = 2;
    private static final String TAG = "PlayVideoActivity";
    private X5WebView xwalkView;
    private crosswalkWebAppBridge appBridge;
    private RelativeLayout loading_layout;
    private MyGifView progressBar;

    //=========================异常网络变化广播相关=========================
    private ConnectionChangeReceiver myReceiver;
    /**
     * Status reported to the page: -1 until the first broadcast, then the value from
     * MobileUtil.getNetworkType, or 2 when it went from 0 to 1 and 3 when it went from 1 to 0. The
     * receiver writes it and networkStatusChanged reads it.
     */
    public int netWorkChangeStatu = -1;

    private Intent intent;
    private String url;
    /**
     * Rebuilt from scratch on every clickBack, so nothing from an earlier back press carries over.
     */
    private JSONObject data, params;
    private float downY, upY, moveY, myScrollY;
    private boolean isNotbackpressed = false;
    private long startTime;
    private long endTime;
    private long loadTime;
    private long loadUsedMemory;
    private XWalkViewSwipeRefreshLayout mRefreshLayout;
    private RelativeLayout.LayoutParams xwalkParams;
    private ImageView mImageView;
    private String flag;
    private VideoOrientationListener orientationListener;
    /**
     * Reused on every pause; its "flag" key is overwritten with false before being sent to the
     * page.
     */
    private JSONObject playController = new JSONObject();


    @Override
    public int getLayoutResID() {
        // Besides returning the layout id, dims the system bars by setting
        // SYSTEM_UI_FLAG_LOW_PROFILE on the window attributes.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(lp);
        return R.layout.common_fragment_activity_page;
    }

    @Override
    public void initView() {
        setSwipeBackEnable(false);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //压入栈
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        pullRefreshView = findView(R.id.pull_refresh_xwalkview);
        xwalkView = pullRefreshView.getRefreshableView();
        loadBgLayout = findView(R.id.load_bg);
        progressBar = findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);
        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailImage = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        loading_layout = findViewById(R.id.loading_layout);
        // The loading GIF is forced visible so progress shows from the first frame.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Order matters: initTopBar fills url and the title fields from the Intent, initWebView
        // needs the web view found above, and the receiver comes last so its callbacks find the
        // web view ready.
        initTopBar();
        initWebView();
        registerReceiver();
    }

    public void initTopBar() {
        topBarLayout = findView(R.id.ll_common_header);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
        // The bar height is fixed at 50dp, converted to pixels for this screen.
        params.height = MobileUtil.dip2px(this, 50.0f);
        topBarLayout.setLayoutParams(params);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        topBarDivideLine.setVisibility(View.GONE);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);
        topBarColorLayout = findView(R.id.top_bar_color_fl);
        // Translucent black strip (alpha 0.4) so the bar sits over the video without hiding it.
        topBarColorLayout.setBackgroundColor(getResources().getColor(R.color.black));
        topBarColorLayout.setAlpha(0.4f);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        rightButton = findView(R.id.right_bt);
        rightButton.setOnClickListener(this);
        headerTitle = findView(R.id.header_title);
        headerTitle.setTextColor(Color.WHITE);
        params = (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
        // A subject of 0 removes a rule, so the title drops its bottom and center anchoring and is
        // pinned top-left with a 13dp top and 50dp left margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = MobileUtil.dip2px(PlayVideoActivity.this, 13.0f);
        params.leftMargin = MobileUtil.dip2px(PlayVideoActivity.this, 50.0f);
        headerTitle.setLayoutParams(params);

        //===========获取并解析传入的数据==========
        intent = getIntent();
        flag = intent.getStringExtra("flag");
        url = intent.getStringExtra("url");
        // A missing url becomes empty so the contains checks and loads below do not hit null.
        if (url == null) {
            url = "";
        }
        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");

        // May overwrite middleTitle and topBarStyle from the url query before they are split
        // below.
        redirectUrlProcess();

        LogUtil.i(TAG, "middleTitle:" + middleTitle);
        LogUtil.i(TAG, "topBarStyle:" + topBarStyle);

        if (FormatUtil.isEmpty(middleTitle)) {
            middleTitle = "";
        } else {
            // Splits at the first underscore: "Movie_detail" gives middleTitle "Movie" and
            // pagePath "detail". Without an underscore pagePath keeps whatever value it already
            // had.
            if (middleTitle.contains("_")) {
                pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
                middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
            }
        }

        LogUtil.i(TAG, "pagePath:" + pagePath);

        String[] appointPagePathArray = getResources().getStringArray(R.array.appoinPagePath);

        // Sets isAppointPage when pagePath equals any entry of the resource array; it is never
        // reset to false here.
        for (String oneAppointPath : appointPagePathArray) {
            if (pagePath.equals(oneAppointPath)) {
                isAppointPage = true;
            }
        }

        // An empty style falls back to "0"; "1_x" becomes topBarStyle "1" with topBarStyleExtra
        // "x".
        if (FormatUtil.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else {
            if (topBarStyle.contains("_")) {
                topBarStyleExtra = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
                topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
            }
        }
    }

    /**
     * Created while the activity is constructed, so hideTitleTask runs on that same thread's
     * looper.
     */
    Handler hideHandler = new Handler();
    /**
     * Whether the top bar is currently shown; it starts shown.
     */
    private boolean isShow = true;

    Runnable hideTitleTask = new Runnable() {
        @Override
        public void run() {
            hideTitle();
        }
    };

    /**
     * 显示上方title，timing 后 隐藏
     *
     * @param timing
     */
    private void showTitle(int timing) {
        // timing is in milliseconds. If the bar is already shown, a nonzero timing restarts the
        // hide countdown, e.g. 3000 hides it three seconds from now. If it is hidden, it slides
        // down and a nonzero timing schedules the hide. A timing of 0 schedules no hide.
        if (isShow && timing != 0) {
            hideHandler.removeCallbacks(hideTitleTask);
            hideHandler.postDelayed(hideTitleTask, timing);
        } else if (!isShow) {
            Animation showAnimation = AnimationUtil.createDownTranslateAnimation();
            topBarLayout.startAnimation(showAnimation);
            if (timing != 0) {
                hideHandler.postDelayed(hideTitleTask, timing);
            }
        }
        isShow = true;
    }

    private void hideTitle() {
        // Animates only when the bar is shown, so repeated calls do not replay the slide-up; the
        // flag always ends false.
        if (isShow) {
            Animation hiddenAnimation = AnimationUtil.createUpTranslateAnimation();
            topBarLayout.startAnimation(hiddenAnimation);
        }
        isShow = false;
    }

    public void redirectUrlProcess() {
        // Runs only when the url contains both "title" and "style". For a decoded
        // "...&title=Abc&style=2", tempSearch is "title=Abc&style=2", end is 9, so middleTitle is
        // "Abc", and the text after the last "=" gives topBarStyle "2". Without "&title", indexOf
        // returns -1 and the whole decoded url is searched.
        if (url.contains("title") && url.contains("style")) {
            try {
                String tempUrl = URLDecoder.decode(url, "UTF-8");
                String tempSearch = tempUrl.substring(tempUrl.indexOf("&title") + 1);
                int end = tempSearch.indexOf("&");
                middleTitle = tempSearch.substring(tempSearch.indexOf("=") + 1, end < 0 ? tempSearch.length() : end);
                topBarStyle = tempSearch.substring(tempSearch.lastIndexOf("=") + 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void initWebView() {
        // The client gets the shared loading and failure views so it can switch between them as
        // the page loads.
        xwalkView.setXfkWebViewClient(new MyWebViewClient(PlayVideoActivity.this, loadBgLayout, progressBar, loadFailLayout, loadFailImage, loadFailText));
        xwalkView.setXfkWebChromeClient(new BaseX5WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //设置标题
                LogUtil.i(TAG, "onReceivedTitle" + title);
                // Only a non-empty page title replaces the header text.
                if (!TextUtil.isStrEmpty(title)) {
                    headerTitle.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        // The bridge shares messageHandler, which openUrl uses to load same-page links through
        // CURRENTPAGE messages.
        appBridge = new WebAppInterface(this, xwalkView, messageHandler, progressBar, SECOND_REQUEST_CODE);
        // Exposed to scripts as "appBridge", the same name the fallback in clickBack's script
        // calls.
        xwalkView.xfkAddJavascriptInterface(appBridge, "appBridge");
    }

    @Override
    public void initListener() {
        initWebViewListener();
    }

    @Override
    public void initData() {
        String userAgent = xwalkView.getXfkUserAgent();
        // The token " AppVersion/<appVersion>" is appended only if absent, so it is never added
        // twice.
        if (!userAgent.contains("AppVersion")) {
            userAgent = userAgent + " AppVersion/" + appVersion;
            xwalkView.setXfkUserAgent(userAgent);
        }
        LogUtil.i(TAG, "userAgent：" + xwalkView.getXfkUserAgent());
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        // The url from the Intent, possibly empty, is loaded as is.
        loadUrl(sb.toString());
        LogUtil.i(TAG, "url：" + sb.toString());
        LogUtil.i(TAG, "X5内核加载成功？" + xwalkView.getXfkX5WebViewExtension());
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "onBackPressed ");
        // The back key takes the same path as the header back button.
        clickBack();
    }

    public void openNewPage(String... args) {
        Intent intent = new Intent();
        // args must hold url, title and topBarStyle in that order; fewer than three throws
        // ArrayIndexOutOfBoundsException.
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        intent.setClass(PlayVideoActivity.this, SeventhDegWebViewActivity.class);
        // 启动本APP新开的一个Activity
        startActivityForResult(intent, SECOND_REQUEST_CODE);
    }

    @Override
    public void loadUrl(String url) {
        // xwalkView is null after onDestroy, so later loads, including script injections, do
        // nothing.
        if (xwalkView != null) {
            xwalkView.xfkLoadUrl(url);
        }
    }

    @Override
    protected void xWalkViewGoBack() {
        // Back finishes the whole activity through AppManager rather than stepping back through
        // web history.
        AppManager.getAppManager().finishActivity(PlayVideoActivity.this);
    }

    @Override
    public void closeProgressBar() {
        // The fade starts, but the view is set GONE at once.
        progressBar.startAnimation(AnimationUtil.alphaGone());
        progressBar.setVisibility(View.GONE);
    }

    public void clickBack() {
        //告诉WebView退出APP
        params = new JSONObject();
        data = new JSONObject();
        try {
            data.put("from", "app");
            data.put("isRoot", "0");
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "params-->" + params.toString());
        loadUrl("javascript:try{webBridge.onBackPressed()}" + "catch(e){appBridge.close('" + params + "')}");
        xWalkViewGoBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
            case R.id.left_back_layout:
                clickBack();
                break;
            case R.id.right_bt:
                loadUrl(JsFunctionsUtil.clickRightEnsure());
                break;
            case R.id.reload_btn:
                // Reload shows the load background again, restarts the GIF and reloads the
                // original url.
                loadBgLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                loadUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * Native methods callable from page scripts. Their calls run off the UI thread, so UI work is
     * posted through runOnUiThread or messageHandler.
     */
    private class WebAppInterface extends crosswalkWebAppBridge {
        /** Instantiate the interface and set the context */
        protected WebAppInterface(Activity c, X5WebView xwalkView, Handler mHandler, MyGifView progressBar, int requestCode) {
            super(c, xwalkView, mHandler, progressBar, requestCode);
        }

        @Override
        @JavascriptInterface
        public void openUrl(final String jsonString) throws JSONException {
            LogUtil.i(TAG, "openUrl jsonString = " + jsonString);

            // Expects {"key":..,"data":{"url":..,"target":..,"param":{"title":..,"style":..}}}; a
            // missing "data" object throws JSONException back to the caller. "param" is optional.
            JSONObject jsonObject = new JSONObject(jsonString);
            final String key = jsonObject.optString("key");
            jsonObject = jsonObject.getJSONObject("data");
            interceptUrl = jsonObject.optString("url");
            String target = jsonObject.optString("target");
            String title = "";//title
            String topBarStyle = "";//topbarStyle
            if (jsonObject.has("param")) {
                jsonObject = jsonObject.getJSONObject("param");
                title = jsonObject.optString("title");
                topBarStyle = jsonObject.optString("style");
            }

            // An empty target or "self" loads the url in this page; any other target opens it in a
            // new activity.
            if (target != null && !"".equals(target) && !target.equals("self")) {
                openNewPage(interceptUrl, title, topBarStyle);
            } else {
                LogUtil.i(TAG, "本页面打开" + interceptUrl);
                PlayVideoActivity.this.messageHandler.obtainMessage(CURRENTPAGE, interceptUrl).sendToTarget();
            }
        }

        /**
         * JS调用：网络状态改变
         */
        @JavascriptInterface
        public void networkStatusChanged(final String jsonString) throws JSONException {
            LogUtil.i(TAG, "networkStatusChanged jsonString:" + jsonString);

            // Replies through appCallback(key, ...) with
            // {"code":"0","msg":"success","data":{"netStatus":n}}, where n is the receiver's
            // latest status.
            JSONObject jsonObject = new JSONObject(jsonString);
            final String key = jsonObject.optString("key");
            JSONObject jsonData = new JSONObject();
            JSONObject netStatusData = new JSONObject();
            netStatusData.put("netStatus", PlayVideoActivity.this.netWorkChangeStatu);
            jsonData.put("code", "0");
            jsonData.put("msg", "success");
            jsonData.put("data", netStatusData);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, JsFunctionsUtil.appCallback(key, jsonData));
                    WebAppInterface.this.xwalkView.xfkLoadUrl(JsFunctionsUtil.appCallback(key, jsonData));
                }
            });
        }

        @JavascriptInterface
        public void videoPlayTitleShow(final String jsonString) throws JSONException {
            LogUtil.i(TAG, "videoPlayTitleShow jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("data");
            // timing defaults to 0 when absent, which shows the bar with no automatic hide.
            int timing = jsonObject.optInt("timing");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTitle(timing);
                }
            });
        }
    }

    /**
     * Adds debug-only load timing and memory logging, and ends the pull-to-refresh spinner when a
     * page becomes visible or finishes.
     */
    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity context, RelativeLayout loadBgLayout, MyGifView progressBar, LinearLayout loadFailLayout, ImageView loadFailImage, TextView loadFailText) {
            super(context, loadBgLayout, progressBar, loadFailLayout, loadFailImage, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs the activity's url, not the url being navigated to.
            LogUtil.i(TAG, "shouldOverrideUrlLoading url==" + PlayVideoActivity.this.url);
            if (Constants.DEBUG) {
                // Records the start time and available memory when navigation starts, for the
                // commit callback to compare.
                startTime = System.currentTimeMillis();
                LogUtil.i(TAG, "startTime = " + startTime);
                LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(PlayVideoActivity.this), false) +
                        ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(PlayVideoActivity.this), false));
                loadUsedMemory = MobileUtil.getAvailableMemory(PlayVideoActivity.this);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (Constants.DEBUG) {
                endTime = System.currentTimeMillis();
                LogUtil.i(TAG, "endTime = " + endTime);
                // For example, start 1000 and end 1800 give 800ms, and used memory is
                // available-before minus available-now. startTime then moves to endTime, so a
                // later commit without a new navigation is measured from here.
                loadTime = endTime - startTime;
                loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(PlayVideoActivity.this);
                LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:" + loadTime + "ms\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                startTime = endTime;
            }
            // Ends the refresh spinner here and again in onPageFinished, whichever comes first.
            pullRefreshView.onRefreshComplete();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.i("-->", "onPageFinished url==" + url);
            pullRefreshView.onRefreshComplete();
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume ");
        super.onResume();
        if (null != xwalkView) {
            xwalkView.xfkResumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause ");
        try {
            // Tells the page to stop playback via androidVideoPlay with {"flag":false} before the
            // web timers are paused.
            playController.put("flag", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl(JsFunctionsUtil.androidVideoPlay(playController.toString()));
        if (null != xwalkView) {
            xwalkView.xfkPauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        // Pairs with registerReceiver in initView.
        unregisterReceiver();
        // Drops a pending hide so it cannot run against destroyed views.
        hideHandler.removeCallbacks(hideTitleTask);
        if (xwalkView != null) {
            xwalkView.destroyX5WebView();
            // Nulled so loadUrl and the resume and pause paths skip it afterwards.
            xwalkView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult requestCode= " + requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs: the new Intent is not applied, so the page keeps its original url.
        LogUtil.i(TAG, "onNewIntent ");
    }

    private void initWebViewListener() {
        xwalkView.setXfkOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // Swallowing the down event of a fast double tap keeps the web view from
                        // seeing that tap.
                        if (UiUtils.isFastDoubleClick()) return true;
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.i(TAG, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.i(TAG, "是否向上可滑动：" + v.canScrollVertically(-1));
                        // Any move enables the refresh layout's upward pull.
                        pullRefreshView.setWipeUp(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.i(TAG, "ACTION_CANCEL");
                        break;
                    default:
                        break;
                }
                // false lets the web view handle the touch as usual.
                return false;
            }
        });

        //长按
        xwalkView.setXfkOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.i(TAG, "long click...");
                // false keeps the default long-press handling.
                return false;
            }
        });
    }

    /**
     * 注册BroadcastReceiver
     */
    private void registerReceiver() {
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //实例化BroadcastReceiver子类 &　注册BroadcastReceiver
        myReceiver = new ConnectionChangeReceiver();
        // Listens for connectivity changes until onDestroy unregisters it.
        this.registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 销毁BroadcastReceiver
     */
    private void unregisterReceiver() {
        this.unregisterReceiver(myReceiver);
    }

    /**
     * Pushes network status to the page. While connected, it handles one broadcast, then skips the
     * next (ignoreChange false to true), and so on. A disconnected broadcast re-arms it and is
     * always pushed. A 0 to 1 change reports 2, and 1 to 0 reports 3.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        /**
         * netWorkStatuBefore holds the type from the last handled connected broadcast, used to
         * detect the 0/1 transitions.
         */
        private int currentNetWorkStatu = -1;
        private int netWorkStatuBefore = -1;

        boolean ignoreChange = true;
        private JSONObject jsonData = new JSONObject();
        private JSONObject jsonParam = new JSONObject();

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive");
            currentNetWorkStatu = MobileUtil.getNetworkType(PlayVideoActivity.this);
            // Set before the skip check, so even skipped broadcasts update the value
            // networkStatusChanged returns.
            netWorkChangeStatu = currentNetWorkStatu;

            if (MobileUtil.checkConnection(PlayVideoActivity.this)) {
                if (!ignoreChange) {
                    ignoreChange = true;
                    return;
                }

                if (netWorkStatuBefore == 0 && currentNetWorkStatu == 1) {
                    netWorkChangeStatu = 2;
                } else if (netWorkStatuBefore == 1 && currentNetWorkStatu == 0) {
                    netWorkChangeStatu = 3;
                }
                netWorkStatuBefore = currentNetWorkStatu;
                ignoreChange = false;
            } else {
                ignoreChange = true;
            }

            // The same two objects are reused for each broadcast; their keys are overwritten each
            // time.
            try {
                jsonParam.put("netStatus", netWorkChangeStatu);
                jsonData.put("code", "0");
                jsonData.put("msg", "success");
                jsonData.put("data", jsonParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent to the page even when the device is disconnected.
            loadUrl(JsFunctionsUtil.tellPageNetworkStatus(jsonData.toString()));
        }
    }

    /**
     * Maps the sensor angle to a requested screen orientation.
     */
    class VideoOrientationListener extends OrientationEventListener {

        public VideoOrientationListener(Context context) {
            super(context);
        }

        public VideoOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            LogUtil.i(TAG, "orientation:" + orientation);

            // 获得当前状态下的方向：横屏OR竖屏
            int screenOrientation = getResources().getConfiguration().orientation;
            LogUtil.i(TAG, "screenOrientation:" + screenOrientation);

            // Angles 0–44 or above 315 mean portrait, 226–314 landscape, 46–134 reverse landscape,
            // and 136–224 reverse portrait. Exactly 45, 135, 225 or 315, and the sensor's -1 for a
            // flat device, match no branch and change nothing.
            if (((orientation >= 0) && (orientation < 45)) || (orientation > 315)) {//设置竖屏
                if ((screenOrientation != Configuration.ORIENTATION_PORTRAIT) && (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                    LogUtil.d(TAG, "设置竖屏");
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (orientation > 225 && orientation < 315) {
                LogUtil.d(TAG, "设置横屏");
                //设置横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (orientation > 45 && orientation < 135) {
                LogUtil.d(TAG, "反向横屏");
                // 设置反向横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (orientation > 135 && orientation < 225) {
                LogUtil.d(TAG, "反向竖屏");
                // 设置反向竖屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        }
    }
}
