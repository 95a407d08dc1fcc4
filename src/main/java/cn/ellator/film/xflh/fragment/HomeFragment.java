/*
 * Shows the web-based home page inside a pull-to-refresh web view and keeps a native header in
 * step with it. The header holds a city-name button, a film/cinema radio switch and a right-hand
 * icon. Native taps and tab changes reach the page through loadUrl calls built by JsFunctionsUtil.
 * The page calls back through WebAppInterface, registered as "appBridge", to open pages, go back,
 * set red dots and update the header. MyWebViewClient decides where each navigation goes, records
 * load timings, and after every finished load prompts a city switch and resends the current
 * film/cinema index. The home URL is kept in strUrl and reused by onResume, onRefresh and
 * refreshNotify, and several steps read and write ShareUtil preference keys.
 */
package cn.ellator.film.xflh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.PlayVideoActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.SessionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.GuideDialog;
import cn.ellator.film.xflh.widget.MyGifView;

import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment，加载H5页面的类
 *
 */
@Deprecated
public class HomeFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HomeFragment";
    protected TextView backButton;//返回按钮，显示地区名称
    protected ImageView headerRightIcon;//位于头部右边的按钮
    private RadioGroup filmCinemaChange;//影片、影院切换
    private RadioButton filmRb, cinemaRb;
    private ViewGroup topBarColorBg;
    private RelativeLayout rightBtnIconLayout;
    /**
     * Created on the first switch and then reused; the "selectedSegmentIndex" key is overwritten
     * each time, so the object only ever holds the latest index.
     */
    private JSONObject indexObject;
    private Button testBtn;
    /**
     * Read once in initView from "setlectedCityNo". Later region changes do not refresh it, so
     * promtSwitchCity compares the location against the city stored when the view was created.
     */
    String selectedCityNo;
    /**
     * Loaded in showGuideDialog before the flag is written. It is therefore false on the run that
     * shows the guide and true on later runs, and promtSwitchCity only prompts when it is true.
     */
    private boolean isShowGuide;

    /**
     * 活动详情的URL
     */
    private String actUrl;

    /**
     * 首页加载的URL
     */
    private StringBuffer strUrl;
    protected ImageView divideLine;
    protected LinearLayout leftBackLayout;
    private String currentCityName;//当前城市名称
    /**
     * Substring tested in shouldOverrideUrlLoading; any navigation URL containing it is swallowed
     * rather than loaded.
     */
    private String advUrl = "dreamfull.cn";
    /**
     * index用于标识切换选择影片和影院的index
     * "0"：影片
     * "1"：影院
     */
    private String currentIndex = "0";

    @Override
    public void initView() {
        // Resetting the counter here allows at most one city-switch prompt per view creation:
        // promtSwitchCity only prompts while the counter is below 1, and then stores 1.
        ShareUtil.putInt(activity, "isFirstSwitch", 0);
        selectedCityNo = ShareUtil.getString(activity, "setlectedCityNo", "");

        divideLine = findView(R.id.top_bar_divide_line);
        divideLine.setVisibility(View.GONE);
        loadingOverlay = findView(R.id.big_top_bar_layout);
        topBarColorBg = findView(R.id.top_bar_color_fl);
        topBarColorBg.setBackgroundResource(R.color.top_bar_layout_bg);
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);
        filmCinemaChange = findView(R.id.film_cinema_change);
        filmRb = findView(R.id.film_rb);
        cinemaRb = findView(R.id.cinema_rb);
        filmCinemaChange.setVisibility(View.VISIBLE);
        // 影片、影院切换的监听
        filmCinemaChange.setOnCheckedChangeListener(this);
        rightBtnIconLayout = findView(R.id.header_right_layout);
        rightBtnIconLayout.setOnClickListener(this);
        headerRightIcon = findView(R.id.ib_header_right_layout);
        headerRightIcon.setOnClickListener(this);

        pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
        // The refreshable web view inside the pull-to-refresh wrapper; initWebView below needs
        // this to be assigned first.
        webView = pullRefreshWebView.getRefreshableView();

        loadingLayout = findView(R.id.load_bg);
        progressGifView = findView(R.id.progressbar);
        loadFailLayout = findView(R.id.load_fail_layout);
        iconImageView = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        // 头部
        contentLayout = findView(R.id.ll_common_header);
        contentLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);
        // Two refresh indicators exist, this swipe layout and the pull-refresh web view; the
        // client callbacks stop both once a page commits or finishes.
        swipeRefreshLayout.setOnRefreshListener(this);
        // Must run after webView is set, because it installs the clients and the JavaScript bridge
        // on it.
        initWebView();
        testBtn = findView(R.id.btn_test);
        testBtn.setOnClickListener(this);

    }

    /**
     * Each run takes one network-speed sample through MobileUtil; writeNetMonitor schedules it
     * every 2000 ms and onDestroy cancels it.
     */
    TimerTask speedTimerTask = new TimerTask() {
        @Override
        public void run() {
            MobileUtil.getNetSpeed();
        }
    };

    /**
     * 将监控日志写入到文本中
     */
    private void writeNetMonitor() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "xfklog"
                + File.separator + "monitorlog.txt";
        // Reads any existing monitor log so the code can decide whether to start a fresh file.
        String content = FileUtil.getStringFromBuffer(path);
        LogUtil.i("-->", "内容：" + content);
        // A log with content is deleted and restarted with the title line, and the title is
        // written only if the delete succeeds. An empty or unreadable log just gets the title.
        if (!TextUtil.isStrEmpty(content)) {
            // 如果不为空
            File deleteFile = new File(path);
            if (FileUtil.deleteFile(deleteFile)) {
                FileUtil.writeContent("monitorlog.txt", SessionUtil.getMonitorTitle());
            }
        } else {
            FileUtil.writeContent("monitorlog.txt", SessionUtil.getMonitorTitle());
        }
        // Sets the received-bytes baseline and timestamp just before sampling starts, so the first
        // speed sample has values to diff against.
        MobileUtil.lastTotalRxBytes = MobileUtil.getTotalRxBytes();
        MobileUtil.lastTimeStamp = System.currentTimeMillis();
        // A TimerTask can be scheduled only once, so this method can run at most once per fragment
        // instance; a second call makes Timer.schedule throw IllegalStateException.
        new Timer().schedule(speedTimerTask, 0, 2000);
    }

    /**
     * 设置返回按钮左侧的图片
     *
     * @param resId 图片id
     */
    private void setBackBtnParams(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // The left bound is 2dp in pixels and the right bound is the minimum width. With a 48 px
        // icon at density 3 the drawable spans 6 to 48, so 42 px is drawn.
        drawable.setBounds(MobileUtil.dip2px(activity, 2), 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 初始化数据，加载网页
     */
    @Override
    public void initData() {
        String userAgent = webView.getXfkUserAgent();
        // The tag is appended only when missing, so repeated initData calls do not stack it. The
        // result is the existing agent plus " AppVersion/" and versionName.
        if (!userAgent.contains("AppVersion")){
            userAgent = userAgent + " AppVersion/" + versionName;
            webView.setXfkUserAgent(userAgent);
        }

        // strUrl must be built before onResume, onRefresh or refreshNotify run, since all of them
        // reload from it.
        strUrl = new StringBuffer();
        // 加载webViewUrl
        strUrl.append(HttpRequest.IN_OUT_CHANGE).append(HttpRequest.HOME_URL);
        loadUrl(strUrl.toString());
        LogUtil.i(TAG, "url:" + strUrl.toString());
        LogUtil.i(TAG, "宽度:" + MobileUtil.getScreenWidth());
        // Besides showing the guide once, this sets isShowGuide, which later gates the city prompt
        // in promtSwitchCity.
        showGuideDialog();
        LogUtil.i(TAG, "X5内核加载成功？" + webView.getXfkX5WebViewExtension());

    }

    /**
     * 初始化webivew
     */
    public void initWebView() {
        // The client receives the loading and failure views so it can toggle them while pages
        // load.
        webView.setXfkWebViewClient(new MyWebViewClient(getActivity(), loadingLayout, progressGifView, loadFailLayout, iconImageView,
                loadFailText));
        webView.setXfkWebChromeClient(new BaseX5WebChromeClient());
        // 将所有的H5与原生的方法定义到一个类中
        webAppBridge = new WebAppInterface(getActivity(), webView, messageHandler, progressGifView);
        // Page scripts call appBridge.<method>(jsonString). These calls do not arrive on the UI
        // thread, which is why WebAppInterface routes view changes through runOnUiThread or
        // messageHandler.
        webView.xfkAddJavascriptInterface(webAppBridge, "appBridge");
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_home;

    }

    /**
     * 监听影片影院的切换
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tapping cinema sets "1" and shows the divider, and film sets "0" and hides it. Any other
        // id keeps the previous index, but the page is still notified below.
        switch (checkedId) {
            case R.id.film_rb:
                currentIndex = "0";
                divideLine.setVisibility(View.GONE);
                break;
            case R.id.cinema_rb:
                currentIndex = "1";
                divideLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        webBridgeSwichFilmCinema();
    }

    private void webBridgeSwichFilmCinema() {
        if (indexObject == null) {
            indexObject = new JSONObject();
        }
        try {
            // put replaces the value, so the object serialises as {"selectedSegmentIndex":"0"} or
            // {"selectedSegmentIndex":"1"}.
            indexObject.put("selectedSegmentIndex", currentIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 通知H5切换影视影院页面
        loadUrl(JsFunctionsUtil.switchFilmCinema(indexObject.toString()));
    }

    /**
     * 获取minetype
     *
     * @param url         url网址
     * @param defaultMime 默认值
     * @return
     */
    public String getMinType(String url, String defaultMime) {
        // The checks run in order, so "/web/source" wins if both substrings appear. For example
        // ".../web/view/index" gives "text/html", any other URL returns defaultMime unchanged, and
        // a null url throws NullPointerException.
        if (url.contains("/web/source")) {
            return "application/javascript";
        } else if (url.contains("/web/view")) {
            return "text/html";
        } else {
            return defaultMime;
        }

    }

    private static final int FIRST_REQUEST_CODE = 1;

    @Override
    protected void openPage(String... strs) {
        // Needs at least three strings (url, title and top-bar style); fewer throws
        // ArrayIndexOutOfBoundsException. Extra values, such as the fourth from jumpToActDetail,
        // are ignored.
        Intent i = new Intent();
        i.putExtra("url", strs[0]);
        i.putExtra("title", strs[1]);
        i.putExtra("topBarStyle", strs[2]);
        // 视频播放设置单独的
        if (strs[0].contains("videoPlay")) {
            i.setClass(getActivity(), PlayVideoActivity.class);
        } else {
            i.setClass(getActivity(), FirstDegWebViewActivity.class);
        }
        // onActivityResult only logs, so nothing the child page returns is acted on here.
        startActivityForResult(i, FIRST_REQUEST_CODE);
        LogUtil.i(TAG, "startActivityForResult FIRST_REQUEST_CODE = " + FIRST_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        // After this, webView is null, so loadUrl and the onResume/onPause guards do nothing.
        if (webView != null) {
            webView.destroyX5WebView();
            webView = null;
        }
        if (speedTimerTask != null) {
            // Cancelling the task stops any further speed samples from writeNetMonitor's timer.
            speedTimerTask.cancel();
            speedTimerTask = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }


    @Override
    public void loadUrl(String url) {
        // Late calls from the bridge, dialogs or client callbacks after onDestroy return here
        // instead of throwing.
        if (webView == null) {
            return;
        }
        webView.xfkLoadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        LogUtil.i(TAG, "canGoBack");
        // Always false, and goBack below only logs, so this fragment never steps back through the
        // page history itself.
        return false;
    }

    @Override
    public void goBack() {
        LogUtil.i(TAG, "goBack");
    }

    /**
     * 跳转到活动详情
     *
     * @param actUrl 活动URL地址
     */
    private void jumpToActDetail(String actUrl) {
        // The flag is cleared before opening the page, so onResume does not jump to the same
        // activity URL again when the child page closes.
        MainActivity.isFirstPush = false;
        openPage(actUrl, "", "0", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (webView != null) {
            // Restarts the web view timers that onPause paused.
            webView.xfkResumeTimers();
        }
        //actUrl是第一次启动时要跳转的Url链接，跳转一次后不再跳转
        actUrl = ((MainActivity) activity).getActUrl();
        if (!TextUtil.isStrEmpty(actUrl) && MainActivity.isFirstPush) {
            jumpToActDetail(actUrl);
        }
        // Debug builds only: if the two URL parts no longer match what strUrl was built from,
        // strUrl is rebuilt and the page reloaded. This relies on initData having already set
        // strUrl.
        if (Constants.DEBUG && !(HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL).equals(strUrl.toString())) {
            strUrl.setLength(0);
            strUrl.append(HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL);
            loadUrl(strUrl.toString());
            LogUtil.i(TAG, "onResume refresh page.....");
        }
        String cityName = ShareUtil.getString(activity, "setlectedCityName", "");
        // The check compares against currentCityName, not the button text, so a name shown by
        // changeTextContent is replaced on resume whenever the stored name differs.
        if (!TextUtil.isStrEmpty(cityName) && !cityName.equals(currentCityName)) {
            changeCityName(cityName);
        }
    }

    /**
     * 更改地区名称
     *
     */
    private void changeCityName(String cityName) {
        // Keeping currentCityName in step with the button lets onResume skip reapplying an
        // unchanged name.
        currentCityName = cityName;
        backButton.setText(cityName);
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
        LogUtil.i(TAG, "onActivityResult");

    }

    /**
     * 设置监听
     */
    @Override
    public void initListener() {
        initWebViewListener();
    }

    /**
     * 设置webview的触摸监听，快速双击时拦截
     */
    private void initWebViewListener() {
        webView.setXfkOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // On a fast second tap the ACTION_DOWN is consumed by returning true, so
                        // the web view never sees that touch. All other events return false and
                        // pass through.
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
                    case MotionEvent.ACTION_MOVE:
                        // Diagnostic logging only; it affects no state.
                        LogUtil.i("-->", "mRefreshLayout canScrollVertically -1:" + swipeRefreshLayout.canScrollVertically(-1) + ",0:" + swipeRefreshLayout.canScrollVertically(0) + ",1:" + swipeRefreshLayout.canScrollVertically(1));
                        LogUtil.i("-->", "mPullRefreshXwalkView canScrollVertically -1:" + pullRefreshWebView.canScrollVertically(-1) + ",0:" + pullRefreshWebView.canScrollVertically(0) + ",1:" + pullRefreshWebView.canScrollVertically(1));
                        LogUtil.i("-->", "xwalkView canScrollVertically -1:" + v.canScrollVertically(-1) + ",0:" + v.canScrollVertically(0));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 关闭进度条
     */
    @Override
    public void closeProgressBar() {
        // The fade-out is started and the view is set GONE straight away.
        progressGifView.startAnimation(AnimationUtil.alphaGone());
        progressGifView.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        LogUtil.i(TAG, "onRefresh");
        // The failure view is hidden before a pull-down retry; the spinner is stopped later by the
        // client's commit and finish callbacks.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(strUrl.toString());
    }

    /**
     * 刷新提醒，重新加载页面
     */
    @Override
    public void refreshNotify() {
        // Unlike onRefresh, this also shows the loading layout and restarts the progress GIF
        // before reloading.
        super.refreshNotify();
        LogUtil.i(TAG, "refreshNotify");
        loadFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressGifView.setPaused(false);
        loadUrl(strUrl.toString());
    }

    /**
     * 页面完成后，影院城市地区选择时提示行为
     */
    private void promtSwitchCity() {
        // Defaults to 0 and is reset to 0 in initView.
        int first = ShareUtil.getInt(getActivity(), "isFirstSwitch", 0);
        LogUtil.i(TAG, "first= " + first + ",change city");
        LogUtil.i(TAG, "setlectedCityNo=" + selectedCityNo);
        LogUtil.i(TAG, "setlectedCityName=" + ShareUtil.getString(getActivity(), "setlectedCityName", ""));
        LogUtil.i(TAG, "locationCityNo=" + ShareUtil.getString(getActivity(), "locationCityNo", ""));
        LogUtil.i(TAG, "locationCityName=" + ShareUtil.getString(getActivity(), "locationCityName", ""));
        // 如果定位地区和当前地区不为空，但是不同，弹窗提示是否切换地区
        if (first < 1 && isShowGuide) {
            String locationCity = ShareUtil.getString(getActivity(), "locationCityNo", "");
            String locationName = ShareUtil.getString(getActivity(), "locationCityName", "");
            if (!FormatUtil.isEmpty(locationCity) && !FormatUtil.isEmpty(selectedCityNo)) {
                if (!selectedCityNo.equals(locationCity)) {
                    // The location name is formatted into the tip text, and the right-hand button
                    // offers the switch.
                    DialogUtil.showAlertDialogDefaultTitle(activity, String.format(TextUtil.getString(R.string.switchCityTip), locationName),
                            TextUtil.getString(R.string.cancel), TextUtil.getString(R.string.changecity));
                    DialogUtil.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

                        @Override
                        public void onClick() {
                            // 切换地区
                            JSONObject json = new JSONObject();
                            try {
                                json.put("areaNo", locationCity);
                                json.put("areaName", locationName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // On confirm, the header is updated, the choice is stored through
                            // ShareUtil, and then the page is told via changeCity to load the new
                            // area.
                            changeCityName(locationName);
                            ShareUtil.putString(getActivity(), json.toString(), locationCity, locationName);
                            loadUrl(JsFunctionsUtil.changeCity(locationCity));
                        }
                    });
                    // The counter is raised when the dialog is shown, not when it is accepted, so
                    // declining also suppresses the prompt until the next initView.
                    ShareUtil.putInt(getActivity(), "isFirstSwitch", first + 1);
                }

            }
        }
    }

    /**
     * webview页面加载过程的监听
     */
    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity activity, RelativeLayout loadingLayout, MyGifView progressImg, LinearLayout loadFailLayout, ImageView iconImageView, TextView loadFailText) {
            super(activity, loadingLayout, progressImg, loadFailLayout, iconImageView, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.i(TAG + " shouldOverrideUrlLoading", "url==" + url);
            // The flag lets onPageStarted record the response start only once for each navigation
            // that passes through here.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = " + FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(activity), false) + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(activity), false));
            // Available memory before the load; onPageCommitVisible subtracts the later figure
            // from it.
            loadUsedMemory = MobileUtil.getAvailableMemory(activity);
            // HTTPS URLs without the blank-target marker or the ad substring go straight to base
            // handling; the branches below cover everything else.
            if (url != null && url.contains("https") && !url.contains("_target=blank") && !url.contains(advUrl)) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Null, empty and about:blank navigations are cancelled by returning true.
            if (url == null || "".equals(url) || "about:blank".equals(url)) {
                return true;
            } else {
                // A URL containing "_target=blank" opens a new activity with style "0" while this
                // page stays as it is. For example ".../act?_target=blank" goes to openPage and is
                // never loaded here.
                if (url.contains("_target=blank")) {
                    openPage(url, "", "0", "");
                    return true;
                }
                if (url.contains(advUrl)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = " + FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // With start 1000, response start 1200 and commit 1800, loadTime is 800 ms and
            // durationCloseLoad is 600 ms.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            if (Constants.DEBUG) {
                // With 300 MB available before and 280 MB now, 20 MB is reported. The value goes
                // negative if memory was freed during the load.
                loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(activity);
                LogUtil.i(TAG, "onPageCommitVisible,耗时:" + loadTime + "ms" + "\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(activity, "耗时:" + loadTime + "ms" + ",使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            // 页面加载了，要刷新隐藏动画
            swipeRefreshLayout.setRefreshing(false);
            // 隐藏刷新动画,
            pullRefreshWebView.onRefreshComplete();
            super.onPageCommitVisible(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            LogUtil.i(TAG, "onPageStarted url=" + url);
            LogUtil.i(TAG, "onPageStarted time = " + System.currentTimeMillis());
            // Only the first onPageStarted after an intercepted URL sets the response time; later
            // starts leave it unchanged. With start 1000 and response 1200, durationResponse is
            // 200 ms.
            if (isStartResponseTime) {
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The base client finishes its own handling first, then the refresh indicators are
            // stopped.
            super.onPageFinished(view, url);
            // 页面加载了，要刷新隐藏动画
            swipeRefreshLayout.setRefreshing(false);
            // 隐藏刷新动画,
            pullRefreshWebView.onRefreshComplete();
            finishEndTime = System.currentTimeMillis();
            LogUtil.i(TAG, "finishEndTime = " + FormatUtil.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "finishEndTime = " + finishEndTime);
            // Like loadTime, this is measured from the startTime recorded in
            // shouldOverrideUrlLoading.
            finishLoadTime = finishEndTime - startTime;
            LogUtil.i(TAG, "onPageFinished,耗时:" + finishLoadTime + "ms");
            // On the UI thread, the city prompt runs and the current film/cinema index is resent,
            // so a reloaded page matches the native radio selection.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promtSwitchCity();
                    webBridgeSwichFilmCinema();
                }
            });
        }
    }

    /**
     * 暴露给网页调用的原生方法
     */
    public class WebAppInterface extends crosswalkWebAppBridge {
        protected static final String logTag = TAG;

        protected WebAppInterface(Activity c, X5WebView x5WebView, Handler h, MyGifView progress) {
            super(c, x5WebView, h, progress);
        }

        /**
         * 展示UI的tabview
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "popToSelectedController jsonString = " + jsonRequestString);
            // Expects {"key":..., "data":{"index":...}}. A missing "data" throws JSONException to
            // the caller, and a missing index gives "".
            JSONObject json = new JSONObject(jsonRequestString);
            LogUtil.i(logTag, "key = " + json.optString("key"));
            String indexTag = json.getJSONObject("data").optString("index");
            LogUtil.i(logTag, "indexTag = " + indexTag);
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            intent.putExtra("index", indexTag);
            // 将要打开的Activity之上的页面和打开的Activity之下的页面都关闭掉
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /**
         * 关闭本级页面
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void close(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "close jsonString = " + jsonRequestString);
            JSONObject json = new JSONObject(jsonRequestString);
            LogUtil.i(logTag, "key = " + json.optString("key"));
            // Only the literal "1" counts as root; a missing or different value triggers a step
            // back.
            boolean isRoot = json.getJSONObject("data").optString("isRoot").equals("1");
            if (!isRoot) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because the web view must be touched there, and
                        // does nothing when there is no history.
                        if (xwalkView.xfkCanGoBack()) {
                            xwalkView.xfkGoBack();
                        }
                    }
                });
            }
        }

        /**
         * 打开另外的链接
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void openUrl(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "jsonString = " + jsonRequestString);
            JSONObject json = new JSONObject(jsonRequestString);
            String key = json.optString("key");
            JSONObject data = json.getJSONObject("data");
            // Stored in the inherited interceptUrl field before the target is checked.
            interceptUrl = data.optString("url");
            String target = data.optString("target");
            String title = "";
            String topBarStyle = "";
            if (data.has("param")) {
                JSONObject param = data.getJSONObject("param");
                title = param.optString("title");
                topBarStyle = param.optString("style");
            }
            // A missing or empty style falls back to "0", the same default used by
            // jumpToActDetail.
            if (FormatUtil.isEmpty(topBarStyle)) {
                topBarStyle = "0";
            }
            // 通过Handler在主线程加载，避免在子线程更改UI组件而抛异常
            // Only the original thread that created a view hierarchy can touch its views.
            if (target == null || target.equals("") || target.equals("self")) {
                // An empty or "self" target sends OPENCURPAGE with the URL to messageHandler, so
                // the page loads in place. Any other target, such as "blank", opens a new activity
                // with the title and style.
                messageHandler.obtainMessage(OPENCURPAGE, interceptUrl).sendToTarget();
            } else {
                openPage(interceptUrl, title, topBarStyle);
            }
        }

        /**
         * 切换影片、影院的接口刷新
         *
         * @throws JSONException
         */
        @JavascriptInterface
        public void updateBuyTicketInterfaceIfNecessary() throws JSONException {
            LogUtil.i(logTag, "updateBuyTicketInterfaceIfNecessary");
            // The page asks native code to resend the current tab index, and the resend runs on
            // the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webBridgeSwichFilmCinema();
                }
            });
        }

        /**
         * 显示或隐藏底部导航的小红点
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @JavascriptInterface
        public void showRedDot(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "showRedDot = " + jsonRequestString);
            JSONObject json = new JSONObject(jsonRequestString);
            JSONObject data = json.getJSONObject("data");
            // A missing index gives 0 and a missing show gives false, so {"data":{}} hides the dot
            // at index 0.
            final int index = data.optInt("index");
            final boolean isShow = data.optBoolean("show");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRedDotMsg(index, isShow);
                }
            });

        }

        /**
         * 更改头部右侧按钮的选中状态
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void changeButtonStatus(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "changeButtonStatus = " + jsonRequestString);
            JSONObject json = new JSONObject(jsonRequestString);
            JSONObject data = json.getJSONObject("data");
            final int selected = data.optInt("selected");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any non-zero value marks the icon selected; 0 or a missing value clears it.
                    headerRightIcon.setSelected(selected != 0);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeTextContent(String jsonRequestString) throws JSONException {
            LogUtil.i(logTag, "changeTextContent = " + jsonRequestString);
            JSONObject json = new JSONObject(jsonRequestString);
            JSONObject data = json.getJSONObject("data");
            // areaNo is parsed but only areaName is displayed, and currentCityName is not updated.
            int areaNO = data.optInt("areaNo");
            final String areaName = data.optString("areaName");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backButton.setText(areaName);
                }
            });
        }

        /**
         * 选中地区后更新显示的地区名称
         */
        @Override
        @JavascriptInterface
        public void setSelectedRegion(String jsonRequestString) throws JSONException {
            super.setSelectedRegion(jsonRequestString);
            // The stored name is read after the base call, so it reflects whatever that handling
            // has saved under "setlectedCityName".
            final String name = ShareUtil.getString(activity, "setlectedCityName", "");
            LogUtil.i(logTag, "setSelectedRegion name = " + name);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backButton.setText(name);
                }
            });
        }

        /**
         * 根据网页是否在顶部设置下拉刷新
         *
         * @param jsonRequestString
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String jsonRequestString) throws JSONException {
            super.flexBoxRefresh(jsonRequestString);
            LogUtil.i(logTag, "flexBoxRefresh jsonString = " + jsonRequestString);
            JSONObject jsonObject = new JSONObject(jsonRequestString);
            JSONObject dataJson = jsonObject.getJSONObject("data");
            String atTheTop = dataJson.optString("atTheTop");
            // Only "0" enables wipe-up on the pull-refresh view; any other value, including a
            // missing one, disables it.
            if ("0".equals(atTheTop)) {
                pullRefreshWebView.setWipeUp(true);
            } else {
                pullRefreshWebView.setWipeUp(false);
            }
        }
    }

    /**
     * 红点图标的提示更新
     *
     * @param index
     * @param isShow
     */
    private void setRedDotMsg(int index, boolean isShow) {
        ((MainActivity) activity).showRed(index, isShow);
    }

    private void showGuideDialog() {
        // The flag is read before it is written, so the field stays false on the launch that shows
        // the guide.
        isShowGuide = ShareUtil.getBoolean(activity, "isShowGuide", false);
        if (isShowGuide) {
            return;
        }
        new GuideDialog(activity).show();
        // Persisting true means the guide appears only once for as long as the stored preferences
        // last.
        ShareUtil.putBoolean(activity, "isShowGuide", true);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_bt:
                // Header taps are forwarded to the page: the left side sends onClick(0) and the
                // right side sends onClick(1).
                loadUrl(JsFunctionsUtil.onClick(0));
                break;
            case R.id.header_right_layout:
            case R.id.ib_header_right_layout:
                loadUrl(JsFunctionsUtil.onClick(1));
                break;
            // The reload button asks MainActivity to refresh all pages, which requires the host to
            // be MainActivity.
            case R.id.reload_btn:
                ((MainActivity) getActivity()).refreshAll();
                break;
            case R.id.btn_test:
                // The test button opens QiyuCustomActivity.
                startActivity(new Intent(activity, QiyuCustomActivity.class));
                break;
            default:
                break;
        }
    }

}
