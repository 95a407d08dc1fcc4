/*
 * Shows a web payment page in an X5 web view wrapped in a pull-to-refresh layout, and reports back
 * to the calling screen how the page ended. initView finds the views, builds the top bar from
 * intent extras and installs a web client, a chrome client and a JavaScript bridge; initData then
 * tags the user agent, picks the URL by the "flag" extra and loads it. The web client watches each
 * navigation, counts visits to one bank servlet URL and ends the page on certain result URLs. The
 * back key, the header buttons and matched URLs all end through finishPayWeb, which sets the
 * result extras and finishes through AppManager.
 */
package cn.ellator.film.xflh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.widget.MyGifView;
import cn.ellator.film.xflh.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayXwalkViewActivity extends MFBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "PayXwalkViewActivity";
    private Intent intent;
    /**
     * web与android交互接口
     */
    private WebAppInterface appBridge;
    /**
     * 传入的类型标识
     */
    private String flag;
    /**
     * Load-timing values, written only when Constants.DEBUG is set: startTime is taken when a
     * navigation is intercepted, endTime when a page commits, and loadTime is their difference.
     */
    private long startTime, endTime, loadTime;
    /**
     * First holds the available memory when a navigation starts, then is replaced by how much that
     * figure dropped once the page committed.
     */
    private long loadUsedMemory; // 加载url使用内存量

    private X5WebView xwalkView;

    private XWalkViewSwipeRefreshLayout mRefreshLayout;
    private MyGifView progressBar;
    private RelativeLayout.LayoutParams xwalkParams;

    /**
     * Touch positions from the touch listener, used only to log whether a press moved too far to
     * count as a click.
     */
    float downX = 0, upX = 0;
    float downY = 0, upY = 0;

    /**
     * URL given to loadUrl on first load, on the reload button and on pull-to-refresh; read in
     * initTopBar and possibly replaced in initData.
     */
    private String url;

    /**
     * Number of intercepted navigations to the bank servlet URL; at four or more, finishPayWeb
     * adds the "icbcPayFlag" extra.
     */
    private int count = 0;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        setSwipeBackEnable(false);
        // Registering with AppManager lets finishActivity and finishChildrensActivity close this
        // activity later.
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        // 下拉刷新控件
        webView = findView(R.id.pull_refresh_xwalkview);

        // webView is the pull-to-refresh wrapper, used for onRefreshComplete and setWipeUp;
        // xwalkView is the web view inside it that actually loads pages.
        xwalkView = webView.getRefreshableView();

        bottomLayout = findView(R.id.load_bg);

        progressBar = findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailImage = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(null);
        mRefreshLayout.setOnRefreshListener(this);
        // These layout params go to initTopBar, where setImmersiveNormal changes their topMargin
        // and applies them back to the refresh layout.
        xwalkParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);

        initTopBar(xwalkParams);
        initWebView();
    }

    /**
     * 初始化WebView
     */
    public void initWebView() {
        xwalkView.setXfkWebViewClient(new MyWebViewClient(this, bottomLayout, progressBar,
                loadFailLayout, loadFailImage, loadFailText));
        // A non-empty page title replaces the header text; an empty one leaves the fixed pay label
        // from initTopBar in place.
        xwalkView.setXfkWebChromeClient(new BaseX5WebChromeClient() {

            // 获取到网页title时设置给标题控件
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.i(TAG, "onReceivedTitle" + title);
                if (!TextUtil.isStrEmpty(title)) {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        // javaScript调用java
        appBridge = new WebAppInterface(this, xwalkView, messageHandler, progressBar);
        // Pages reach the bridge as the JavaScript object "appBridge", for example to call close
        // with a JSON string.
        xwalkView.xfkAddJavascriptInterface(appBridge, "appBridge");

    }

    private void initTopBar(RelativeLayout.LayoutParams xwalkParams) {
        fakeStatusBar = findView(R.id.fake_status_bar);
        headerLayout = findView(R.id.ll_common_header);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);
        topBarColorLayout = findView(R.id.top_bar_color_fl);

        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);

        rightButton = findView(R.id.right_bt);
        rightButton.setOnClickListener(this);

        titleView = findView(R.id.header_title);

        intent = getIntent();
        flag = intent.getStringExtra("flag");
            url = intent.getStringExtra("url");
            titleText = intent.getStringExtra("title");
            topBarStyle = intent.getStringExtra("topBarStyle");
            controllerType = intent.getStringExtra("controllerType");
            if (FormatUtil.isEmpty(titleText)) {
                titleText = "";
            } else {
                // A title such as "Pay_order/detail" is split into the title "Pay" and the
                // pagePath "order/detail"; the title part is then overwritten by the fixed label
                // below, so only pagePath is kept from it.
                if (titleText.contains("_")) {
                    // pagePath
                    pagePath = titleText.substring(
                            titleText.indexOf("_") + 1);

                    titleText = titleText.substring(0, titleText.indexOf("_"));
                }
            }
            titleText = getString(R.string.label_web_pay);
            titleView.setText(titleText);
            LogUtil.i(TAG, "pagePath:" + pagePath);
            // A pagePath found in the appoinPagePath array sets isAppointPage, which changes how
            // the touch listener calls setWipeUp.
            for (String path : getResources().getStringArray(R.array.appoinPagePath)) {
                if (pagePath.equals(path)) {
                    isAppointPage = true;
                }
            }
            if (FormatUtil.isEmpty(topBarStyle)) {
                topBarStyle = "0";
            } else {
                // A style such as "0_Done" becomes style "0" with right text "Done", though the
                // right text is replaced by the fixed complete label just below.
                if (topBarStyle.contains("_")) {
                    rightButtonText = topBarStyle.substring(
                            topBarStyle.indexOf("_") + 1);

                    topBarStyle = topBarStyle.substring(0,
                            topBarStyle.indexOf("_"));
                }
            }
            // 右侧按钮固定显示完成
            rightButtonText = TextUtil.getString(R.string.complete);
            // Only style "0" (or an empty one) sets up the bar; any other style leaves the top bar
            // views as the layout defines them.
            switch (topBarStyle) {
                case "":
                case "0":
                    setImmersiveNormal(xwalkParams);
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setText(null);
                    setBackBtnParams(R.drawable.ic_back_btn_press);
                    topBarColorLayout.setBackgroundResource(
                            R.color.top_bar_layout_bg);

                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(titleText);

                    topBarDivideLine.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(rightButtonText);
                    rightButton.setTextColor(getResources().getColor(
                            R.color.a5));
                    break;
                default:
                    break;
            }
        }

        /**
         * 沉浸式状态栏--普通状态
         * {执行方法A:设置状态栏透明, 执行方法B:设置普通状态View的topMargin}
         */
        private void setImmersiveNormal(RelativeLayout.LayoutParams mLayoutParams) {
            // 1.设置状态栏透明
            StatusBarUtil.setColor(this, 0x00000000, 0);
            StatusBarUtil.setLightMode(this);
            // The fake status bar view is sized to the real status bar height, so the now
            // transparent status bar area gets its own background.
            applyStatusBarHeight(fakeStatusBar);
            // 2.设置普通状态View的topMargin, 即设置标题栏高度.
            mLayoutParams.topMargin = TextUtil.getDimensionPx(R.dimen.x144) + StatusBarUtil.getStatusBarHeight(this);
            mRefreshLayout.setLayoutParams(mLayoutParams);
        }

        private void setBackBtnParams(int res) {
            Drawable img = getResources().getDrawable(res);
            // setCompoundDrawables draws a drawable only within bounds already set, so the bounds
            // are set to its minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            backButton.setCompoundDrawables(img, null, null, null);
        }

        @Override
        public void initListener() {
            xwalkView.setXfkOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            LogUtil.i(TAG, "ACTION_DOWN");
                            v.requestFocus();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            LogUtil.i(TAG, "ACTION_MOVE");
                            if (isAppointPage == true) {
                                // On listed pages the wrapper learns whether the web content can
                                // still scroll up, that is, whether it is not yet at its top; on
                                // other pages it always gets true.
                                webView.setWipeUp(v.canScrollVertically(-1));
                            } else {
                                webView.setWipeUp(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();
                            LogUtil.i(TAG, "ACTION_UP");
                            // Either axis moving more than 10 pixels counts as a drag: down at
                            // (100,100) and up at (105,120) gives a vertical change of 20, which
                            // only logs "is Not click".
                            if (Math.abs(upX - downX) > 10
                                    || Math.abs(upY - downY) > 10) {
                                LogUtil.i(TAG, "ACTION_DOWN-->ACTION_UP: is Not click");
                            }
                            v.requestFocus();
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event to the web view, so page scrolling and
                    // clicks still work.
                    return false;
                }
            });
            xwalkView.setXfkOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtil.i(TAG, "long click...");
                    // The long click is only logged and not consumed.
                    return false;
                }
            });
        }

        @Override
        public void initData() {

            // 请求头里中加版本号
            String userAgent = xwalkView.getXfkUserAgent();
            // The contains check adds " AppVersion/<version>" once, so reloading data does not
            // append the tag twice.
            if (!userAgent.contains("AppVersion")) {
                userAgent += " AppVersion/" + appVersion;
                xwalkView.setXfkUserAgent(userAgent);
            }
            // A flag containing "web_pay" (including "spdb_web_pay") takes the URL from
            // "web_pay_url", one containing "tp_web" from "url"; a null or other flag keeps the
            // URL read in initTopBar.
            if (flag != null) {
                if (flag.contains("web_pay")) {
                    url = getIntent().getStringExtra("web_pay_url");
                } else if (flag.contains("tp_web")) {
                    url = getIntent().getStringExtra("url");
                }
            }
            loadUrl(url);
            LogUtil.i(TAG, "url：" + url);
        }

        @Override
        public void onBackPressed() {
            finishPayWeb(0);
        }

    /**
     * The parameter shadows the field: backType is 0 for back and close paths and 1 for the right
     * button, while the "flag" extra echoes the flag this page was opened with.
     */
    public void finishPayWeb(int flag) {
        Intent intent = new Intent();
        intent.putExtra("flag", this.flag);
        intent.putExtra("backType", flag);
        if (count >= 4) {
            intent.putExtra("icbcPayFlag", true);
        }
        setResult(Constants.WebPayResultCode, intent);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void loadUrl(String url) {
        if (xwalkView != null && !TextUtil.isStrEmpty(url))
            xwalkView.xfkLoadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view's JavaScript timers, which onPause stops while the activity is not
        // in front.
        if (xwalkView != null)
            xwalkView.xfkResumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (xwalkView != null)
            xwalkView.xfkPauseTimers();
    }

    private class WebAppInterface extends crosswalkWebAppBridge {

        protected WebAppInterface(Activity activity, X5WebView xWebView,
                                  Handler handler, MyGifView bar) {
            super(activity, xWebView, handler, bar);
        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            LogUtil.i(TAG, "close jsonString = " + jsonString);
            // The JSON must contain a "data" object, or getJSONObject throws; for example
            // {"key":"x","data":{"isRoot":"1"}} closes the child activities.
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            LogUtil.i(TAG, "key = " + key);
            JSONObject data = jsonObject.getJSONObject("data");
            String isRoot = data.optString("isRoot");
            if ("1".equals(isRoot)) {
                LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
                AppManager.getAppManager().finishChildrensActivity();
            } else {
                LogUtil.i(TAG, "返回上一个h5页面");
                // Any isRoot other than "1" posts TRANSWEBVIEW to messageHandler, which the base
                // activity handles.
                messageHandler.obtainMessage(TRANSWEBVIEW).sendToTarget();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.reload_btn:
                // Reload shows the loading layout again, restarts the GIF animation and loads the
                // stored URL, not the page that failed.
                bottomLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                loadUrl(url);
                break;
            case R.id.right_bt:

                finishPayWeb(1);
                break;
            case R.id.back_bt:
                finishPayWeb(0);
                break;
            case R.id.left_back_layout:
                finishPayWeb(0);
                break;
            default:
                break;
        }
    }

    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity activity, RelativeLayout bottomLayout, MyGifView progressBar,
                               LinearLayout linearLayout, ImageView img, TextView tvText) {
            super(activity, bottomLayout, progressBar, linearLayout, img, tvText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // This logs the stored page URL, not the URL being navigated to.
            LogUtil.i(TAG, "shouldOverrideUrlLoading url==" + PayXwalkViewActivity.this.url);
            if (Constants.DEBUG) {
                startTime = System.currentTimeMillis();
                LogUtil.i(TAG, "startTime = " + startTime);
                LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(PayXwalkViewActivity.this), false) + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(PayXwalkViewActivity.this), false));
                loadUsedMemory = MobileUtil.getAvailableMemory(PayXwalkViewActivity.this);
            }
            if ("spdb_web_pay".equals(flag)) {
                    // With flag "spdb_web_pay", a URL such as "…?orderNo=123" ends the page, while
                    // "…?orderNo=123&x=1" does not; the checks below still run after finishPayWeb.
                    if (url.contains("?orderNo=") && !url.contains("&")) {
                        finishPayWeb(0);
                    }
            }
            // URLs starting with "mbspay" are swallowed by returning true, so the web view does
            // not try to load them.
            if (url.startsWith("mbspay")){
                return true;
            }
            if (url.contains("https://mywap2.icbc.com.cn/ICBCWAPBank/servlet/WAPReqServlet")) {
                // Each matching navigation is counted; finishPayWeb uses the total to decide on
                // the extra flag.
                count++;
                LogUtil.i(TAG, "count = " + count);
            }
            // A credit result URL with status=1 ends the page with backType 0.
            if (url.contains("r=credit/result&status=1")) {
                finishPayWeb(0);
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (Constants.DEBUG) {
                endTime = System.currentTimeMillis();
                LogUtil.i(TAG, "endTime = " + endTime);
                // Used memory is the drop in available memory: 800 MB free at the start and 760 MB
                // now gives 40 MB.
                loadTime = endTime - startTime;
                loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(PayXwalkViewActivity.this);
                LogUtil.i(TAG, "onPageLoadStopped url==" + PayXwalkViewActivity.this.url + "\n耗时:" + loadTime + "ms\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(PayXwalkViewActivity.this, "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
                // Moving startTime to endTime lets a later commit without a new intercepted
                // navigation be measured from this point.
                startTime = endTime;
            }
            LogUtil.i(TAG, "onDocumentLoadedInFrame url==" + PayXwalkViewActivity.this.url);
            // Ends the pull-to-refresh indicator as soon as the page first shows; onPageFinished
            // ends it again once loading is done.
            webView.onRefreshComplete();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            PayXwalkViewActivity.this.webView.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        if (xwalkView != null) {
            // Destroying and clearing the view makes the null checks in loadUrl, onResume and
            // onPause skip it afterwards.
            xwalkView.destroyX5WebView();
            xwalkView = null;
        }
    }

    @Override
    protected void xWalkViewGoBack() {
        // Going back never walks the web history here; it always ends the page with backType 0.
        finishPayWeb(0);
    }

    @Override
    public void closeProgressBar() {
        // The fade-out animation starts before the view is hidden.
        progressBar.startAnimation(AnimationUtil.alphaGone());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pulling down reloads the stored URL, so the page returns to its first URL rather than
        // reloading the current page.
        loadUrl(url);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

}
