/*
 * Shows one web page in an X5WebView under a native header whose look is picked from intent extras
 * or the page URL, with pull-to-refresh and swipe-back closing. initView reads the intent, builds
 * the header and attaches the web clients and the "appBridge" script interface. initData then
 * loads url. Page scripts call WebAppInterface to open pages, close activities, restyle the
 * header, dial numbers, pick or shoot pictures and update badge counts, and native results go back
 * to the page as "javascript:" strings passed to loadUrl. Back handling depends on pagePath, and
 * on order pages it goes through the page to clickBack("4"), then close, then cancelOrder. The
 * static scheduling fields are shared across instances so a cancelled ticket order can reopen the
 * scheduling page.
 */
package cn.ellator.film.xflh.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.bean.data.CancelPay;
import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.thread.CancelCmccPayThread;
import cn.ellator.film.xflh.network.thread.CancelOrderThread;
import cn.ellator.film.xflh.network.thread.ThreadFinishListener;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.BitmapUtils;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.ImageUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.SoftKeyBoardListener;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;
import cn.ellator.film.xflh.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.X5WebView;
import com.luck.picture.lib.model.FunctionConfig;
import com.luck.picture.lib.model.PictureConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Header buttons, the refresh layout and EasyPermissions all call back into this class. Fields
 * such as webView, titleView, pagePath, payKey, middleTitle and topBarStyle are not declared here,
 * so they come from MFBaseActivity or its ancestors, and both classes read and write them.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SeventhDegWebViewActivity extends MFBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SeventhDegWebViewActivity";
    /**
     * The web view inside the pull-to-refresh wrapper webView. onDestroy sets it to null, and
     * loadUrl, onResume and onPause check for null so calls made after destruction do nothing.
     */
    private X5WebView xwalkView;
    /**
     * Layout params of mRefreshLayout. Header setup changes their topMargin so the page either
     * starts below the header or sits under it.
     */
    private RelativeLayout.LayoutParams xwalkParams;
    private SwipeBackLayout mSwipeBackLayout;
    private TextView detailShopNumTv;
    private WebAppInterface appBridge;
    private Animation mShopCarAnimation;
    private RelativeLayout shopcarLayout,loading_layout;
    private ImageView shopcarAnimationIv,rightBtnIconIv,mImageView;
    private TextView loadingLableTv;
    private MyGifView progressBar;

    private XWalkViewSwipeRefreshLayout mRefreshLayout;
    /**
     * Set by the page through notbackpressed, together with backPressedKey.
     */
    private boolean isNotbackpressed = false;
    private String backPressedKey;
    /**
     * Set from the "flag" value that changeRightButColor receives. On the ticket and coupon
     * selection pages the right button only reaches the page when this is true.
     */
    private boolean isClickRightBut = false;
    /**
     * orderType ("0" ticket, "1" meal) and tip (confirm text) are set by back handling before
     * clickBack("4"). cancelOrder reads them later, when the page calls close with isRoot "4".
     */
    private String orderType = "0";
    private String tip = "";
    /**
     * Count text used by both the cart badge and the message badge. changeCartGoods and
     * changeMsgCount each overwrite it.
     */
    private String goodsNums = "0";
    private ProgressDialog progressDialog;
    /**
     * isCancelMobilePay starts at "-1". When the page sets it to "1" through the bridge, back
     * presses go to cancelCmccPay instead of the normal routing. sign holds the last signature
     * computed there.
     */
    private String sign,isCancelMobilePay = "-1";
    private String flag, key;
    private CancelOrderThread cancelOrderThread;
    private CancelCmccPayThread cancelCmccPayThread;
    private JSONObject params, data;
    private Intent intent;
    private Uri mUri;
    /**
     * Page timing and memory figures filled in by MyWebViewClient, all in milliseconds except
     * loadUsedMemory, which is in bytes.
     */
    private long startTime, endTime, loadTime,loadUsedMemory;
    /**
     * Last state reported by the swipe-back layout. A non-zero value means a swipe is in progress,
     * and the touch listener then consumes ACTION_CANCEL.
     */
    private int scrollState;
    /**
     * Request code for child pages started by openNewPage. It is also handed to the bridge.
     */
    private static final int EIGTH_REQUEST_CODE = 8;
    /**
     * Set by the makeCall bridge method before the permission flow, then read by makeCallPhone
     * once permission is held.
     */
    private Uri callUri;//调用电话
    private ViewGroup.LayoutParams backBtnParams;
    private String isCallCancelTicketsPay;
    private String url;

    /**
     * Selection handed to the picture selector as already chosen. initPictureSelector empties it
     * before each open, and the result callback replaces it.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();

    /**
     * Crop settings and the multi-upload flag are written by multiplePicUploads. The camera branch
     * of onActivityResult reads them when the photo comes back.
     */
    private int cropW, cropH, cropMode;
    private boolean isMultiplePicUploads, enableCrop;

    /**activity间传值的字段*/
    public static String schedulingTitle = "";//页面标题
    /**
     * Written only when a page whose title suffix is in Constants.schedulingPagePaths opens, and
     * read by cancelOrder for ticket orders. Being static, they outlive this instance and keep the
     * last scheduling page seen.
     */
    public static String schedulingUrl = "";//页面url

    @Override
    public void initView() {
        // Registers this activity on the AppManager stack, which bridge close calls and back
        // handling later trim. The header is built before initWebView so intent titles are in
        // place before the chrome client can replace them with the document title.
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        getKeyBoarHeight();
        //初始化webview
        webView = findView(R.id.pull_refresh_xwalkview);
        xwalkView = webView.getRefreshableView();

        bottomLayout = findView(R.id.load_bg);
        progressBar = findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailImage = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        loading_layout = findView(R.id.loading_layout);
        loadingLableTv = findView(R.id.loading_lable_tx);
        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(null);
        mRefreshLayout.setOnRefreshListener(this);

        // The cast requires the refresh layout to sit in a RelativeLayout. The same params object
        // is changed by setImmersiveNormal and titleStyle3.
        xwalkParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        // The loading animation is shown from the start. closeProgressBar hides it again.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Kept so initListener can attach swipe listeners, so initListener has to run after
        // initView.
        mSwipeBackLayout = getSwipeBackLayout();

        //中间view初始化头部
        initTopBar(xwalkParams);

        initWebView();
    }

    /**
     * Tells the page about soft keyboard changes through JsFunctionsUtil scripts. Heights are
     * converted with MobileUtil.px2dip before sending, and a reported height of zero is ignored so
     * no zero-size "show" reaches the page.
     */
    private void getKeyBoarHeight() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (height == 0)
                    return;
                int dip2px = MobileUtil.px2dip(SeventhDegWebViewActivity.this, height);
                loadUrl(JsFunctionsUtil.showKeyboard(dip2px));
            }

            @Override
            public void keyBoardHide(int height) {
                loadUrl(JsFunctionsUtil.hiddenKeyboard());
            }
        });
    }

    /**
     * 初始化头部view
     * @param params 刷新控件参数
     */
    public void initTopBar(RelativeLayout.LayoutParams params) {
        // Finds the header views, reads the intent and picks the header style. Every branch below
        // relies on these lookups having succeeded in the current layout.
        fakeStatusBar = findView(R.id.fake_status_bar);
        commonHeaderLayout = findView(R.id.ll_common_header);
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

        shopcarLayout = findView(R.id.shop_car_layout);
        rightBtnIconIv = findView(R.id.detail_shopping_cart);
        shopcarLayout.setOnClickListener(this);
        shopcarAnimationIv = findView(R.id.cart_anim_icon);
        detailShopNumTv = findView(R.id.detail_shopping_new);

        // Reads the extras "flag", "url", "title" and "topBarStyle". A missing url becomes "" so
        // the later contains and substring calls on it do not hit null.
        intent = getIntent();
        flag = intent.getStringExtra("flag");

        //获取传递的url
        url = intent.getStringExtra("url");
        if (url == null) {
            url = "";
        }

        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");

        // Runs after the extras are read, so a title or style found in the URL query overrides the
        // extras.
        redirectUrlProcess();
        LogUtil.i(TAG, "middleTitle:" + middleTitle);
        LogUtil.i(TAG, "topBarStyle:" + topBarStyle);

        // Titles take the form "Name_page/path". The part after the first underscore becomes
        // pagePath and the part before it is shown. For example, "loading..._order/derivative"
        // gives the title "loading..." and pagePath "order/derivative".
        if (FormatUtil.isEmpty(middleTitle)) {
            middleTitle = "";
        }else if(middleTitle.contains("_")){
            pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);

            if(!FormatUtil.isEmpty(pagePath)) {
                // When pagePath is one of the scheduling paths, this page's url and full title are
                // remembered in the static fields. cancelOrder can then reopen this page after a
                // ticket order is cancelled.
                String[] arrayPagePath = Constants.schedulingPagePaths;
                for (String path : arrayPagePath) {
                    if (path.equals(pagePath)) {
                        schedulingUrl = url;
                        schedulingTitle = middleTitle;
                        LogUtil.i(TAG, "schedulingUrl" + schedulingUrl);
                        LogUtil.i(TAG, "schedulingTitle" + schedulingTitle);
                    }
                }
            }
            middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
        }
        LogUtil.i(TAG,"pagePath:" + pagePath);
        // isAppointPage becomes true when pagePath is listed in the appoinPagePath array. The
        // touch listener uses it to tie pull-to-refresh to the web view's scroll position.
        String[] array = this.getResources().getStringArray(R.array.appoinPagePath);
        for (String appointPath : array) {
            if(pagePath.equals(appointPath)){
                isAppointPage = true;
            }
        }
        // Styles may carry right button text after an underscore. For example, "2_Done" gives
        // style "2" and rightButtonText "Done", which styles "2" and "9" display. A missing style
        // becomes "0".
        if (FormatUtil.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        }else if(topBarStyle.contains("_")){
            rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }

        // Each case sets which header parts are visible and which icons they use. Cases that call
        // setImmersiveNormal push the page below the header. Cases "1", "5" and "6" leave the
        // refresh layout's margin as laid out, and "3" sets it to 0. Any other value changes
        // nothing here.
        switch (topBarStyle) {
            case "0":
            case "":
                // Style "0" (also used for an empty style) is the plain header: back arrow, title
                // and divider, with no right-hand controls.
                setImmersiveNormal(params);
                backButton.setVisibility(View.VISIBLE);
                backButton.setText(null);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                backBtnParams = backButton.getLayoutParams();
                backBtnParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                backBtnParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                backButton.setLayoutParams(backBtnParams);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "1":
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.arrow_left_white_circle);
                backButton.setText(null);
                topBarColorLayout.setBackgroundColor(0);
                titleView.setVisibility(View.GONE);
                titleView.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "2":
                setImmersiveNormal(params);
                backButton.setText(null);
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(rightButtonText);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "3":
                titleStyle3(params, true);
                break;
            case "4":
                setImmersiveNormal(params);
                backButton.setVisibility(View.GONE);
                bigTopBarLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "5":
                // Style "5" hides the whole header at first. colorGrad shows it again once the
                // page scrolls past 100.
                commonHeaderLayout.setVisibility(View.GONE);
                titleView.setTextColor(Color.WHITE);
                break;
            case "6":
                backButton.setVisibility(View.VISIBLE);
                backButton.setText("");
                setBackBtnParams(R.drawable.ic_back_btn_nomal);
                topBarColorLayout.setBackgroundColor(0);
                titleView.setVisibility(View.GONE);
                titleView.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "7"://购物车按钮
                setImmersiveNormal(params);
                backButton.setText(null);
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.shop_car));
                rightBtnIconIv.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailShopNumTv.getLayoutParams();
                layoutParams.topMargin = MobileUtil.dip2px(SeventhDegWebViewActivity.this, 0);
                detailShopNumTv.setLayoutParams(layoutParams);
                // Only style "7" loads the cart animation. changeCartGoods plays it only when it
                // is non-null, and when it ends the stored count is written into the badge and the
                // flying icon is hidden.
                mShopCarAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
                mShopCarAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        detailShopNumTv.setText(goodsNums);
                        shopcarAnimationIv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case "8"://消息按钮
                setImmersiveNormal(params);
                backButton.setText(null);
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                rightBtnIconIv.setVisibility(View.VISIBLE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_news));
                RelativeLayout.LayoutParams msgCountParams = (RelativeLayout.LayoutParams) detailShopNumTv.getLayoutParams();
                // The message badge is raised 5dp, while style "7" puts the cart badge at a 0
                // offset.
                msgCountParams.topMargin = MobileUtil.dip2px(SeventhDegWebViewActivity.this, -5);
                detailShopNumTv.setLayoutParams(msgCountParams);
                break;
            case "9":
                setImmersiveNormal(params);
                backButton.setText(null);
                backButton.setVisibility(View.GONE);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(rightButtonText);
                shopcarLayout.setVisibility(View.GONE);
                break;
            case "10"://透明头部，透明状态栏
                // Style "10" starts with a transparent header and status bar. flexBoxRefresh and
                // colorGrad later switch it between solid and transparent as the page scrolls.
                fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.transparent));
                StatusBarUtil.setTransparentForImageViewInFragment(this, null);
                StatusBarUtil.setLightMode(this);
                applyStatusBarHeight(fakeStatusBar);
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_nomal);
                backButton.setText(null);
                topBarColorLayout.setBackgroundColor(0);
                titleView.setVisibility(View.GONE);
                topBarDivideLine.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                detailShopNumTv.setVisibility(View.GONE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                rightBtnIconIv.setVisibility(View.GONE);
                break;
            case "11":
                setImmersiveNormal(params);
                backButton.setText(null);
                backButton.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                backBtnParams = backButton.getLayoutParams();
                backBtnParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                backBtnParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                backButton.setLayoutParams(backBtnParams);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                detailShopNumTv.setVisibility(View.GONE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_press));
                rightBtnIconIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the status bar transparent with light-mode icons, then sets the refresh layout's top
     * margin to the header height plus the status bar height. For example, a header dimension of
     * 144px and a 72px status bar give a 216px margin, so the page starts below both.
     */
    private void setImmersiveNormal(RelativeLayout.LayoutParams mLayoutParams) {
        StatusBarUtil.setColor(SeventhDegWebViewActivity.this, Color.TRANSPARENT, 0);
        StatusBarUtil.setLightMode(this);
        applyStatusBarHeight(fakeStatusBar);
        mLayoutParams.topMargin = TextUtil.getDimensionPx(R.dimen.x144) + StatusBarUtil.getStatusBarHeight(this);
        mRefreshLayout.setLayoutParams(mLayoutParams);
    }

    /**
     * Places the given drawable to the left of the back button's text. Header styles and several
     * bridge methods call this to swap the back icon.
     */
    private void setBackBtnParams(int id) {
        Drawable drawable = getResources().getDrawable(id);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 处理重定向链接
     */
    public void redirectUrlProcess() {
        // Only runs when the url contains both "title" and "style". It decodes the whole URL,
        // takes everything after the last "?" and reads title= and style= pairs. If there is no
        // "?", the index is -1 + 1 = 0 and the whole decoded URL is scanned.
        if (url.contains("title") && url.contains("style")) {
            //进行解码
            try {
                String decode = URLDecoder.decode(url, "UTF-8");

                String query = decode.substring(decode.lastIndexOf("?") + 1);
                String[] split = query.split("&");
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtil.isStrEmpty(split[i])) {
                        if (split[i].startsWith("title=")) {
                            // The limit of 2 keeps any later "=" inside the value. For example,
                            // "title=a=b" gives the title "a=b".
                            middleTitle = split[i].split("=", 2)[1];
                        } else if (split[i].startsWith("style=")) {
                            topBarStyle = split[i].split("=", 2)[1];
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Layout for style "3": the header overlays the page with a margin of 0, a close icon replaces
     * the back arrow, and isShowTitle decides whether the title stays. A null argument means the
     * refresh layout's current params are used.
     */
    public void titleStyle3(RelativeLayout.LayoutParams mLayoutParams, boolean isShowTitle) {
        if (mLayoutParams == null) {
            mLayoutParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        }
        titleView.setText(middleTitle);
        titleView.setVisibility(View.VISIBLE);
        topBarDivideLine.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        shopcarLayout.setVisibility(View.GONE);
        detailShopNumTv.setVisibility(View.GONE);

        mLayoutParams.topMargin = 0;
        mRefreshLayout.setLayoutParams(mLayoutParams);

        ViewGroup.LayoutParams params = backButton.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        backButton.setLayoutParams(params);

        backButton.setVisibility(View.VISIBLE);
        setBackBtnParams(R.drawable.ic_close);
        backButton.setTextColor(getResources().getColor(R.color.a1));
        topBarColorLayout.setBackgroundColor(0);
        if (isShowTitle) {
            titleView.setText(middleTitle);
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
    }

    public void initWebView() {
        // MyWebViewClient receives the loading and failure views so the base client can toggle
        // them while pages load and fail.
        xwalkView.setXfkWebViewClient(new MyWebViewClient(this, bottomLayout, progressBar, loadFailLayout, loadFailImage, loadFailText));
        xwalkView.setXfkWebChromeClient(new BaseX5WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.i(TAG, "onReceivedTitle" + title);
                if (!TextUtil.isStrEmpty(title)) {
                    titleView.setText(title);
                    middleTitle = title;
                    webTitle = title;
                }
                super.onReceivedTitle(view, title);
            }});
        // The bridge is registered as "appBridge". The fallback script in clickBack calls
        // appBridge.close under exactly that name.
        appBridge = new WebAppInterface(SeventhDegWebViewActivity.this, xwalkView, messageHandler, progressBar, EIGTH_REQUEST_CODE);
        xwalkView.xfkAddJavascriptInterface(appBridge, "appBridge");
    }

    //初始化数据
    @Override
    public void initData() {
        //设置userAgent
        String userAgent = xwalkView.getXfkUserAgent();
        // Appends " AppVersion/<version>" to the user agent once. The contains check stops a
        // second copy when the agent already carries it.
        if (!userAgent.contains("AppVersion")) {
            xwalkView.setXfkUserAgent(userAgent + " AppVersion/" + appVersion);
        }
        LogUtil.i(TAG,"userAgent："+xwalkView.getXfkUserAgent());
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(url);
        //网页加载
        loadUrl(httpUrl.toString());
        LogUtil.i(TAG, "initData url：" + httpUrl.toString());
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes the result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied and re-runs @AfterPermissionGranted methods such as
		// initCallPermission. Exceptions from it are only logged.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
					grantResults, SeventhDegWebViewActivity.this);
		} catch (Exception e) {
            LogUtil.i(TAG, "onRequestPermissionsResult:"+e.toString());
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode,
			@NonNull List<String> perms) {
        LogUtil.i(TAG, "onPermissionsGranted:" + requestCode + ":"	+ perms.toString());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
        LogUtil.i(TAG, "onPermissionsDenied:"+ deniedPerms.toString());
		// The settings dialog appears only while this activity is not finishing and at least one
		// denied permission is permanently denied. Returning from settings ends up in the
		// DEFAULT_SETTINGS_REQ_CODE case of onActivityResult.
		if (!AppManager.getAppManager().isFinish(this)) {
			if (EasyPermissions.somePermissionPermanentlyDenied(this, deniedPerms)) {// 如果已经拒绝，弹出dialog提示用户前往设置手动打开权限
				new AppSettingsDialog.Builder(this)
						.setTitle(TextUtil.getString(R.string.dialogmsg))
						.setRationale(TextUtil.getString(R.string.dialog_permission_1))
						.build().show();
			}
		}
	}

	/**
	 * 申请电话权限
	 */
	@AfterPermissionGranted(PermissionUtil.PERMISSION_CALL_PHONE_CODE)
	public void initCallPermission() {
		// EasyPermissions calls this again once the call permission is granted. callUri must
		// already be set by the makeCall bridge method.
		LogUtil.i(TAG, "initCallPermission:");
		// 是否拥有权限
		if (PermissionUtil.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
			try {
				makeCallPhone();
			} catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
			}
		} else {
			EasyPermissions.requestPermissions(this,TextUtil.getString(R.string.dialog_make_call),
                    PermissionUtil.PERMISSION_CALL_PHONE_CODE, Manifest.permission.CALL_PHONE);
		}
	}
    @SuppressLint("MissingPermission")
	private void makeCallPhone() {
		// ACTION_DIAL opens the dialer with the number filled in. The user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
		SeventhDegWebViewActivity.this.startActivity(intent);
	}

    /**
     * 打开PictureSelector
     * maxSelectNum 可选择图片的数量，为0时默认5张
     * isShowCamera 是否显示拍照按钮
     */
    private void initPictureSelector(boolean enableCrop, int cropW, int cropH, int copyMode, int selectMode, int maxSelectNum, boolean isShowCamera) {
        // Each open starts from an empty selection. A maxSelectNum of 0 becomes 5, so a page that
        // sends no limit can pick up to 5 items. Results arrive in resultCallback.
        selectMedia.clear(); //清空图片
        int maxSelect = 0 == maxSelectNum ? 5 : maxSelectNum; //不传默认5张
        FunctionConfig config = new FunctionConfig();
        config.setType(1);
        config.setCopyMode(copyMode);
        config.setCompress(true);
        config.setEnablePixelCompress(true);
        config.setEnableQualityCompress(true);
        config.setMaxSelectNum(maxSelect);  //最大图片选择数量
        config.setSelectMode(selectMode);
        config.setShowCamera(isShowCamera);
        config.setEnablePreview(true);
        config.setEnableCrop(enableCrop);//支持裁剪
        config.setPreviewVideo(true);//是否可预览视频
        config.setRecordVideoDefinition(1);//视频清晰度
        config.setRecordVideoSecond(60);//视频录制秒数
        config.setCropW(cropW);
        config.setCropH(cropH);
        config.setCheckNumMode(true);
        config.setCompressQuality(100);//压缩质量
        config.setImageSpanCount(4);//每行显示个数
        config.setSelectMedia(selectMedia);//已选择的图片
        config.setCompressFlag(1);
        PictureConfig.init(config);
        PictureConfig.getPictureConfig().openPhoto(this, resultCallback);
    }

    /**
     * Turns each picked item into a bitmap and sends it to the page as base64 JPEG at quality 80.
     * The compressed file is used when the item was compressed; otherwise the original is scaled
     * to defaultCompressMaxPixel. Three picks mean three separate transmitBase64 calls, each with
     * index 0.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            selectMedia = resultList;
            LogUtil.i("callBack_result", selectMedia.size() + "");
            for (int i = 0; i < selectMedia.size(); i++) {
                LocalMedia media = selectMedia.get(i);
                Bitmap bitmap;
                if (media.isCompressed()) {
                    LogUtil.i("CompressPath size:", new File(media.getCompressPath()).length()/1024 + "k");
                    bitmap = BitmapUtils.getBitmap(media.getCompressPath(), false);
                }else {
                    bitmap = BitmapUtils.createBitmap(media.getPath(), BitmapUtils.defaultCompressMaxPixel, BitmapUtils.defaultCompressMaxPixel);
                }
                LogUtil.i("Path:", media.getPath() + "");
                String base64 = BitmapUtils.bitmapToBase64String(bitmap, Bitmap.CompressFormat.JPEG, 80);
                loadUrl(JsFunctionsUtil.transmitBase64(base64,0));
            }
        }
    };

    /**
     * 打开新页面
     * @param args 依次为 url、title、topBarStyle、showTopBar
     */
    public void openNewPage(String... args) {
        // Expects at least four arguments: url, title, topBarStyle and showTopBar. A showTopBar of
        // "1" opens PayXwalkViewActivity with flag "tp_web". A title containing "film/videoplay"
        // opens PlayVideoActivity. Anything else opens a new instance of this class. Results come
        // back through onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);

        if ("1".equals(args[3])) {
            intent.putExtra("flag", "tp_web");
            intent.setClass(this, PayXwalkViewActivity.class);
        } else if (args[1].contains("film/videoplay")) {
            intent.setClass(this, PlayVideoActivity.class);
        } else {
            intent.setClass(this, SeventhDegWebViewActivity.class);
        }
        startActivityForResult(intent, EIGTH_REQUEST_CODE);
    }

    /**
     * Used both to navigate and to run "javascript:" snippets in the current page. After onDestroy
     * it does nothing.
     */
    @Override
    public void loadUrl(String url) {
        if (xwalkView != null) {
            xwalkView.xfkLoadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Matches the header back button, except that the key also acts on "order/payresult".
        // There it reopens the order list, removes four activities through AppManager, and
        // finishes the top one.
        LogUtil.i(TAG, "onBackPressed");
        //取消手机支付
        if (isCancelMobilePay.equals("1")) {
            cancelCmccPay();
            return;
        }

        // On order payment pages, back asks the page first through clickBack("4"). When the page
        // answers with close and isRoot "4", cancelOrder shows the matching confirm text.
        if (pagePath.equals("pay/payorder")) {
            tip = getString(R.string.cancel_order);
            clickBack("4");
        } else if (pagePath.equals("meal/order")) {
            orderType = "1";
            tip = getString(R.string.cancel_meal_order);
            clickBack("4");
        } else if (pagePath.equals("order/pay")) {
            // Leaving the shop payment page opens the order list ("order/derivative" after the
            // underscore), then uses AppManager to remove three activities and finish the top one.
            openNewPage(HttpRequest.SHOP_ORDER,"loading..._order/derivative","0","");
            AppManager.getAppManager().finishAppointNumActivity(3);
            AppManager.getAppManager().finishActivity();
        } else if (pagePath.equals("order/payresult")) {
            openNewPage(HttpRequest.SHOP_ORDER,"loading..._order/derivative","0","");
            AppManager.getAppManager().finishAppointNumActivity(4);
            AppManager.getAppManager().finishActivity();
        } else if (pagePath.equals("order/derivative")) {
            fromMyOrderToMine();
        } else {
            clickBack("0");
        }
    }

    /**
     * Returns to MainActivity with "index" set to "mine". FLAG_ACTIVITY_CLEAR_TOP makes an
     * existing MainActivity instance come forward and closes the activities above it, then
     * AppManager finishes the top activity.
     */
    private void fromMyOrderToMine() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", "mine");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Asks for confirmation, then cancels the pending payment in the background. On success the
     * activity closes.
     */
    public void cancelCmccPay() {
        String msg = getString(R.string.cancel_cmcc_pay);
        // 获取订单号
        String tempStr = this.url.substring(this.url.indexOf("orderNo") + 8);
        // The order number starts 8 characters after "orderNo", past the key and one separator,
        // and ends at the next "&". For example, "...?orderNo=A12&x=1" gives "A12", and
        // "...?orderNo=A12" gives "A12" as well.
        final String orderNoCmcc = tempStr.contains("&") ? tempStr.substring(0, tempStr.indexOf("&")) : tempStr;
        // 获取手机号
        final String userPhone = ShareUtil.getString(this, "mobile", "");
        final StringBuilder sb = new StringBuilder();

        DialogUtil.showAlertDialog(this, getString(R.string.dialogmsg),
                getString(R.string.ok), getString(R.string.cancel), msg);

        DialogUtil
                .setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        LogUtil.i(TAG, "cancelCmccPay");
                        sb.append(orderNoCmcc).append(userPhone)
                                .append(HttpRequest.KEY);
                        // The signature is the uppercase MD5 of order number + stored mobile
                        // number + HttpRequest.KEY, joined in that order. The request thread sends
                        // it along with the order number and phone.
                        sign = FormatUtil.formatStringToMD5(sb.toString()).toUpperCase();
                        cancelCmccPayThread = new CancelCmccPayThread(orderNoCmcc,
                                userPhone, sign, new ThreadFinishListener() {
                            @Override
                            public void threadFinish(Object object) {
                                if (object != null) {
                                    CancelPay cancel = (CancelPay) object;
                                    DialogUtil.showToastMsg(
                                            SeventhDegWebViewActivity.this,
                                            cancel.getHeadInfo().getErrMsg());
                                    // The server message is shown as a toast whatever the outcome,
                                    // but the activity closes only when errCode is "0".
                                    if (cancel.getHeadInfo().getErrCode().equals("0")) {
                                        xWalkViewGoBack();
                                    }
                                }
                            }

                            @Override
                            public void threadFinally() {
                            }
                        });
                        cancelCmccPayThread.start();
                    }
                });
    }

    /**
     * @param isroot 传给H5的isRoot值，4 为取消订单
     */
    public void clickBack(String isroot) {
        // Builds {"data":{"from":"app","isRoot":isroot}} and calls the page's
        // webBridge.onBackPressed. If the page has no such handler, the catch calls
        // appBridge.close with the same JSON, so close() picks the action. For example, "4" leads
        // to cancelOrder.
        LogUtil.i(TAG, "clickBack isRoot = " + isroot);
        params = new JSONObject();
        data = new JSONObject();
        try {
            data.put("from", "app");
            data.put("isRoot", isroot);
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl("javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('" + params + "')}");
    }

    /**
     * 取消订单
     *
     * @param cancelType 订单类型，1 为卖品订单
     * @param msg 确认框提示文字
     */
    public void cancelOrder(final String cancelType, String msg) {
        // Parses the order number the same way as cancelCmccPay. After the user confirms, a
        // progress dialog stays up while CancelOrderThread runs with the stored userId.
        String tempStr = this.url.substring(this.url.indexOf("orderNo") + 8);
        final String orderNo = tempStr.contains("&") ? tempStr.substring(0, tempStr.indexOf("&")) : tempStr;
        LogUtil.i(TAG, "cancel orderNo:" + orderNo);
        DialogUtil.showAlertDialog(this, this.getString(R.string.dialogmsg), this.getString(R.string.ok), this.getString(R.string.cancel), msg);
        DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                progressDialog = ProgressDialog.show(SeventhDegWebViewActivity.this, null, getString(R.string.cancel_order_loading_lable), true);
                cancelOrderThread = new CancelOrderThread(orderNo, cancelType,
                        ShareUtil.getString(SeventhDegWebViewActivity.this, "userId", ""),new ThreadFinishListener() {
                    @Override
                    public void threadFinish(Object object) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (object != null) {
                            HeadInfo headInfo = (HeadInfo) object;
                            if (headInfo.getHeadInfo().getErrCode().equals("0")) {
                                DialogUtil.showToastMsg(SeventhDegWebViewActivity.this, headInfo.getHeadInfo().getErrMsg());
                            }
                        }
                        // The page closes however the request ended. The toast appears only when
                        // errCode is "0". For a ticket order ("0") with a remembered scheduling
                        // page, that page is opened first and then this one closes. Meal orders
                        // just close.
                        if (cancelType.equals("0")) {
                            if (FormatUtil.isEmpty(schedulingUrl)) {
                                xWalkViewGoBack();
                            }else{
                                openNewPage(schedulingUrl,schedulingTitle,"0","");
                                xWalkViewGoBack();
                            }
                        } else {
                            xWalkViewGoBack();
                        }
                    }

                    @Override
                    public void threadFinally() {
                    }
                });
                cancelOrderThread.start();
            }
        });
    }

    /**
     * Web view timers run again when the activity returns. onPause pauses them while the activity
     * is hidden.
     */
    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume ");
        super.onResume();
        if (xwalkView != null) {
            xwalkView.xfkResumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause ");
        if (xwalkView != null) {
            xwalkView.xfkPauseTimers();
        }
    }
    /**
     * Destroys the web view and drops the reference so later loadUrl calls and lifecycle checks
     * see null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        if (xwalkView != null) {
            xwalkView.destroyX5WebView();
            xwalkView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The first if-chain handles results that concern the page, and the switch below runs
        // after it. Both can act on one result, except where the chain returns early.
        String toBase64String, closeTip;
        JSONObject jsonObject, resultData;
        LogUtil.i(TAG, "onActivityResult resultCode = " + resultCode);
        // A cancelled child that returned data passes the same result up to this activity's
        // parent, and this page reloads.
        if (resultCode == Activity.RESULT_CANCELED && intent != null) {
            setResult(resultCode, intent);
            loadUrl(url);
        }else if (resultCode == Constants.REFRESH_LAST_PAGE) {//刷新上一个页面
            loadUrl(url);
        }else if (requestCode == 101 && intent != null) {//扫码结果
            String qrCode = intent.getStringExtra("code");
            jsonObject = new JSONObject();
            resultData = new JSONObject();
            try {
                resultData.put("qrcode", qrCode);
                jsonObject.put("code", "0");
                jsonObject.put("msg", "success");
                jsonObject.put("data", resultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "ScanCode->appCallback('"+payKey+"','"+jsonObject+"')");
            loadUrl(JsFunctionsUtil.appCallback(payKey,jsonObject));
        }else if (resultCode == Constants.WebPayResultCode) {
            flag = intent.getStringExtra("flag");
            int backType = intent.getIntExtra("backType", 0);
            if (FormatUtil.isEmpty(flag)) {
                return;
            }
            // "tp_web" only shows a toast and, when icbcPayFlag is set, calls the page's
            // f_appPayBack. It then returns before any callback JSON is built.
            if ("tp_web".equals(flag)) {
                closeTip = getString(R.string.label_close_third);
                DialogUtil.showToastMsg(this, closeTip);
                if (intent.getBooleanExtra("icbcPayFlag", false)) {
                    LogUtil.i(TAG,"WebPay->f_appPayBack()");
                    loadUrl("javascript:f_appPayBack()");
                }
                return;
            }else if ("icbc_web_pay".equals(flag)) {
                closeTip = getString(R.string.label_close_icbc);
            } else if ("ccb_web_pay".equals(flag)) {
                closeTip = getString(R.string.label_close_ccb);
            } else if ("spdb_web_pay".equals(flag)) {
                closeTip = getString(R.string.label_close_spdb);
            }
            // Other flags are reported as
            // {"code":"0","msg":"success","data":{"payFlag":flag,"backType":n}}. backType is 0
            // when the child sent none.
            jsonObject = new JSONObject();
            resultData = new JSONObject();
            try {
                resultData.put("payFlag", flag);
                resultData.put("backType", backType);
                jsonObject.put("code", "0");
                jsonObject.put("msg", "success");
                jsonObject.put("data", resultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the page never supplied a callback key, "key0" is used so appCallback still has a
            // name.
            if (FormatUtil.isEmpty(payKey)) {
                payKey = "key0";
            }
            LogUtil.i(TAG, "WebPay->appCallback('" + payKey + "','" + jsonObject + "')");
            loadUrl(JsFunctionsUtil.appCallback(payKey, jsonObject));
        }
        switch (requestCode) {
            case ImageUtil.REQUEST_CAMERA://拍照
                if (resultCode == RESULT_OK) {
                    // The camera writes to a fixed file, photoimage.jpg, in the app image cache,
                    // so each new photo replaces the last one.
                    File photo  = new File(FileUtil.getAppImgCachePath() + File.separator + "photoimage.jpg");
                    LogUtil.i("拍照的图片大小:" , photo.length()/1024 +"k");
                    // isMultiplePicUploads is only ever set to true, by multiplePicUploads, so
                    // once a page uses it every later camera result in this activity takes this
                    // branch.
                    if (isMultiplePicUploads) {//多图上传
                        if (enableCrop) {//需裁剪
                            if (photo.exists()) {
                                mUri = ImageUtil.photoClip(this,Uri.fromFile(photo)
                                        ,cropW,cropH,cropMode);
                            }
                        }else{//无需裁剪
                            // Without cropping, the photo is scaled and sent to the page as base64
                            // JPEG at quality 80 with index -1, and a copy named after the current
                            // time is saved to the cache.
                            Bitmap bitmap = BitmapUtils.createBitmap(photo.getAbsolutePath(), BitmapUtils.defaultCompressMaxPixel, BitmapUtils.defaultCompressMaxPixel);
                            String base64 = BitmapUtils.bitmapToBase64String(bitmap, Bitmap.CompressFormat.JPEG, 80);
                            LogUtil.i(TAG,"base64-->:"+base64);
                            String jpg = FileUtil.getAppImgCachePath()+File.separator + FormatUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
                            BitmapUtils.saveFile(bitmap,jpg);
                            LogUtil.i("保存拍照的图片大小:" , new File(jpg).length()/1024 +"k");
                            loadUrl(JsFunctionsUtil.transmitBase64(base64,-1));
                        }
                    } else {
                        // Single uploads are cropped to the default head size in mode 1. The crop
                        // result returns as REQUEST_CROP.
                        if (photo.exists()) {
                            mUri = ImageUtil.photoClip(this,Uri.fromFile(photo)
                                    ,BitmapUtils.defaultHeadWidth,BitmapUtils.defaultHeadHeight,1);
                        }
                    }
                }
                break;
            case ImageUtil.REQUEST_GALLERY://相册
                if (intent == null) {
                    return;
                }
                // A picked gallery image goes straight to cropping at head size. No data means
                // nothing was picked, and the method returns.
                mUri = ImageUtil.photoClip(this,intent.getData()
                        ,BitmapUtils.defaultHeadWidth,BitmapUtils.defaultHeadHeight,1);
                break;
            case ImageUtil.REQUEST_CROP://裁剪结果
                if (intent == null) {
                    return;
                }
                Bitmap bitmap = null;
                // From Android M the cropped image is read from ImageUtil.imageUri. Older versions
                // use the "data" bitmap extra when extras exist, or else decode the returned data
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try (InputStream in = getContentResolver().openInputStream(ImageUtil.imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        LogUtil.i("-->","catch exception"+e.toString());
                        CrashReport.postCatchedException(e);
                    }
                } else {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (extras.getParcelable("data") != null) {
                            bitmap = extras.getParcelable("data");
                        }
                    } else {
                        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The crop result goes to the page as PNG base64 at quality 100 with index -1,
                // then a copy is saved under a timestamped .jpg name.
                toBase64String = BitmapUtils.bitmapToBase64String(bitmap, Bitmap.CompressFormat.PNG, 100);
                LogUtil.i(TAG, "base64:" + toBase64String);
                loadUrl(JsFunctionsUtil.transmitBase64(toBase64String,-1));

                String jpg = FileUtil.getAppImgCachePath()+File.separator + FormatUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
                BitmapUtils.saveFile(bitmap,jpg);
                break;
            // Returning from the app settings screen only logs whether the call permission is now
            // held. The call is not retried.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE://从设置页返回
                if (PermissionUtil.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    LogUtil.i(TAG, "onActivityResult 获得所有权限 ");
                } else {
                    LogUtil.i(TAG, "onActivityResult 未获得所有权限 ");
                }
                break;
        }
    }

    @Override
    public void initListener() {
        // Each swipe-back state change is recorded for the touch listener. When a swipe finishes,
        // the finish listener removes itself so it runs once, then closes this activity.
        initWebViewListener();
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                LogUtil.i("-->", "SwipeListener onScrollStateChange = " + state + ",scrollPercent = " + scrollPercent);
                scrollState = state;
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                LogUtil.i("-->", "SwipeListener onEdgeTouch edgeFlag = " + edgeFlag);
            }

            @Override
            public void onScrollOverThreshold() {
                LogUtil.i("-->", "SwipeListener onScrollOverThreshold");
            }
        });
        mSwipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onScrollFinish(float percent) {
                mSwipeBackLayout.removeSwipeFinishListener();
                xWalkViewGoBack();
            }
        });
    }

    /**
     * The touch listener drops a fast repeated tap, decides on each move whether pull-to-refresh
     * may trigger, and swallows ACTION_CANCEL while a swipe-back is in progress. Returning false
     * otherwise lets the web view handle the touch.
     */
    private void initWebViewListener() {
        /**
         * 控制下拉刷新是否可用，侧滑过程中拦截取消事件
         */
        xwalkView.setXfkOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // When isFastDoubleClick reports a quick repeat, the ACTION_DOWN is
                        // consumed and the web view never sees it.
                        if (UiUtils.isFastDoubleClick()) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.i(TAG, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // On appoint pages not listed in pullDownRefreshSpeicial, setWipeUp gets
                        // whether the web view can still scroll upward, so it tracks the scroll
                        // position. Listed pages leave the state that flexBoxRefresh set, and all
                        // other pages pass true.
                        if (isAppointPage) {
                            /**
                             * 排除不支持子view上下滑动，的页面
                             */
                            String[] stringArray = getResources().getStringArray(R.array.pullDownRefreshSpeicial);
                            boolean canScrollVertically = false;
                            for (String specialPath : stringArray) {
                                if (specialPath.equals(pagePath)) {
                                    canScrollVertically = true;
                                }
                            }
                            if (!canScrollVertically) {
                                boolean b = v.canScrollVertically(-1);
                                webView.setWipeUp(b);
                            }

                        }else{
                            webView.setWipeUp(true);
                        }
                        break;
                    // A cancel caused by the swipe-back gesture is consumed so the page does not
                    // react while the activity is sliding away.
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.i(TAG, "ACTION_CANCEL");
                        if(scrollState != 0){
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        // Returning false keeps the web view's own long-press behaviour.
        xwalkView.setXfkOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.i(TAG, "long click...");
                return false;
            }
        });
    }

    /**
     * 后退键点击事件
     */
    @Override
    protected void xWalkViewGoBack() {
        // Closes the whole activity through AppManager instead of going back in the web view's
        // history.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 关闭进度条
     */
    @Override
    public void closeProgressBar() {
        // Fades the loading animation out and then removes it from the layout.
        progressBar.startAnimation(AnimationUtil.alphaGone());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Routes header clicks. Retry reloads the original url, not the page currently shown.
        switch (view.getId()) {
            // Shows the loading layer and resumes the animated progress before reloading, because
            // both are hidden or paused when a load fails.
            case R.id.reload_btn:
                bottomLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                loadUrl(url);
                break;
            case R.id.back_bt:
            case R.id.left_back_layout://返回
                if (isCancelMobilePay.equals("1")) {
                    cancelCmccPay();
                    return;
                }
                // Same routing as onBackPressed, except that on "order/payresult" the header
                // button does nothing.
                if (pagePath.equals("pay/payorder")) {
                    tip = getString(R.string.cancel_order);
                    clickBack("4");
                } else if (pagePath.equals("meal/order")) {
                    orderType = "1";
                    tip = getString(R.string.cancel_meal_order);
                    clickBack("4");
                } else if (pagePath.equals("order/pay")) {
                    openNewPage(HttpRequest.SHOP_ORDER,"loading..._order/derivative","0","");
                    AppManager.getAppManager().finishAppointNumActivity(3);
                    AppManager.getAppManager().finishActivity();
                } else if (pagePath.equals("order/payresult")) {
                    //支付结果页不处理返回
                } else if (pagePath.equals("order/derivative")) {//返回个人中心首页
                    fromMyOrderToMine();
                } else {
                    clickBack("0");
                }
                break;
            case R.id.right_bt://点击右侧按钮
                // On the ticket and coupon selection pages the right button reaches the page only
                // after changeRightButColor enabled it. On other pages it always does.
                if ("pay/selectticket".equals(pagePath)
                        ||"pay/selectcoupon".equals(pagePath)) {
                    if(isClickRightBut){
                        //调用js callback 右侧按钮点击事件
                        loadUrl(JsFunctionsUtil.clickRightEnsure());
                    }
                }else{
                    //调用js callback 右侧按钮点击事件
                    loadUrl(JsFunctionsUtil.clickRightEnsure());
                }
                break;
            case R.id.shop_car_layout://点击购物车
                // On "product/view" the cart icon opens the cart page. Every other page, including
                // styles "10" and "11", sends the right-button event to the page.
                if ("product/view".equals(pagePath)) {
                    openNewPage(HttpRequest.SHOP_CART,"loading...","0","");
                } else if ("10".equals(topBarStyle)||"11".equals(topBarStyle)) {
                    //调用js callback 右侧按钮点击事件
                    loadUrl(JsFunctionsUtil.clickRightEnsure());
                }else{
                    //调用js callback 右侧按钮点击事件
                    loadUrl(JsFunctionsUtil.clickRightEnsure());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the url this activity was opened with. The spinner stops in
        // onPageCommitVisible or onPageFinished.
        loadUrl(url);
    }

    @Override
    public int getLayoutResID() {
        // The layout must contain every view id looked up in initView and initTopBar.
        return R.layout.common_fragment_activity_page;
    }

    /**
     * Times page loads. For example, a start at 1000, a page start at 1300 and the first visible
     * frame at 1800 give durationResponse 300, loadTime 800 and durationCloseLoad 500.
     * onPageFinished adds the full time in finishLoadTime.
     */
    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity activity, RelativeLayout bottomLayout,
                               MyGifView progressBar, LinearLayout failLayout, ImageView failImage, TextView failText) {
            super(activity, bottomLayout, progressBar, failLayout, failImage, failText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation resets the timer and records free memory so onPageCommitVisible can
            // work out how much was used.
            LogUtil.i(TAG, "shouldOverrideUrlLoading url==" + SeventhDegWebViewActivity.this.url);
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = "+FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            //获取可用的RAM
            LogUtil.i(TAG, "总内存："+ MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(SeventhDegWebViewActivity.this),false)
                    +",可用内存:"+MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(SeventhDegWebViewActivity.this),false));
            loadUsedMemory = MobileUtil.getAvailableMemory(SeventhDegWebViewActivity.this);
            // URLs starting with "mbspay" are consumed: returning true stops the web view from
            // loading them. All others go to the base client.
            if (url.startsWith("mbspay")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = "+FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // Free memory before the load minus free memory now gives the memory used. For
            // example, 800MB before and 760MB after gives 40MB, and freed memory gives a negative
            // result.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            //获取可用的RAM
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(SeventhDegWebViewActivity.this);
            // The timing toast only appears in debug builds.
            if (Constants.DEBUG) {
                LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:" + loadTime + "ms\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(SeventhDegWebViewActivity.this, "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            mRefreshLayout.setRefreshing(false);
            webView.onRefreshComplete();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The response time is the gap from the navigation start to the first onPageStarted.
            // The flag is cleared here so redirects do not record it again.
            if (isStartResponseTime) {
                /**
                 * 记录响应的结束时间,开始时间已经在顶部记录
                 * 即使出现重定向，记录的也是第一次响应的时间
                 */
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops both refresh indicators. onPageCommitVisible also does this, so whichever
            // callback comes first ends the spinner.
            super.onPageFinished(view, url);
            mRefreshLayout.setRefreshing(false);
            webView.onRefreshComplete();
            finishEndTime = System.currentTimeMillis();
            LogUtil.i(TAG, "finishEndTime = "+FormatUtil.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "finishEndTime = "+finishEndTime);
            finishLoadTime = finishEndTime - startTime;
            LogUtil.i(TAG, "onLoadFinished,耗时:"+finishLoadTime+"ms");
        }
    }

    /**
     * Page scripts call these methods on the web view's bridge thread, not the UI thread. That is
     * why view changes are posted with runOnUiThread, and plain field writes happen right away.
     */
    private class WebAppInterface extends crosswalkWebAppBridge {

        protected WebAppInterface(Activity c, X5WebView xWalkView, Handler handler, MyGifView progressBar, int requestCode) {
            super(c, xWalkView, handler, progressBar, requestCode);
        }

        @Override
        @JavascriptInterface
        public void makeCall(String jsonString) throws JSONException {
            // Hyphens are removed from the number, so "010-1234" becomes "tel:0101234". The number
            // is stored before the permission check so makeCallPhone can use it once permission is
            // granted.
            super.makeCall(jsonString);
            String tel = new JSONObject(jsonString).getJSONObject("data").optString("tel");
            String phone = tel.contains("-") ? tel.replace("-", "") : tel;
            callUri = Uri.parse("tel:" + phone);
            initCallPermission();
        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            // Chooses how to close from data.isRoot: "1" finishChildrensActivity, "2"
            // finishFrontActivity, "3" finishAppointNumActivity with closeNumber (0 if absent),
            // "4" cancelOrder, "5" refresh parent, anything else a TRANSWEBVIEW message to the
            // handler.
            LogUtil.i(TAG,"close jsonString = "+jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            LogUtil.i(TAG, "key = " + jsonObject.optString("key"));
            JSONObject data = jsonObject.getJSONObject("data");
            String isRoot = data.optString("isRoot");
            int closeNumber = data.optInt("closeNumber");
            if("1".equals(isRoot)){
                LogUtil.i(TAG,"关闭所有子webview");
                LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
                AppManager.getAppManager().finishChildrensActivity();
            }else if("2".equals(isRoot)){
                LogUtil.i(TAG,"结束除当前页面和MainActivity外的子activity");
                AppManager.getAppManager().finishFrontActivity();
            }else if("3".equals(isRoot)){
                LogUtil.i(TAG,"结束除当前页面和MainActivity外，指定数量的多个连续activity,停留在当前页");
                AppManager.getAppManager().finishAppointNumActivity(closeNumber);
            }else if("4".equals(isRoot)){
                cancelOrder(orderType,tip);
            }else if("5".equals(isRoot)){//刷新上一个页面
                LogUtil.i(TAG, "");
                mContext.setResult(Constants.REFRESH_LAST_PAGE);
                AppManager.getAppManager().finishActivity(mContext);
            } else{
                LogUtil.i(TAG,"返回上一个h5页面");
                messageHandler.obtainMessage(TRANSWEBVIEW).sendToTarget();
            }
        }
        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            // Reads url, target and showTopBar, plus the title and style under "param" when
            // present. Without "param" they stay empty, which later gives header style "0".
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            JSONObject data = jsonObject.getJSONObject("data");
            interceptUrl = data.optString("url");
            String target = data.optString("target");
            String showTopBar = data.optString("showTopBar");

            String title = "";
            String style = "";
            if (data.has("param")) {
                JSONObject param = data.getJSONObject("param");
                title = param.optString("title");
                style = param.optString("style");
            }
            LogUtil.i(TAG, "key = " + key);
            LogUtil.i(TAG, "url = " + interceptUrl);
            LogUtil.i(TAG, "title = " + title);
            LogUtil.i(TAG, "topBarStyle = " + style);
            // An empty target or "self" loads the url in this page through a CURRENTPAGE message.
            // Any other target opens a new activity.
            if (target != null && !target.equals("") && !target.equals("self")) {
                openNewPage(interceptUrl,title,style,showTopBar);
            } else {
                //可以直接在当前页面跳转
                messageHandler.obtainMessage(CURRENTPAGE, interceptUrl).sendToTarget();
            }
        }

        @Override
        @JavascriptInterface
        public void notbackpressed(String jsonString) throws JSONException {
            // Remembers the page's key and marks that the page asked to take over the back press.
            super.notbackpressed(jsonString);
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            backPressedKey = jsonObject.optString("key");
            LogUtil.i(TAG, "backPressedKey = " + backPressedKey);
            isNotbackpressed = true;
        }

        @JavascriptInterface
        //上下滑动时头部渐变
        public void colorGrad(String jsonString) throws JSONException {
            // Fades the header in as the page scrolls, using color, a string that Color.parseColor
            // accepts, and scrollY. For example, scrollY 125 falls in the "> 120" band and gives
            // alpha 0.4.
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            final String startColor = data.optString("color");
            final int scrollY = data.optInt("scrollY");
            LogUtil.i(TAG, "scrollY= " + scrollY);
            runOnUiThread(new Runnable() {
                // This flag belongs to one Runnable, and each bridge call makes a new one, so the
                // background color and style switch are applied again on every call that reaches
                // startChangeStyle.
                boolean isStartChange = false;

                @Override
                public void run() {
                    // Only style "10" swaps icons here: pressed icons and the title above 150,
                    // normal icons and no title at 150 or below.
                    if (scrollY > 150) {
                        if (topBarStyle.equals("10")) {
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setText(null);
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(middleTitle);
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_press));
                            rightBtnIconIv.setVisibility(View.GONE);
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            backButton.setVisibility(View.VISIBLE);
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                            titleView.setText("");
                            backButton.setText(null);
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                            rightBtnIconIv.setVisibility(View.GONE);
                        }
                    }
                    if (scrollY > 150) {
                        topBarColorLayout.setAlpha(1.0f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 145) {
                        topBarColorLayout.setAlpha(0.7f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 140) {
                        topBarColorLayout.setAlpha(0.6f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 130) {
                        topBarColorLayout.setAlpha(0.5f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 120) {
                        topBarColorLayout.setAlpha(0.4f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 110) {
                        topBarColorLayout.setAlpha(0.3f);
                        startChangeStyle(startColor);
                    } else if (scrollY > 100) {
                        topBarColorLayout.setAlpha(0.2f);
                        startChangeStyle(startColor);
                    } else {
                        // At 100 or below the header is fully transparent. Style "1" hides its
                        // title, divider and right button, and style "5" hides the whole header
                        // again.
                        topBarColorLayout.setAlpha(0.0f);
                        if (topBarStyle.equals("1")) {
                            titleView.setVisibility(View.GONE);
                            topBarDivideLine.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                        } else if (topBarStyle.equals("5")) {
                            commonHeaderLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Sets the header color and reveals the title for style "1", or the whole header
                // with a back button for style "5".
                public void startChangeStyle(String startColor) {
                    if (!isStartChange) {
                        isStartChange = true;
                        topBarColorLayout.setBackgroundColor(Color.parseColor(startColor));
                        if (topBarStyle.equals("1")) {
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                        } else if (topBarStyle.equals("5")) {
                            commonHeaderLayout.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setBackground(getResources().getDrawable(R.drawable.back_bt));
                            backButton.setText(null);
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        //上下滑动时头部渐变
        public void colorGradDepth(String jsonString) throws JSONException {
            // Here color is a packed ARGB integer, not a string. A missing value reads as 0, which
            // paints the header fully transparent.
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            int startColor = data.optInt("color");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topBarColorLayout.setBackgroundColor(startColor);
                }
            });
        }

        @Override
        @JavascriptInterface
        //上下滑动时头部渐变
        public void colorGradLight() {
            // Clears the header background to transparent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topBarColorLayout.setBackgroundColor(0);
                }
            });
        }

        @Override
        @JavascriptInterface
        //隐藏头部
        public void topBarVisible(String jsonString) throws JSONException {
            // The header is made visible first. hide "1" uses the pressed arrow, "2" the close
            // icon, "3" hides the header again, and "0" picks the arrow by topBarSolidState.
            LogUtil.i(TAG, "topBarVisible jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key");
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            final String hide = data.optString("hide");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonHeaderLayout.setVisibility(View.VISIBLE);

                    if (hide.equals("1")) {
                        setBackBtnParams(R.drawable.ic_back_btn_press);
                    } else if (hide.equals("0")) {
                        // topBarSolidState is 1 after flexBoxRefresh made the header solid and 0
                        // after it made it transparent, so "0" picks the arrow that matches the
                        // current background.
                        if (topBarSolidState == 0) {
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                        } else {
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                        }
                    } else if (hide.equals("2")) {
                        setBackBtnParams(R.drawable.ic_close);
                    } else if (hide.equals("3")) {
                        commonHeaderLayout.setVisibility(View.GONE);
                    }
                }
            });
        }


        @Override
        @JavascriptInterface
        //修改右侧按钮颜色
        public void changeRightButColor(String jsonString) throws JSONException {
            // The right button flag is stored at once on the bridge thread. The text color is
            // applied later on the UI thread.
            LogUtil.i(TAG, "changeRightButColor jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            final String color = data.optString("color");
            isClickRightBut = data.optBoolean("flag");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightButton.setTextColor(Color.parseColor(color));
                }
            });
        }

        @JavascriptInterface
        //取消手机支付
        public void isCancelMobilePay(String params) throws JSONException {
            LogUtil.i(TAG, "isCancelMobilePay jsonString = " + params);
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            // "1" sends every later back press to cancelCmccPay, and any other value restores
            // normal back handling.
            isCancelMobilePay = data.optString("isCancel");
        }


        @Override
        @JavascriptInterface
        public void backButtonEnabled(String params) throws JSONException {
            // Stores the page's "enabled" value in isCallCancelTicketsPay.
            LogUtil.i(TAG, "backButtonEnabled jsonString = " + params);
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            isCallCancelTicketsPay = data.optString("enabled");
        }

        //下拉刷新
        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String params) throws JSONException {
            // An atTheTop of "0" lets pull-to-refresh trigger, and any other value blocks it. For
            // style "10", "0" also gives a solid white header with title, divider and pressed
            // icons and sets topBarSolidState to 1, while other values restore the transparent
            // header and set it to 0.
            LogUtil.i(TAG, "flexBoxRefresh jsonString = " + params);
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            final String atTheTop = data.optString("atTheTop");
            if (atTheTop.equals("0") || "0" == atTheTop) {
                webView.setWipeUp(true);
            } else {
                webView.setWipeUp(false);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (atTheTop.equals("0")) {
                        if (topBarStyle.equals("10")) {
                            LogUtil.i(TAG, "middleTitle = " + middleTitle);
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setText(null);
                            topBarSolidState = 1;
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            topBarColorLayout.setAlpha(1);
                            topBarColorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_press));
                            rightBtnIconIv.setVisibility(View.GONE);
                            fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.a6));
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            backButton.setVisibility(View.VISIBLE);
                            topBarSolidState = 0;
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                            topBarColorLayout.setAlpha(0);
                            topBarColorLayout.setBackgroundColor(0);
                            backButton.setText(null);
                            titleView.setText("");

                            topBarDivideLine.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                            rightBtnIconIv.setVisibility(View.GONE);
                            fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.transparent));
                        }
                    }
                }
            });
        }

        //改变购物车数量
        @Override
        @JavascriptInterface
        public void changeCartGoods(String params) throws JSONException {
            // goodsNum is stored at once. A triggerSource of "1" with the style "7" animation
            // loaded flies the cart icon and sets the badge when the animation ends; otherwise the
            // badge is set immediately.
            LogUtil.i(TAG, "changeCartGoods jsonString = " + params);
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            goodsNums = data.optString("goodsNum");
            final String triggerSource = data.optString(
                    "triggerSource");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (triggerSource.equals("1") && mShopCarAnimation != null) {
                        //添加购物车
                        shopcarAnimationIv.setVisibility(View.VISIBLE);
                        shopcarAnimationIv.startAnimation(mShopCarAnimation);
                    } else {
                        LogUtil.i("-->", "triggerSource:" + triggerSource);
                        detailShopNumTv.setText(goodsNums);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeMsgCount(String params) throws JSONException {
            // Uses the same goodsNums field as the cart count. A triggerSource of "1" leaves the
            // badge text as it is.
            LogUtil.i(TAG, "changeMsgCount jsonString = " + params);
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            goodsNums = data.optString("msgCount");
            final String triggerSource = data.optString(
                    "triggerSource");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!triggerSource.equals("1")) {
                        detailShopNumTv.setText(goodsNums);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void multiplePicUploads(String params)
                throws JSONException {
            // Stores the crop settings in fields because the camera result arrives later in
            // onActivityResult. Missing numbers read as 0, so maxSelectNum 0 later becomes 5.
            LogUtil.i(TAG, "multiplePicUploads jsonString = " + params);
            isMultiplePicUploads = true;
            JSONObject jsonObject = new JSONObject(params);
            // 解析JSONObject
            JSONObject data = jsonObject.getJSONObject("data");
            final String index = data.optString("index");
            enableCrop = data.optBoolean("enableCrop");
            cropW = data.optInt("cropW");
            cropH = data.optInt("cropH");
            cropMode = data.optInt("cropMode");
            int selectMode = data.optInt("selectMode");
            int maxSelectNum = data.optInt("maxSelectNum");
            boolean isShowCamera = data.optBoolean("isShowCamera");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //1:拍照 其他:相册
                    if (index.equals("1")) {
                        // index "1" goes through the camera permission flow. Any other value opens
                        // the picture selector with the options just read.
                        initCameraPermission();
                    } else {
                        initPictureSelector(enableCrop, cropW, cropH, cropMode, selectMode, maxSelectNum, isShowCamera);
                    }
                }
            });


        }

        @Override
        @JavascriptInterface
        public void setSwipeBackState(String jsonString)
                throws JSONException {
            // A state of false turns off the swipe-back gesture for this activity, and true turns
            // it back on.
            super.setSwipeBackState(jsonString);
            LogUtil.i(TAG, "setSwipeBackState jsonString = " + jsonString);
            JSONObject data = new JSONObject(jsonString).getJSONObject("data");
            boolean state = data.optBoolean("state");
            setSwipeBackEnable(state);
        }
    }
}
