/*
 * Shows one web page in an X5WebView under a native top bar whose layout comes from a style code,
 * and keeps the page and the native screen talking in both directions. initView finds the views,
 * reads the title, style and url from the launching intent (a query string on the url can override
 * them), builds the bar and installs the web client and the "appBridge" JavaScript interface;
 * initData then loads the url. The page calls WebAppInterface methods with JSON strings to restyle
 * the bar, update badges, open pages or pick pictures. Native results (camera, gallery, crop, QR
 * scan, payment) come back through onActivityResult and reach the page as JavaScript built by
 * JsFunctionsUtil. The back key and back button ask the page first, while a finished swipe-back
 * closes the activity directly.
 */
package cn.ellator.film.xflh.activity;

import android.app.Activity;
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
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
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
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The top bar buttons and the reload button use onClick, the pull-to-refresh gesture uses
 * onRefresh, and EasyPermissions reports permission answers to the PermissionCallbacks methods.
 */
public class FirstDegWebViewActivity extends MFBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    /**
     * The same code is used by openNewPage's startActivityForResult and is also handed to the
     * bridge, so pages opened from either place report back here.
     */
    private static final int SECOND_REQUEST_CODE = 2;
    private static final String TAG = "FirstDegWebViewActivity";
    /**
     * Holds the page address from the intent. After initTopBar it is never null (a missing extra
     * becomes ""). Pull-to-refresh, the reload button and several onActivityResult branches reload
     * this same value.
     */
    private String url;
    /**
     * Rebuilt on every clickBack to hold the back payload that goes to the page script.
     */
    private JSONObject params;
    private JSONObject data;
    /**
     * When it equals "ShowAdsActivity", clickBack finishes the screen at once and the page script
     * is not called.
     */
    private String pageSource;
    /**
     * Created only for top bar style "7". In every other style it stays null, so changeCartGoods
     * writes the badge text straight away and plays no animation.
     */
    private Animation mShopCarAnimation;
    private ImageView rightBtnIconIv;
    /**
     * Set to true by the multiplePicUploads bridge call and not cleared in this class. The camera
     * branch of onActivityResult uses it to choose between the page's crop settings and the fixed
     * head-size crop.
     */
    private boolean isMultiplePicUploads;
    private Uri mUri;
    /**
     * Together with cropW, cropH and cropMode, stores the crop settings sent by
     * multiplePicUploads. The camera result arrives later in onActivityResult, so these values
     * must outlive the bridge call.
     */
    private boolean enableCrop;
    private int cropW;
    private int cropH;
    private int cropMode;

    private TextView detailShopNumTv;
    private RelativeLayout shopcarLayout;
    private ImageView shopcarAnimationIv;
    private ViewGroup.LayoutParams backBtnParams;
    private RelativeLayout loading_layout;
    private SwipeBackLayout mSwipeBackLayout;
    private ImageView mImageView;
    private crosswalkWebAppBridge appBridge;
    private MyGifView progressBar;
    /**
     * Becomes true once the page calls notbackpressed.
     */
    private boolean isNotbackpressed = false;
    /**
     * startTime is taken in shouldOverrideUrlLoading and endTime in onPageCommitVisible. loadTime
     * is their difference, so a start at 1000 ms and an end at 1850 ms give 850 ms.
     */
    private long startTime;
    private long endTime;
    private String flag;
    private Intent intent;
    private long loadTime;
    /**
     * Holds the available memory when a navigation starts. onPageCommitVisible then replaces it
     * with how far available memory has dropped since.
     */
    private long loadUsedMemory;
    /**
     * The last swipe-back state reported by SwipeBackLayout. While it is non-zero, the web view's
     * touch listener consumes ACTION_CANCEL.
     */
    private int scrollState;
    /**
     * The refresh layout's RelativeLayout params. Each top bar style changes their topMargin so
     * the web content sits below the bar or under it.
     */
    private RelativeLayout.LayoutParams xwalkParams;
    private X5WebView xwalkView;
    private XWalkViewSwipeRefreshLayout mRefreshLayout;

    /**
     * Badge text shared by the cart count and the message count. The cart animation's end listener
     * reads it, so it has to be set before the animation starts.
     */
    private String goodsNums = "0";
    /**
     * Holds the current picker selection. initPictureSelector clears it and gives it to the picker
     * config, and the select callback replaces it with the returned list.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();

    @Override
    public int getLayoutResID() {
        // Provides the layout that initView searches with findView.
        return R.layout.common_fragment_activity_page;
    }

    /**
     * The order of steps matters. mRefreshLayout must be found before initTopBar, because the
     * style code writes its layout params. The top bar must exist before initWebView, because the
     * chrome client writes the received title into headerTitle.
     */
    @Override
    public void initView() {
        // 增加到Activity容器中
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        // 开启监听键盘的高度
        getKeyBoarHeight();
        mRefreshLayout = findView(R.id.refresh_layout);

        pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
        xwalkView = pullRefreshWebView.getRefreshableView();

        loadingBgLayout = findView(R.id.load_bg);
        progressBar = findViewById(R.id.progressbar);
        // The loading indicator is an animated GIF view. The reload button un-pauses it, and
        // closeProgressBar fades it out.
        progressBar.setMovieResource(R.drawable.bg_progress_bar);
        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailIv = findView(R.id.load_fail_iv);
        loadFailTv = findView(R.id.tv_load_fail);
        reloadBtn = findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(this);
        loading_layout = findViewById(R.id.loading_layout);

        mRefreshLayout.setColorSchemeResources(null);
        mRefreshLayout.setOnRefreshListener(this);
        // webview上滑下拉swipeRefreshWidget刷新布局
        xwalkParams = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        mSwipeBackLayout = getSwipeBackLayout();
        // Swipe-back can only start from the left edge. When the swipe completes, initListener's
        // finish listener closes the screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // init TopBar in this method
        initTopBar(xwalkParams);
        // init webview settings in this method
        initWebView();

    }

    /**
     * 获取输入法高度
     */
    private void getKeyBoarHeight() {
        // 开启监听键盘高度
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // A height of 0 is ignored. Any other height is converted from pixels with
            // MobileUtil.px2dip before it goes to the page, so the page gets a density-independent
            // value.
            @Override
            public void keyBoardShow(int height) {
                // 键盘高度为height
                if (height == 0) {
                    return;
                }

                // 键盘弹出回调
                loadUrl(JsFunctionsUtil.showKeyboard(MobileUtil.px2dip(FirstDegWebViewActivity.this, height)));
            }

            @Override
            public void keyBoardHide(int height) {
                // 键盘收起回调
                loadUrl(JsFunctionsUtil.hiddenKeyboard());
            }
        });
    }

    /**
     * init topBar
     *
     * @param params
     */
    public void initTopBar(RelativeLayout.LayoutParams params) {
        fakeStatusBar = findView(R.id.fake_status_bar);
        headerLayout = findView(R.id.ll_common_header);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);
        topBarColorLayout = findView(R.id.top_bar_color_fl);
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backBt = findView(R.id.back_bt);
        backBt.setOnClickListener(this);
        rightBt = findView(R.id.right_bt);
        rightBt.setOnClickListener(this);
        headerTitle = findView(R.id.header_title);
        shopcarLayout = findView(R.id.shop_car_layout);
        rightBtnIconIv = findView(R.id.detail_shopping_cart);
        shopcarLayout.setOnClickListener(this);
        shopcarAnimationIv = findView(R.id.cart_anim_icon);
        detailShopNumTv = findView(R.id.detail_shopping_new);

        intent = getIntent();
        flag = intent.getStringExtra("flag");
        url = intent.getStringExtra("url");
        // An absent url becomes empty so that redirectUrlProcess's contains() checks and later
        // loads never see null.
        if (url == null) url = "";
        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");
        pageSource = intent.getStringExtra("pageSource");
        // 重定向的url处理方式
        redirectUrlProcess();
        // 获取topbar title from startForResult
        LogUtil.i(TAG, "middleTitle:" + middleTitle);
        // 获取topbar style from startForResult
        LogUtil.i(TAG, "topBarStyle:" + topBarStyle);

        // Splits at the first underscore. The title "Detail_product/view" gives middleTitle
        // "Detail" and pagePath "product/view". "A_b_c" gives "A" and "b_c". A title without an
        // underscore leaves pagePath unchanged.
        if (FormatUtil.isEmpty(middleTitle)) {
            middleTitle = "";
        } else {
            if (middleTitle.contains("_")) {
                // 获取pagePath
                pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
                pagePathTitle = pagePath;
                middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
            }
        }

        LogUtil.i(TAG, "pagePath:" + pagePath);

        /*选择城市未选择到最低2级的时候 disable 侧滑出栈*/
        if ("default/city".equals(pagePath)) {
            String setlectedInfos = ShareUtil.getString(FirstDegWebViewActivity.this, "setlectedInfos", "");
            if (FormatUtil.isEmpty(setlectedInfos) || setlectedInfos.length() < 3) {
                setSwipeBackEnable(false);
            }
        }

        // Marks pages listed in the appoinPagePath array. For those pages the ACTION_MOVE handler
        // sets pull-to-refresh from the web view's scroll position rather than always enabling it.
        String[] appointPagePaths = getResources().getStringArray(R.array.appoinPagePath);
        for (String path : appointPagePaths) {
            if (pagePath.equals(path)) {
                isAppointPage = true;
            }
        }

        // An empty style means "0". "2_Save" gives topBarStyle "2" and rightBtText "Save", the
        // text that styles "2" and "9" show on the right button.
        if (FormatUtil.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else {
            if (topBarStyle.contains("_")) {
                rightBtText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
                topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
            }
        }

        // Codes that are not listed reach default and leave the layout as inflated.
        switch (topBarStyle) {
            // Standard bar: the content is pushed below the bar, with a back arrow, the title and
            // the divider, and no right button.
            case "0":
            case "":
                setImmersiveNormal(params);
                backBt.setVisibility(View.VISIBLE);
                backBt.setText(null);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.GONE);
                break;
            // A transparent bar over the page. setImmersiveNormal is not called, so the content is
            // not pushed down. colorGrad later fades the bar in and shows the title as the page
            // scrolls.
            case "1":
                backBt.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.arrow_left_white_circle);
                backBt.setText(null);
                topBarColorLayout.setBackgroundColor(0);
                headerTitle.setVisibility(View.GONE);
                headerTitle.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightBt.setVisibility(View.GONE);
                break;
            // Same as style "0", plus a text right button that shows rightBtText. Tapping it sends
            // clickRightEnsure to the page.
            case "2":
                setImmersiveNormal(params);
                backBt.setVisibility(View.VISIBLE);
                backBt.setText(null);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.VISIBLE);
                rightBt.setText(rightBtText);
                break;
            // The close-icon header with the title shown. See titleStyle3.
            case "3":
                titleStyle3(params, true);
                break;
            // Standard bar without a back button.
            case "4":
                setImmersiveNormal(params);
                backBt.setVisibility(View.GONE);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.GONE);
                break;
            // The whole header is hidden. colorGrad's startChangeStyle shows it again once the
            // page has scrolled past 100.
            case "5":
                headerLayout.setVisibility(View.GONE);
                headerTitle.setTextColor(Color.WHITE);
                break;
            // Like style "1" but with the plain back icon.
            case "6":
                backBt.setVisibility(View.VISIBLE);
                backBt.setText("");
                setBackBtnParams(R.drawable.ic_back_btn_nomal);
                topBarColorLayout.setBackgroundColor(0);
                headerTitle.setVisibility(View.GONE);
                headerTitle.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightBt.setVisibility(View.GONE);
                break;
            // Standard bar with a cart icon and badge. Adding to the cart plays cart_anim, and the
            // badge text only changes in onAnimationEnd, after the item has visibly arrived.
            case "7":
                setImmersiveNormal(params);
                backBt.setText(null);
                backBt.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.shop_car));
                rightBtnIconIv.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailShopNumTv.getLayoutParams();
                // The badge is placed with no top offset next to the cart icon. Style "8" moves it
                // 5dp up instead.
                layoutParams.topMargin = 0;
                detailShopNumTv.setLayoutParams(layoutParams);
                // 初始化动画
                mShopCarAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
                mShopCarAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 重新设置购物车上显示的商品数量
                        detailShopNumTv.setText(goodsNums);
                        // 隐藏"shopcarAnimationIv"
                        shopcarAnimationIv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            // Standard bar with a message icon. changeMsgCount fills its badge.
            case "8":
                setImmersiveNormal(params);
                backBt.setText(null);
                backBt.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_news));
                rightBtnIconIv.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams msgCountParams = (RelativeLayout.LayoutParams) detailShopNumTv.getLayoutParams();
                msgCountParams.topMargin = MobileUtil.dip2px(this, -5f);
                detailShopNumTv.setLayoutParams(msgCountParams);
                break;
            // No back button, with a text right button and no icon layout.
            case "9":
                setImmersiveNormal(params);
                backBt.setText(null);
                backBt.setVisibility(View.GONE);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.VISIBLE);
                rightBt.setText(rightBtText);
                shopcarLayout.setVisibility(View.GONE);
                break;
            // Draws under a transparent status bar with a light status bar. The bar starts
            // transparent with the plain back icon. flexBoxRefresh and colorGrad switch it to an
            // opaque bar with a title. The share icon is loaded but kept hidden.
            case "10":
                // 透明状态栏
                fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.transparent));
                StatusBarUtil.setTransparentForImageViewInFragment(this, null);
                StatusBarUtil.setLightMode(this);
                applyStatusBarHeight(fakeStatusBar);
                backBt.setVisibility(View.VISIBLE);
                setBackBtnParams(R.drawable.ic_back_btn_nomal);
                backBt.setText(null);
                topBarColorLayout.setBackgroundColor(0);
                headerTitle.setVisibility(View.GONE);
                topBarDivideLine.setVisibility(View.GONE);
                rightBt.setVisibility(View.GONE);
                shopcarLayout.setVisibility(View.VISIBLE);
                detailShopNumTv.setVisibility(View.GONE);
                // The icon is set to wrap its drawable, so the share image shows at its own size.
                ViewGroup.LayoutParams iconParams = rightBtnIconIv.getLayoutParams();
                iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rightBtnIconIv.setLayoutParams(iconParams);
                rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                rightBtnIconIv.setVisibility(View.GONE);
                break;
            // Standard bar with a back button sized to its content. The share icon is loaded but
            // hidden, and so is the badge.
            case "11":
                setImmersiveNormal(params);
                backBt.setVisibility(View.VISIBLE);
                backBt.setText(null);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                backBtnParams = backBt.getLayoutParams();
                backBtnParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                backBtnParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                backBt.setLayoutParams(backBtnParams);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightBt.setVisibility(View.GONE);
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
     * 沉浸式状态栏 浅色模式
     */
    private void setImmersiveNormal(RelativeLayout.LayoutParams params) {
        StatusBarUtil.setColor(this, 0x00, 0);
        StatusBarUtil.setLightMode(this);
        applyStatusBarHeight(fakeStatusBar);
        params.topMargin = TextUtil.getDimensionPx(R.dimen.x144) + StatusBarUtil.getStatusBarHeight(this);
        mRefreshLayout.setLayoutParams(params);
    }

    /**
     * 返回按钮加图标
     *
     * @param drawableResource
     */
    private void setBackBtnParams(int drawableResource) {
        Drawable leftDrawable = getResources().getDrawable(drawableResource);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        backBt.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * 重定向的url处理方式,从url参数中读取title和style
     */
    public void redirectUrlProcess() {
        if (url.contains("title") && url.contains("style")) {
            try {
                String urlResult = URLDecoder.decode(url, "UTF-8");
                int index = urlResult.lastIndexOf("?");
                String result = urlResult.substring(index + 1);
                String[] pairs = result.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    String pair = pairs[i];
                    if (!TextUtil.isStrEmpty(pair)) {
                        if (pair.startsWith("title=")) {
                            // A limit of 2 keeps any '=' inside the value, so "title=a=b" yields
                            // "a=b".
                            middleTitle = pair.split("=", 2)[1];
                        } else if (pair.startsWith("style=")) {
                            topBarStyle = pair.split("=", 2)[1];
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * title style 3
     */
    public void titleStyle3(RelativeLayout.LayoutParams params, boolean showTitle) {
        if (params == null) {
            params = (RelativeLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        }
        headerLayout.setVisibility(View.VISIBLE);
        topBarDivideLine.setVisibility(View.GONE);
        rightBt.setVisibility(View.GONE);
        shopcarLayout.setVisibility(View.GONE);
        detailShopNumTv.setVisibility(View.GONE);
        params.topMargin = 0;
        mRefreshLayout.setLayoutParams(params);
        // This cast needs the back button's parent to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) backBt.getLayoutParams();
        param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        backBt.setLayoutParams(param);
        backBt.setVisibility(View.VISIBLE);
        setBackBtnParams(R.drawable.ic_close);
        backBt.setTextColor(getResources().getColor(R.color.a1));
        topBarColorLayout.setBackgroundColor(0);
        if (showTitle) {
            headerTitle.setText(middleTitle);
            headerTitle.setVisibility(View.VISIBLE);
        } else {
            headerTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the web client (which shows the loading and failure views and times each load), a
     * chrome client that copies a non-empty page title into the header and the title fields, and
     * the bridge under the name "appBridge". clickBack's fallback script calls the bridge by that
     * same name.
     */
    public void initWebView() {
        xwalkView.setXfkWebViewClient(new MyWebViewClient(this, loadingBgLayout, progressBar, loadFailLayout, loadFailIv,
                loadFailTv));
        xwalkView.setXfkWebChromeClient(new BaseX5WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.i(TAG, "onReceivedTitle" + title);
                if (!TextUtil.isStrEmpty(title)) {
                    headerTitle.setText(title);
                    middleTitle = title;
                    pagePathTitle = title;
                }
                super.onReceivedTitle(view, title);
            }
        });
        appBridge = new WebAppInterface(this, xwalkView, messageHandler, progressBar, SECOND_REQUEST_CODE);
        xwalkView.xfkAddJavascriptInterface(appBridge, "appBridge");
    }

    @Override
    public void initData() {
        // The marker is added only once, so a user agent that already contains "AppVersion" is
        // left alone. Pages can read the app version from it.
        String userAgent = xwalkView.getXfkUserAgent();
        if (!userAgent.contains("AppVersion")) {
            xwalkView.setXfkUserAgent(userAgent + " AppVersion/" + appVersion);
        }
        LogUtil.i(TAG, "userAgent：" + xwalkView.getXfkUserAgent());
        // The buffer holds only the url, so the page loaded is exactly the url field.
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        loadUrl(sb.toString());
        LogUtil.i(TAG, "url：" + sb.toString());
        LogUtil.i(TAG, "X5内核加载成功？" + xwalkView.getXfkX5WebViewExtension());
    }

    /**
     * EasyPermissions passes the answer on to onPermissionsGranted or onPermissionsDenied. An
     * exception thrown there is logged and not rethrown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            LogUtil.i(TAG, "onRequestPermissionsResult:" + e.toString());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.toString());
        // Granting location reloads the page, so that it can use the location it asked for.
        if (PermissionUtil.PERMISSION_LOCATION_CODE == requestCode) {
            onRefresh();// 重新执行一遍onRefresh
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG, "onPermissionsDenied:" + perms.toString());
        // The settings dialog appears only while AppManager reports this activity as still active,
        // and only when at least one permission is permanently denied.
        if (!AppManager.getAppManager().isFinish(this)) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle(TextUtil.getString(R.string.dialogmsg)).setRationale(TextUtil.getString(R.string.dialog_permission_1)).build().show();
            }
        }
    }

    /**
     * 拍照、相册选择
     */
    private void initPictureSelector(boolean enableCrop, int cropW, int cropH, int copyMode, int selectMode, int maxSelectNum, boolean showCamera) {
        selectMedia.clear();
        // The page's maxSelectNum defaults to 0 through optInt when absent, and 0 is read as 5.
        if (maxSelectNum == 0) maxSelectNum = 5;
        // 配置选图
        // 先初始化参数配置信息
        FunctionConfig config = new FunctionConfig();
        config.setType(1);
        config.setCopyMode(copyMode);
        // 是否压缩
        config.setCompress(true);
        // 是否开启像素压缩
        config.setEnablePixelCompress(true);
        // 是否开启质量压缩
        config.setEnableQualityCompress(true);
        config.setMaxSelectNum(maxSelectNum);
        config.setSelectMode(selectMode);
        config.setShowCamera(showCamera);// 在内部显示相机
        config.setEnablePreview(true);// 是否可预览
        config.setEnableCrop(enableCrop);// 是否裁剪
        config.setPreviewVideo(true);// 是否预览视频
        config.setRecordVideoDefinition(1);
        config.setRecordVideoSecond(60);// 视频秒数
        config.setCropW(cropW);
        config.setCropH(cropH);
        config.setCheckNumMode(true);
        config.setCompressQuality(100);
        config.setImageSpanCount(4);// 每行显示个数
        config.setSelectMedia(selectMedia);
        config.setCompressFlag(1);
        PictureConfig.init(config);
        PictureConfig.getPictureConfig().openPhoto(FirstDegWebViewActivity.this, resultCallback);
    }

    /**
     * start other page for result
     */
    public void openNewPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        // The title can carry the page path after an underscore, so a title with "film/videoplay"
        // in it opens the video player, and everything else opens a web page activity.
        if (args[1].contains("film/videoplay")) {
            intent.setClass(this, PlayVideoActivity.class);
        } else {
            intent.setClass(this, SeventhDegWebViewActivity.class);
        }
        startActivityForResult(intent, SECOND_REQUEST_CODE);
    }

    @Override
    public void loadUrl(String url) {
        if (xwalkView != null) {
            xwalkView.xfkLoadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    /**
     * xWalkView GoBack
     */
    public void clickBack() {
        if ("default/city".equals(pagePath)) {
            String setlectedInfos = ShareUtil.getString(FirstDegWebViewActivity.this, "setlectedInfos", "");
            if (FormatUtil.isEmpty(setlectedInfos) || setlectedInfos.length() < 3) {
                DialogUtil.showAlertDialog(FirstDegWebViewActivity.this, TextUtil.getString(R.string.dialogmsg), TextUtil.getString(R.string.chose_city),
                        TextUtil.getString(R.string.iknow), false);
                return;
            }
        }

        // 广告落地页
        if (!FormatUtil.isEmpty(pageSource) && pageSource.equals("ShowAdsActivity")) {
            AppManager.getAppManager().finishActivity();
            return;
        }

        // The payload {"data":{"from":"app","isRoot":"0"}} is put into the script between single
        // quotes.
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
        // If the page has no webBridge.onBackPressed, the catch block calls appBridge.close with
        // the payload, so the page script decides whether this screen closes.
        loadUrl("javascript:try{webBridge.onBackPressed()}"
                + "catch(e){console.log('catch error call close');appBridge.close('" + params + "')}");
    }

    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume ");
        super.onResume();
        if (xwalkView != null) {
            // Timers are resumed and paused to match the activity lifecycle, so page scripts stop
            // running while the activity is not in the foreground.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        if (xwalkView != null) {
            // The view is destroyed and then set to null, so later loadUrl calls do nothing
            // instead of touching a destroyed view.
            xwalkView.destroyX5WebView();
            xwalkView = null;
        }
    }

    /**
     * The first chain is checked by result code (and by request code 101 for a scan). The switch
     * after it is checked by request code on its own, so one result can go through both. The
     * payment branch's early return skips the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle extras = null;
        String fileName;
        Bitmap bitmap = null;

        // A cancel that carries an intent is passed on to this activity's caller unchanged, and
        // this page reloads.
        if (resultCode == Activity.RESULT_CANCELED && intent != null) {
            setResult(resultCode, intent);
            loadUrl(url);

        } else if (resultCode == Constants.REFRESH_LAST_PAGE) {
            // 刷新上一个Activity的页面
            loadUrl(url);

        } else if (requestCode == 101 && intent != null) {
            // 扫二维码返回
            String qrCode = intent.getStringExtra("code");
            // Sends {"code":"0","msg":"success","data":{"qrcode":...}} to the page callback
            // registered under payKey.
            JSONObject params = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("qrcode", qrCode);
                params.put("code", "0");
                params.put("msg", "success");
                params.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "ScanCode->appCallback('" + payKey + "','" + params + "')");
            loadUrl(JsFunctionsUtil.appCallback(payKey, params));

        } else if (resultCode == Constants.WebPayResultCode) {
            // The returned intent decides the message. Without a flag the method returns. "tp_web"
            // only shows a toast. Every other flag gets a toast and a callback carrying payFlag
            // and backType.
            flag = intent.getStringExtra("flag");
            int backType = intent.getIntExtra("backType", 0);
            if (FormatUtil.isEmpty(flag)) return;
            String backString = null;
            if ("tp_web".equals(flag)) {
                // 第三方支付 浏览器支付
                DialogUtil.showToastMsg(FirstDegWebViewActivity.this, getString(R.string.label_close_third));
                return;
            } else {
                // 工行、建行、浦发支付手动关闭
                if ("icbc_web_pay".equals(flag)) {
                    backString = getString(R.string.label_close_icbc);
                } else if ("ccb_web_pay".equals(flag)) {
                    backString = getString(R.string.label_close_ccb);
                } else if ("spdb_web_pay".equals(flag)) {
                    backString = getString(R.string.label_close_spdb);
                }
                DialogUtil.showToastMsg(FirstDegWebViewActivity.this, backString);

                JSONObject params = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("payFlag", flag);
                    data.put("backType", backType);
                    params.put("code", "0");
                    params.put("msg", "success");
                    params.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty payKey falls back to "key0", so the callback still has a key.
                if (FormatUtil.isEmpty(payKey)) payKey = "key0";
                LogUtil.i(TAG, "WebPay->appCallback('" + params + "')");
                loadUrl(JsFunctionsUtil.appCallback(payKey, params));
            }

        }

        switch (requestCode) {

            // The photo is read from a fixed cache file, photoimage.jpg. Multiple-upload requests
            // either crop it with the page's size and mode or send it downscaled. A single request
            // crops it with the fixed head size and mode 1.
            case ImageUtil.REQUEST_CAMERA:
                // 相机
                if (resultCode == Activity.RESULT_OK) {
                    File file = new File(FileUtil.getAppImgCachePath() + File.separator + "photoimage.jpg");
                    if (isMultiplePicUploads) {
                        if (enableCrop) {
                            // 裁剪
                            if (file.exists()) {
                                mUri = ImageUtil.photoClip(FirstDegWebViewActivity.this, Uri.fromFile(file), cropW,
                                        cropH, cropMode);
                            }
                        } else {
                            // 不裁剪
                            Bitmap photoBitmap = BitmapUtils.createBitmap(file.getAbsolutePath(),
                                    BitmapUtils.defaultCompressMaxPixel, BitmapUtils.defaultCompressMaxPixel);
                            String base64 = BitmapUtils.bitmapToBase64String(photoBitmap, Bitmap.CompressFormat.JPEG,
                                    80);
                            LogUtil.i(TAG, "base64-->:" + base64);
                            // 保存压缩后用于上传的图片
                            String pictureName = FileUtil.getAppImgCachePath() + File.separator
                                    + FormatUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
                            BitmapUtils.saveFile(photoBitmap, pictureName);
                            LogUtil.i("保存拍照的图片大小:", new File(pictureName).length() / 1024 + "k");
                            // 传递base64
                            loadUrl(JsFunctionsUtil.transmitBase64(base64, -1));
                        }
                    } else {
                        // 裁剪
                        if (file.exists()) {
                            // On API 23 and up the cropper gets a content URI from the
                            // FileProvider with authority package name plus ".fileProvider". Older
                            // versions get a file URI.
                            mUri = ImageUtil.photoClip(
                                    FirstDegWebViewActivity.this,
                                    android.os.Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(FirstDegWebViewActivity.this, getPackageName()
                                            + ".fileProvider", file) : Uri.fromFile(file), BitmapUtils.defaultHeadWidth,
                                    BitmapUtils.defaultHeadHeight, 1);
                        }
                    }
                }
                break;

            // A picked gallery image is always cropped with the head size and mode 1. The crop
            // result returns as REQUEST_CROP.
            case ImageUtil.REQUEST_GALLERY:
                if (intent != null) {
                    // 图片裁剪
                    mUri = ImageUtil.photoClip(FirstDegWebViewActivity.this, intent.getData(),
                            BitmapUtils.defaultHeadWidth, BitmapUtils.defaultHeadHeight, 1);
                }
                break;

            // On API 23 and up the crop output is read from ImageUtil.imageUri. Older versions use
            // the "data" bitmap in the extras, or decode the returned URI when there are no
            // extras. The bitmap is then sent as PNG base64 with index -1 and saved.
            case ImageUtil.REQUEST_CROP:
                if (intent != null) {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        try (InputStream in = getContentResolver().openInputStream(ImageUtil.imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "catch exception" + e.toString());
                            CrashReport.postCatchedException(e);
                        }
                    } else {
                        extras = intent.getExtras();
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

                    String base64 = BitmapUtils.bitmapToBase64String(bitmap, Bitmap.CompressFormat.PNG, 100);
                    LogUtil.i(TAG, "base64:" + base64);
                    // 传递base64
                    loadUrl(JsFunctionsUtil.transmitBase64(base64, -1));
                    // 保存头像
                    fileName = FileUtil.getAppImgCachePath() + File.separator
                            + FormatUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
                    BitmapUtils.saveFile(bitmap, fileName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i(TAG, "onNewIntent ");
    }

    /**
     * 选择完图片回调
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> medias) {
            selectMedia = medias;
            for (int i = 0; i < selectMedia.size(); i++) {
                LocalMedia media = selectMedia.get(i);

                LogUtil.i("CompressPath:", media.getCompressPath() + "");

                Bitmap bitmap;
                if (media.isCompressed()) {
                    LogUtil.i("CompressPath size:", new File(media.getCompressPath()).length() / 1024 + "k");
                    bitmap = BitmapUtils.getBitmap(media.getCompressPath(), false);
                } else {
                    bitmap = BitmapUtils.createBitmap(media.getPath(), BitmapUtils.defaultCompressMaxPixel,
                            BitmapUtils.defaultCompressMaxPixel);
                }

                LogUtil.i("Path:", media.getPath() + "");
                LogUtil.i("Path size:", new File(media.getPath()).length() / 1024 + "k");

                String base64 = BitmapUtils.bitmapToBase64String(bitmap, Bitmap.CompressFormat.JPEG, 80);
                loadUrl(JsFunctionsUtil.transmitBase64(base64, 0));
            }
        }
    };

    /**
     * Installs the web view touch handling, records the swipe state for the ACTION_CANCEL check,
     * and finishes the activity when a swipe-back completes.
     */
    @Override
    public void initListener() {
        initWebViewListener();

        /**
         * 侧滑返回事件监听
         */
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                LogUtil.e("-->", "SwipeListener onScrollStateChange = " + state + ",scrollPercent = " + scrollPercent);
                scrollState = state;
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                LogUtil.e("-->", "SwipeListener onEdgeTouch edgeFlag = " + edgeFlag);
            }

            @Override
            public void onScrollOverThreshold() {
                LogUtil.e("-->", "SwipeListener onScrollOverThreshold");
            }
        });

        /**
         * 侧滑返回结束监听
         */
        mSwipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onScrollFinish(float currentState) {
                // The finish listener removes itself first so it runs only once. It closes the
                // screen with xWalkViewGoBack and does not ask the page as clickBack does.
                mSwipeBackLayout.removeSwipeFinishListener();
                xWalkViewGoBack();
            }
        });
    }

    private void initWebViewListener() {
        // Returning true consumes the event before the web view sees it. Returning false leaves
        // normal handling in place.
        xwalkView.setXfkOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.i(TAG, "ACTION_DOWN");
                        // 防止连续点击,避免开启多个同样的页面
                        if (UiUtils.isFastDoubleClick()) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.i(TAG, "ACTION_MOVE");
                        // On pages listed as appointed, pull-to-refresh follows whether the view
                        // can still scroll up, unless the page is also in pullDownRefreshSpeicial,
                        // where the setting is left as it was. The list is read from resources on
                        // every move event. Pages that are not appointed always get
                        // setWipeUp(true).
                        if (isAppointPage) {
                            // 个别页面不需要下拉刷新功能
                            String[] noPullDownPaths = getResources().getStringArray(R.array.pullDownRefreshSpeicial);
                            boolean canNotPullDown = false;
                            for (String path : noPullDownPaths) {
                                if (path.equals(pagePath)) {
                                    canNotPullDown = true;
                                }
                            }
                            if (!canNotPullDown) {
                                pullRefreshWebView.setWipeUp(v.canScrollVertically(-1));
                            }
                        } else {
                            pullRefreshWebView.setWipeUp(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.i(TAG, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.i(TAG, "ACTION_CANCEL");
                        // A cancel that arrives while a swipe-back is in progress is consumed.
                        if (scrollState != 0) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
        xwalkView.setXfkOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves long presses to the web view's default handling.
                LogUtil.i(TAG, "long click...");
                // webview页面点击长按返回false
                return false;
            }
        });
    }

    @Override
    public void xWalkViewGoBack() {
        LogUtil.i(TAG, "xWalkViewGoBack");
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void closeProgressBar() {
        progressBar.startAnimation(AnimationUtil.alphaGone());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_bt:
                clickBack();
                break;
            case R.id.reload_btn:// 重新加载
                // Shows the loading background and restarts the GIF before reloading, since the
                // failure view may have replaced them.
                loadingBgLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                loadUrl(url);
                break;
            case R.id.shop_car_layout:
                // On "product/view" the cart icon opens the cart page with style "0". On every
                // other page the icon sends clickRightEnsure to the page, the same as the text
                // right button.
                if ("product/view".equals(pagePath)) {// 进入购物车界面
                    openNewPage(HttpRequest.SHOP_CART, "loading...", "0", "");
                } else if ("10".equals(topBarStyle) || "11".equals(topBarStyle)) {
                    loadUrl(JsFunctionsUtil.clickRightEnsure());
                } else {
                    loadUrl(JsFunctionsUtil.clickRightEnsure());
                }
                break;
            case R.id.right_bt:// 右上按钮(文字)
                loadUrl(JsFunctionsUtil.clickRightEnsure());
                break;
            default:
                break;
        }
    }

    /**
     * Bridge calls from the page. Each one expects JSON such as {"key":...,"data":{...}}, and
     * getJSONObject("data") throws JSONException when "data" is missing. Methods that change views
     * do that work inside runOnUiThread.
     */
    private class WebAppInterface extends crosswalkWebAppBridge {

        protected WebAppInterface(Activity context, X5WebView xwalkWebView, Handler handler,
                                  MyGifView progressBar, int requestCode) {
            super(context, xwalkWebView, handler, progressBar, requestCode);
        }

        /**
         * 打开新页面,target为空或self时在当前页面加载
         */
        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            LogUtil.i(TAG, "openUrl jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            interceptUrl = dataObject.optString("url");
            String target = dataObject.optString("target");
            String topBarStyle = "";
            String title = "";
            if (dataObject.has("param")) {
                JSONObject paramObject = dataObject.getJSONObject("param");
                title = paramObject.optString("title");
                topBarStyle = paramObject.optString("style");
            }
            if (target != null && !target.equals("") && !target.equals("self")) {
                openNewPage(interceptUrl, title, topBarStyle);
            } else {
                FirstDegWebViewActivity.this.messageHandler.obtainMessage(CURRENTPAGE, interceptUrl).sendToTarget();
            }
        }

        @Override
        @JavascriptInterface
        public void notbackpressed(String jsonString) throws JSONException {
            super.notbackpressed(jsonString);
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            backPressedKey = jsonObject.optString("key");
            LogUtil.i(TAG, "backPressedKey = " + backPressedKey);
            isNotbackpressed = true;
        }


        @JavascriptInterface
        public void colorGrad(String jsonString) throws JSONException {
            LogUtil.i(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String color = dataObject.optString("color");
            final int scrollY = dataObject.optInt("scrollY");
            LogUtil.i(TAG, "scrollY= " + scrollY);
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {
                // The flag belongs to this one Runnable, and every bridge call creates a new
                // Runnable. It therefore only stops a repeat within a single run, and each call
                // above 100 applies the color again.
                boolean styleChanged = false;

                @Override
                public void run() {
                    if (scrollY > 150) {
                        if (topBarStyle.equals("10")) {
                            backBt.setVisibility(View.VISIBLE);
                            backBt.setText(null);
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                            headerTitle.setVisibility(View.VISIBLE);
                            headerTitle.setText(middleTitle);
                            // 分享按钮（隐藏）
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_press));
                            rightBtnIconIv.setVisibility(View.GONE);
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            backBt.setVisibility(View.VISIBLE);
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                            headerTitle.setText("");
                            backBt.setText(null);
                            // 分享按钮（隐藏）
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                            rightBtnIconIv.setVisibility(View.GONE);
                        }
                    }
                    if (scrollY > 150) {
                        topBarColorLayout.setAlpha((float) 1);
                        startChangeStyle(color);
                    } else if (scrollY > 145) {
                        topBarColorLayout.setAlpha((float) 0.7);
                        startChangeStyle(color);
                    } else if (scrollY > 140) {
                        topBarColorLayout.setAlpha((float) 0.6);
                        startChangeStyle(color);
                    } else if (scrollY > 130) {
                        topBarColorLayout.setAlpha((float) 0.5);
                        startChangeStyle(color);
                    } else if (scrollY > 120) {
                        topBarColorLayout.setAlpha((float) 0.4);
                        startChangeStyle(color);
                    } else if (scrollY > 110) {
                        topBarColorLayout.setAlpha((float) 0.3);
                        startChangeStyle(color);
                    } else if (scrollY > 100) {
                        topBarColorLayout.setAlpha((float) 0.2);
                        startChangeStyle(color);
                    } else {
                        topBarColorLayout.setAlpha((float) 0);

                        if (topBarStyle.equals("1")) {
                            headerTitle.setVisibility(View.GONE);
                            topBarDivideLine.setVisibility(View.GONE);
                            rightBt.setVisibility(View.GONE);
                        } else if (topBarStyle.equals("5")) {
                            headerLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Sets the bar color and shows the title, or the whole header in style "5".
                // Color.parseColor needs forms such as "#RRGGBB" and throws on an empty or unknown
                // string.
                public void startChangeStyle(String color) {
                    if (!styleChanged) {
                        styleChanged = true;
                        topBarColorLayout.setBackgroundColor(Color.parseColor(color));
                        if (topBarStyle.equals("1")) {
                            headerTitle.setVisibility(View.VISIBLE);
                            headerTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                        } else if (topBarStyle.equals("5")) {
                            headerLayout.setVisibility(View.VISIBLE);
                            backBt.setVisibility(View.VISIBLE);
                            backBt.setBackground(getResources().getDrawable(R.drawable.back_bt));
                            backBt.setText(null);
                            headerTitle.setVisibility(View.VISIBLE);
                            headerTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            rightBt.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }

        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String jsonString) throws JSONException {
            LogUtil.i(TAG, "flexBoxRefresh jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String atTheTop = dataObject.optString("atTheTop");
            if (atTheTop.equals("0") || "0" == atTheTop) {
                pullRefreshWebView.setWipeUp(true);
            } else {
                pullRefreshWebView.setWipeUp(false);
            }
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (atTheTop.equals("0")) {
                        if (topBarStyle.equals("10")) {
                            LogUtil.i(TAG, "middleTitle = " + middleTitle);
                            backBt.setVisibility(View.VISIBLE);
                            backBt.setText(null);
                            backBtnState = 1;
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                            headerTitle.setVisibility(View.VISIBLE);
                            headerTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            topBarColorLayout.setAlpha((float) 1);
                            topBarColorLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                            // 分享按钮（隐藏）
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_press));
                            rightBtnIconIv.setVisibility(View.GONE);
                            fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.a6));
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            backBt.setVisibility(View.VISIBLE);
                            backBtnState = 0;
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                            topBarColorLayout.setAlpha((float) 0);
                            topBarColorLayout.setBackgroundColor(0);
                            backBt.setText(null);
                            headerTitle.setText("");
                            topBarDivideLine.setVisibility(View.GONE);
                            rightBt.setVisibility(View.GONE);

                            // 分享按钮（隐藏）
                            rightBtnIconIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_film_normal));
                            rightBtnIconIv.setVisibility(View.GONE);
                            fakeStatusBar.setBackgroundColor(TextUtil.getColor(R.color.transparent));
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void colorGradDepth(String jsonString) throws JSONException {
            LogUtil.i(TAG, "colorGradDepth jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final int color = dataObject.optInt("color");
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    topBarColorLayout.setBackgroundColor(color);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void colorGradLight() {
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    topBarColorLayout.setBackgroundColor(0);
                }
            });
        }

        /**
         * 控制topbar显示或隐藏
         */
        @Override
        @JavascriptInterface
        public void topBarVisible(String jsonString) throws JSONException {
            LogUtil.i(TAG, "topBarVisible jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            jsonObject.optString("key");
            final String hide = dataObject.optString("hide");
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    headerLayout.setVisibility(View.VISIBLE);
                    if (hide.equals("1")) {
                        setBackBtnParams(R.drawable.ic_back_btn_press);
                    } else if (hide.equals("0")) {
                        if (backBtnState == 0) {
                            setBackBtnParams(R.drawable.ic_back_btn_nomal);
                        } else {
                            setBackBtnParams(R.drawable.ic_back_btn_press);
                        }
                    } else if (hide.equals("2")) {
                        setBackBtnParams(R.drawable.ic_close);
                    } else if (hide.equals("3")) {
                        headerLayout.setVisibility(View.GONE);
                    }

                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeRightButColor(String jsonString) throws JSONException {
            LogUtil.i(TAG, "changeRightButColor jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String color = dataObject.optString("color");
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rightBt.setTextColor(Color.parseColor(color));
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeCartGoods(String jsonString) throws JSONException {
            LogUtil.i(TAG, "changeCartGoods jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            goodsNums = dataObject.optString("goodsNum");
            final String triggerSource = dataObject.optString("triggerSource");
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 购物车商品数的显示
                    detailShopNumTv.setVisibility(View.VISIBLE);
                    if (triggerSource.equals("1") && mShopCarAnimation != null) {// 点击加入购物车：开启动画之后更新显示的购物车商品数量
                        // 显示"shopcarAnimationIv"
                        shopcarAnimationIv.setVisibility(View.VISIBLE);
                        // 开启动画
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
        public void changeMsgCount(String jsonString) throws JSONException {
            LogUtil.i(TAG, "changeMsgCount jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            goodsNums = dataObject.optString("msgCount");
            final String triggerSource = dataObject.optString("triggerSource");
            FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 消息数的显示
                    detailShopNumTv.setVisibility(View.VISIBLE);
                    if (!triggerSource.equals("1")) {
                        detailShopNumTv.setText(goodsNums);
                    }
                }
            });
        }

        /**
         * 打开相册或者相机
         */
        @Override
        @JavascriptInterface
        public void multiplePicUploads(String jsonString) throws JSONException {
            LogUtil.i(TAG, "multiplePicUploads jsonString = " + jsonString);
            isMultiplePicUploads = true;
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String index = dataObject.optString("index");
            // 是否裁剪
            enableCrop = dataObject.optBoolean("enableCrop");
            cropW = dataObject.optInt("cropW");
            cropH = dataObject.optInt("cropH");
            cropMode = dataObject.optInt("cropMode");
            final int selectMode = dataObject.optInt("selectMode");
            final int maxSelectNum = dataObject.optInt("maxSelectNum");
            final boolean isShowCamera = dataObject.optBoolean("isShowCamera");

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index.equals("1")) {// 拍照
                        initCameraPermission();
                    } else {// 相册
                        initPictureSelector(enableCrop, cropW, cropH, cropMode, selectMode, maxSelectNum, isShowCamera);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void setSwipeBackState(String jsonString) throws JSONException {
            super.setSwipeBackState(jsonString);
            LogUtil.i(TAG, "setSwipeBackState jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            boolean state = dataObject.optBoolean("state");
            setSwipeBackEnable(state);
        }
    }

    /**
     * Times page loads as well as handling them. A navigation sets startTime, the first
     * onPageStarted afterwards gives the response time, onPageCommitVisible gives the time until
     * the page is visible and the memory used, and onPageFinished gives the total time. Both the
     * visible and finished events end the pull-to-refresh spinner.
     */
    public class MyWebViewClient extends BaseX5WebViewClient {

        public MyWebViewClient(Activity context, RelativeLayout loadingBgLayout, MyGifView progressBar,
                               LinearLayout loadFailLayout, ImageView loadFailIv, TextView loadFailTv) {
            super(context, loadingBgLayout, progressBar, loadFailLayout, loadFailIv, loadFailTv);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.i(TAG, "shouldOverrideUrlLoading url==" + FirstDegWebViewActivity.this.url);
            // Marks that the next onPageStarted is the first one for this navigation, and
            // snapshots the time and available memory. Whether the url loads here is decided by
            // the parent client.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG, "startTime = " + FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(FirstDegWebViewActivity.this), false)
                    + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this), false));
            loadUsedMemory = MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = " + FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // loadTime runs from the navigation to the page being visible, while durationCloseLoad
            // runs from the first onPageStarted. The memory figure is the snapshot minus what is
            // available now, so 1200 MB before and 1150 MB now give 50 MB.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this);
            if (Constants.DEBUG) {
                LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:" + loadTime + "ms\n使用内存：" + MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(FirstDegWebViewActivity.this, "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            pullRefreshWebView.onRefreshComplete();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the first start after a navigation is recorded, and the flag is then cleared so
            // later starts such as redirects keep the first time. durationResponse is that start
            // time minus startTime.
            if (isStartResponseTime) {
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The parent's finish handling runs first. The total time is then measured from
            // startTime.
            super.onPageFinished(view, url);
            pullRefreshWebView.onRefreshComplete();
            finishEndTime = System.currentTimeMillis();
            LogUtil.i(TAG, "finishEndTime = " + FormatUtil.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "finishEndTime = " + finishEndTime);
            finishLoadTime = finishEndTime - startTime;
            LogUtil.i(TAG, "onPageFinished,耗时:" + finishLoadTime + "ms");
        }

    }

}
