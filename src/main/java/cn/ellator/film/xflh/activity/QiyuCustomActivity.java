/*
 * Shows a web page in a WebView under a header bar built from the launching intent's "url",
 * "title" and "topBarStyle" extras, and answers the page's file inputs with a camera photo, a
 * gallery image or a picked video. The WebChromeClient keeps the page's pending callback in
 * mUploadMessage (one Uri) or mUploadMessageArray (Uri array). Image requests go through a
 * permission check to a camera-or-album dialog, while video requests open a content picker
 * directly. onActivityResult turns the returned item into a file via getAbsolutePath and passes it
 * to handleFile, and the cancel and failure paths shown call onReceiveValue, which answers the
 * callback with null. initData loads the url that initTopBar reads from the intent, so it relies
 * on initView having run first.
 */
package cn.ellator.film.xflh.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.widget.MyGifView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 七鱼客户系统页面
 */
 public class QiyuCustomActivity extends MFBaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Found in initTopBar, set from the intent title, then overwritten by onReceivedTitle whenever
     * the page reports a non-null title.
     */
    protected TextView headerTitle;
    private final String TAG = "QiyuCustomActivity";
    private WebView myWebView;
    private String url;
    private MyGifView progressBar;
    private Intent intent;
    private ImageView mImageView;
    /**
     * Pending single-Uri callback, set by the openFileChooser overloads; handleFile and
     * onReceiveValue answer and clear it on Android below 5.0.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback, set by onShowFileChooser; handleFile and onReceiveValue answer
     * and clear it on Android 5.0 and above.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    //拍照
    private final static int REQ_CAMERA = 1;
    //相册
    private final static int REQ_CHOOSE = 2;
    //文件
    private final static int REQ_FILE = 3;
    /**
     * Folder on external storage where openCamera asks the camera to write its photo and where
     * onActivityResult looks for it again.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Name of the last photo requested in openCamera, kept so onActivityResult can rebuild the
     * same path after the camera returns.
     */
    private String imageName;
    /**
     * The WebView's own layout params, read once in initView; initTopBar changes the top margin on
     * this object and sets it back on the view.
     */
    private RelativeLayout.LayoutParams xwalkParams;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使屏幕内容延伸到“状态栏”上
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_qiyu_custom;
    }

    /**
     * 初始化view
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Registers this activity with AppManager's stack, which finishPayWeb later uses to close
        // it.
        AppManager.getAppManager().addActivity(QiyuCustomActivity.this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        myWebView = findView(R.id.web_view_custom);

        bottomLayout = findView(R.id.load_bg);

        progressBar = findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = findView(R.id.load_fail_layout);
        mImageView = findView(R.id.load_fail_iv);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        xwalkParams = (RelativeLayout.LayoutParams) myWebView.getLayoutParams();
        // The loading indicator starts visible and is paused only when onPageFinished hides the
        // loading layout.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * 动态改变layout，画头部导航栏
         */
        initTopBar(xwalkParams);
        // Runs after initTopBar because onReceivedTitle writes to headerTitle, which initTopBar
        // looks up.
        initWebView();
    }

    public void initWebView() {
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setSupportZoom(true);//可以缩放
        webSettings.setDefaultTextEncodingName("utf-8");
        //启用js
        webSettings.setJavaScriptEnabled(true);
        //webView加载https 网页和http 网页都显示
        // Android 默认情况下支持从http转为https，不支持从https转到http，在Android 5.0以上需要主动设置。
        if (Build.VERSION.SDK_INT >= 21) {
            // An https page loads no http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        //设置 WebChromeClient 对象
        myWebView.setWebChromeClient(new WebChromeClient() {
            /**
             * 获取到网页标题
             * @param view
             * @param title
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the title taken from the intent in place.
                if (title != null) {
                    headerTitle.setText(title);
                }
            }

            // The one-argument form has no accept type, so it is treated as an image request.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "image/*");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                LogUtil.i("", "openFileChooser AcceptTypes=" + acceptType);
                // Video requests go straight to the picker with no permission check, image
                // requests go through initStoragePermission, and any other type is answered with
                // null at once.
                if (acceptType.equals("video/*")) {
                    // Only one single-file callback is kept. One still pending is answered with
                    // null and replaced by this request.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = valueCallback;
                    openFileManager();
                } else if (acceptType.equals("image/*")) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = valueCallback;
                    initStoragePermission();
                } else {
                    valueCallback.onReceiveValue(null);
                }
            }

            // The capture hint is ignored and the request is handled like the two-argument form.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback, acceptType);
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
                LogUtil.i("", "getAcceptTypes.size=" + fileChooserParams.getAcceptTypes().length);
                LogUtil.i("", "getAcceptTypes=" + Arrays.toString(fileChooserParams.getAcceptTypes()));

                // Only the first accept type decides the branch; a missing or empty accept list is
                // answered with null straight away.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                        if (mUploadMessageArray != null) {
                            mUploadMessageArray.onReceiveValue(null);
                        }
                        mUploadMessageArray = valueCallbacks;
                        initStoragePermission();
                    } else if (fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                        if (mUploadMessageArray != null) {
                            mUploadMessageArray.onReceiveValue(null);
                        }
                        mUploadMessageArray = valueCallbacks;
                        openFileManager();
                    } else {
                        valueCallbacks.onReceiveValue(null);
                    }
                } else {
                    valueCallbacks.onReceiveValue(null);
                }
                // Returning true tells the WebView that this activity will answer valueCallbacks
                // itself, either now with null or later through handleFile or onReceiveValue.
                return true;
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the failure layout each time a load starts, so a retry or a new navigation
                // clears an earlier error view.
                loadFailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading layout is faded out only once; later page loads find it already gone
                // and skip this step.
                if (bottomLayout.getVisibility() != View.GONE) {
                    bottomLayout.startAnimation(AnimationUtil.alphaGone());
                    bottomLayout.setVisibility(View.GONE);
                    progressBar.setPaused(true);
                }
            }

            /**
             * 证书校验失败时取消加载
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload only defers to the base class; the failure layout and retry dialog
                // come from the overload below.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView webView, int errorIndex, String description, final String failingUrl) {
                super.onReceivedError(webView, errorIndex, description, failingUrl);
                if (loadFailLayout != null) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
                // Shows a dialog with a confirm and a cancel button; the two listeners set next
                // decide what each button does.
                DialogUtil.showAlertDialog(QiyuCustomActivity.this, TextUtil.getString(R.string.dialogmsg), TextUtil.getString
                        (R.string.ok), TextUtil.getString(R.string.cancel), TextUtil.getString(R.string.okconnect));
                // The left button hides the error view, shows the loading layout again and reloads
                // the failed address, not the intent url.
                DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        loadFailLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        progressBar.setPaused(false);
                        if (null == myWebView) {
                            return;
                        }
                        myWebView.loadUrl(failingUrl);
                    }
                });
                // The right button keeps the failure layout showing, with the loading layout
                // hidden and the indicator paused.
                DialogUtil.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        loadFailLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        progressBar.setPaused(true);
                    }
                });
            }
        });
    }


    /**
     * 选择图片的pop
     */
    private void selectImage() {

        // No dialog is shown when AppManager.isFinish returns true for this activity.
        if (AppManager.getAppManager().isFinish(QiyuCustomActivity.this)) {
            return;
        }
        String[] items = new String[]{"拍摄", "从相册中选择"};
        // Dismissing the dialog without a choice answers the page's pending callback with null
        // instead of leaving it stored.
        new AlertDialog.Builder(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onReceiveValue();
            }
        }).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first item (camera) and index 1 the second (album); no other
                // index can come from these two items.
                switch (which) {
                    case 0: //拍照

                        openCamera();
                        break;
                    case 1: //选择相册
                        openAlbum();
                        break;
                }
            }
        }).show();

    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // hasSDcard has already answered the callback with null when storage is not mounted, so
        // returning here leaves nothing pending.
        if (!hasSDcard()) {
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Picking from the external images collection makes the result a content Uri, which
        // getAbsolutePath resolves through the data column.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CHOOSE);

    }

    /**
     * 打开相机
     */
    private void openCamera() {
        if (!hasSDcard()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A time-based name such as 12345.png gives each capture its own file; the field keeps it
        // for onActivityResult.
        imageName = System.currentTimeMillis() + ".png";
        File dir = new File(PATH);
        // Creates the folder first, since the camera needs an existing folder to write its output
        // file into.
        if (!dir.exists())
            dir.mkdirs();
        // With EXTRA_OUTPUT the camera writes the photo to this file, so onActivityResult reads
        // the file and ignores the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PATH, imageName)));
        startActivityForResult(intent, REQ_CAMERA);

    }

    /**
     * 选择文件
     */
    private void openFileManager() {
        if (!hasSDcard()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");//限制为视频类型
        // Wrapping in a chooser makes the system list every app that can return openable video
        // content.
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQ_FILE);

    }


    /**
     * 判断是否有SD卡
     */
    private boolean hasSDcard() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts as usable storage; any other state shows the toast and
        // cancels the pending request.
        final boolean hasCard = state.equals(Environment.MEDIA_MOUNTED);
        if (!hasCard) {
            Toast.makeText(QiyuCustomActivity.this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            onReceiveValue();
        }
        return hasCard;

    }

    /**
     * mUploadMessageArray 取消了选择时 也要回调
     */
    private void onReceiveValue() {
        // Only the callback matching the running API level is answered and cleared; on 5.0 and
        // above mUploadMessage is left as it is, and below it mUploadMessageArray.
        if (Build.VERSION.SDK_INT >= 21) {
            // For Android >= 5.0
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(null);
                mUploadMessageArray = null;
            }
        } else {
            // For Android < 5.0
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    /**
     * 初始化正常 layout的 头部导航栏
     *
     * @param xwalkParams
     */
    private void initTopBar(RelativeLayout.LayoutParams xwalkParams) {
        commonHeaderLayout = findView(R.id.ll_common_header);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);//头部整个布局
        topBarColorLayout = findView(R.id.top_bar_color_fl);
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);

        rightButton = findView(R.id.right_bt);
        rightButton.setOnClickListener(this);

        headerTitle = findView(R.id.header_title);


        // Stores the intent and reads the extras that drive the header and the page to load.
        intent = getIntent();
        url = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");
        controllerType = intent.getStringExtra("controllerType");


        if (FormatUtil.isEmpty(pageTitle)) {
            pageTitle = "";
        } else {
            // Only the first underscore splits the value: "Help_a_b" gives the title "Help" and
            // pagePath "a_b".
            if (pageTitle.contains("_")) {
                pagePath = pageTitle.substring(pageTitle.indexOf("_") + 1);
                pageTitle = pageTitle.substring(0, pageTitle.indexOf("_"));

            }
        }
        headerTitle.setText(pageTitle);//设置标题
        LogUtil.i(TAG, "pagePath:" + pagePath);
        String[] arrPath = getResources().getStringArray(R.array.appoinPagePath);
        // isAppointPage turns true if pagePath matches any entry of R.array.appoinPagePath. It is
        // never reset to false here.
        for (String qiyupath : arrPath) {
            if (pagePath.equals(qiyupath)) {
                isAppointPage = true;
            }
        }

        // The same first-underscore split as the title: "0_x" gives style "0" and topBarStyleParam
        // "x", while "_x" gives the empty style "" that the switch also accepts.
        if (FormatUtil.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else {
            if (topBarStyle.contains("_")) {
                topBarStyleParam = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
                topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
            }
        }

        // Only style "0" or "" configures the header; any other style leaves the header views as
        // the layout file defines them.
        switch (topBarStyle) {
            case "0":
            case "":
                // A zero top margin, applied back with setLayoutParams because changing the params
                // object alone does not relayout the view.
                xwalkParams.topMargin = MobileUtil.dip2px(QiyuCustomActivity.this, 0f);
                myWebView.setLayoutParams(xwalkParams);
                backButton.setVisibility(View.VISIBLE);
                backButton.setText(null);
                setBackBtnParams(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(pageTitle);

                topBarDivideLine.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setBackBtnParams(int drawableRes) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        Drawable drawable = getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        // Loads the url read from the intent in initTopBar; loadUrl skips it when the WebView or
        // url is missing.
        LogUtil.i(TAG, "initData");
        loadUrl(url);
        LogUtil.i(TAG, "url：" + url);
    }

    /**
     * EasyPermissions calls this method again once every permission requested with this code is
     * granted, so a grant leads on to selectImage.
     */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_CAMERA_CODE)
    public void initStoragePermission() {
        LogUtil.i(TAG, "initStoragePermission:" + PermissionUtil.hasPermissions
                (this, PermissionUtil.PERMISSION_CAMERA_STORAGE));
        if (PermissionUtil.hasPermissions
                (this, PermissionUtil.PERMISSION_CAMERA_STORAGE)) {
            try {
                // An exception while building the dialog is logged, and the callback stays
                // pending.
                selectImage();
            } catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
            }
        } else {
            EasyPermissions.requestPermissions(this, TextUtil.getString(R.string.dialog_make_storage),
                    PermissionUtil.PERMISSION_CAMERA_CODE, PermissionUtil.PERMISSION_CAMERA_STORAGE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs; the follow-up after a grant comes from the annotation on
        // initStoragePermission.
        LogUtil.i(TAG, "onPermissionsGranted:" + perms.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.i(TAG, "onPermissionsDenied:" + perms.toString());
        // The page's pending file input is answered with null.
        onReceiveValue();
        if (!AppManager.getAppManager().isFinish(QiyuCustomActivity.this)) {

            // Only permanently denied permissions also lead to the app settings dialog.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder
                        (this)
                        .setTitle(TextUtil.getString(R.string.dialogmsg))
                        .setRationale(TextUtil.getString(R.string.dialog_permission_1))
                        .build()
                        .show();

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to EasyPermissions, which calls onPermissionsGranted,
        // onPermissionsDenied and the annotated method; an exception there is only logged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            LogUtil.i(TAG, "onRequestPermissionsResult:" + e.toString());
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity through AppManager instead of stepping back in the
        // WebView's history.
        finishPayWeb();
    }

    public void finishPayWeb() {
        Intent intent = new Intent();
        AppManager.getAppManager().finishActivity(QiyuCustomActivity.this);
    }

    @Override
    public void loadUrl(String url) {
        // Does nothing before the WebView exists or when the url is empty, so reload and refresh
        // are no-ops without a url extra.
        if (null == myWebView) return;
        if (FormatUtil.isEmpty(url)) return;
        myWebView.loadUrl(url);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != myWebView) {
            // resumeTimers and pauseTimers act on JavaScript timers, layout and parsing for every
            // WebView in the process, not just this one.
            myWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != myWebView) {
            myWebView.pauseTimers();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_bt:
            case R.id.left_back_layout:
                finishPayWeb();
                break;

            case R.id.reload_btn:
                loadUrl(url);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult ");
        // Any result other than RESULT_OK, such as a cancelled camera or picker, answers the
        // pending callback with null.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQ_CAMERA:
                    // The photo is looked up under the name that openCamera stored; with no stored
                    // name the method returns here.
                    if (TextUtil.isStrEmpty(imageName)) {
                        return;
                    }
                    File photoFile = new File(PATH, imageName);
                    handleFile(photoFile);
                    break;
                case REQ_CHOOSE:
                    if (data == null) {
                        onReceiveValue();
                        return;
                    }
                    // A gallery content Uri is turned into a file path; an unresolved path cancels
                    // the callback.
                    String absolutePath = getAbsolutePath(QiyuCustomActivity.this, data.getData());
                    if (TextUtil.isStrEmpty(absolutePath)) {
                        onReceiveValue();
                        return;
                    }
                    File file = new File(absolutePath);
                    handleFile(file);
                    break;
                case REQ_FILE:
                    if (data == null) {
                        onReceiveValue();
                        return;
                    }
                    // The picker's Uri goes through the same path lookup as gallery images before
                    // the file is passed on.
                    Uri result = data.getData();
                    LogUtil.i(TAG, "uri=" + result.toString());
                    LogUtil.i(TAG, "uri getPath=" + result.getPath());
                    String absolutePathFile = getAbsolutePath(QiyuCustomActivity.this, result);
                    LogUtil.i(TAG, "absolutePathFile=" + absolutePathFile);
                    if (TextUtil.isStrEmpty(absolutePathFile)) {
                        onReceiveValue();
                        return;
                    }
                    final File pickedFile = new File(absolutePathFile);
                    handleFile(pickedFile);
                    break;
            }
        } else {
            onReceiveValue();
        }
    }

        public String getAbsolutePath(final Context context,
                                      final Uri uri) {

            // A null Uri yields null, and the callers treat that as a cancelled choice.
            if (null == uri) return null;
            final String scheme = uri.getScheme();
            String data = null;
            // A Uri without a scheme or with the file scheme is used as a path directly; any
            // scheme other than file or content gives null.
            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Asks the provider for the data column only; providers that do not offer a path
                // leave data null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the column is missing from the result,
                        // and then data stays null.
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
            return data;
        }


        private void handleFile(File file) {
            // A path that does not name an existing regular file, for example a photo the camera
            // never wrote, cancels the callback.
            if (file.isFile()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // The file is sent only to the callback for the current API level; if that
                    // callback is already empty the file is dropped.
                    if (mUploadMessageArray == null) {
                        return;
                    }
                    // The array callback gets a single file Uri, so the page receives one file per
                    // request.
                    Uri[] uri = new Uri[]{Uri.fromFile(file)};
                    mUploadMessageArray.onReceiveValue(uri);
                    LogUtil.i(TAG, "onReceiveValue=" + uri.toString());
                    mUploadMessageArray = null;
                } else {
                    if (mUploadMessage == null) {
                        return;
                    }
                    Uri uri = Uri.fromFile(file);
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
            } else {
                onReceiveValue();
            }
        }



        @Override
        protected void onNewIntent(Intent intent) {
            // Only logs; url and header keep the values read from the original intent.
            LogUtil.i(TAG, "onNewIntent ");
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            LogUtil.i(TAG, "onDestroy ");
            if (null != myWebView) {
                // Child views are removed before destroy releases the WebView's resources.
                myWebView.removeAllViews();
                myWebView.destroy();
            }
        }

        @Override
        protected void xWalkViewGoBack() {
            // Going back closes this activity the same way as the back button.
            finishPayWeb();
        }

        @Override
        public void closeProgressBar() {
            // Fades the loading indicator out and then hides it.
            progressBar.startAnimation(AnimationUtil.alphaGone());
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            // A swipe refresh reloads the url from the intent, not the page currently shown.
            loadUrl(url);
        }
    }
