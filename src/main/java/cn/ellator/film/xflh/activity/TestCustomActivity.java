/*
 * Hosts a WebView that loads a fixed address, titles its header from the page, and lets the page
 * upload an image from the camera or the gallery. When the page asks for an image file, the
 * WebChromeClient stores the page's callback in mUploadMessage or mUploadMessageArray, then
 * selectImage offers the two sources and starts the matching activity. onActivityResult turns the
 * returned photo or picked item into a File, and handleFile passes its Uri to the stored callback.
 * A cancelled dialog, a non-OK result or a missing file is answered with null through
 * onReceiveValue. The screen registers with AppManager in initView and closes through it in
 * finishPayWeb.
 */
package cn.ellator.film.xflh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.widget.MyGifView;

import java.io.File;

public class TestCustomActivity extends MFBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "TestCustomActivity";
    /**
     * Camera photos are written to the DCIM folder at the root of external storage; the same path
     * is rebuilt in onActivityResult to find the photo.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_CHOOSE = 2;

    private WebView myWebView;
    private String url;
    private Intent intent;
    /**
     * Name of the photo the camera was asked to write, set in openCamera and read back when the
     * camera returns.
     */
    private String imageName;

    /**
     * Pending upload callbacks: the single-Uri one comes from openFileChooser, the array one from
     * onShowFileChooser. Each is answered once and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;

    protected TextView headerTitle;
    private MyGifView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the translucent status-bar flag from the window, so the layout is not drawn
        // underneath the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_test_custom;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Registered with AppManager so finishPayWeb can close this screen through the same stack.
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        myWebView = findView(R.id.web_view_custom);
        initTopBar();
        initWebView();
    }

    public void initWebView() {
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        //防止混合内容，影响页面顯示
        if (Build.VERSION.SDK_INT >= 21) {
            // With NEVER_ALLOW, an https page does not load http images or scripts.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Images load as the page renders from API 19 on; on older versions automatic loading is
        // switched off.
        if(Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setBlockNetworkImage(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.setWebChromeClient(
                new WebChromeClient(){

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if(title != null) {
                            // The page title replaces the header text set in initTopBar once the
                            // page reports one; a null title keeps the previous text.
                            headerTitle.setText(title);
                        }
                    }

                    // The openFileChooser methods are not overrides: older WebView versions look
                    // them up by signature to ask for a file, and all three variants end here.
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                        if (acceptType.equals("image/*")) {
                            // A request that arrives while one is pending answers the pending
                            // callback with null and takes its place.
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                            }
                            mUploadMessage = uploadMsg;
                            selectImage();
                        }else {
                            uploadMsg.onReceiveValue(null);
                        }
                    }

                    // The variant without a type is treated as an image request.
                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                        openFileChooser(uploadMsg, "image/*");
                    }

                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        openFileChooser(uploadMsg, acceptType);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        if (fileChooserParams == null || fileChooserParams.getAcceptTypes()==null
                                ||fileChooserParams.getAcceptTypes().length<=0
                                || !fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                            filePathCallback.onReceiveValue(null);
                        }else {
                            if (mUploadMessageArray != null) {
                                mUploadMessageArray.onReceiveValue(null);
                            }
                            mUploadMessageArray = filePathCallback;
                            selectImage();
                        }
                        return true;
                    }

                }
        );

        myWebView.setWebViewClient(
                new WebViewClient(){

                    // 不设置这个属性，当点击页面中的链接的时候会调用系统的浏览器来处理URL
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
        );

        myWebView.setFocusable(true);
        myWebView.requestFocus();
        // Both colours 0 make the WebView transparent until the page paints its own background.
        myWebView.setDrawingCacheBackgroundColor(0);
        myWebView.setBackgroundColor(0);
        // Returning false leaves every touch to the WebView's own handling.
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    private void selectImage() {
        // Item 0 opens the camera and item 1 the gallery, matching the which values handled below.
        final String[] items = new String[] { "拍摄", "从相册中选择" };
        // Dismissing the dialog without a choice answers the pending callback with null; picking
        // an item does not fire onCancel, so the request stays pending until the camera or gallery
        // returns.
        new AlertDialog.Builder(TestCustomActivity.this).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onReceiveValue();
            }
        }).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /** 从相册中取 */
    private void openAlbum() {
        // With no mounted storage, hasSDcard has already shown a toast and answered the page with
        // null.
        if (!hasSDcard()) {
            return;
        }
        Intent albumIntent = new Intent();
        albumIntent.setType("image/*");
        // ACTION_PICK on the media-store image collection returns the chosen item's content Uri in
        // the result intent, which onActivityResult resolves to a path.
        albumIntent.setAction(Intent.ACTION_PICK);
        albumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, REQ_CHOOSE);
    }

    /** 从相机中取 **/
    private void openCamera() {
        if (!hasSDcard()) {
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp gives each photo a new file name; the DCIM folder is created if
        // it is missing.
        imageName = System.currentTimeMillis() + ".png";
        File path = new File(PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        //指定下拍照后图片的存储路径
        Uri imageUri = Uri.fromFile(new File(PATH, imageName));
        // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
        // reads the file rather than the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQ_CAMERA);
    }

    private boolean hasSDcard() {
        // Only the MEDIA_MOUNTED state counts as usable; read-only or removed storage fails the
        // check.
        boolean hasCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!hasCard) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            onReceiveValue();
        }
        return hasCard;
    }

    private void onReceiveValue() {
        // Which callback is answered depends on the API level, not on which one is set: from 21
        // only the array callback, below 21 only the single one. It is answered with null and
        // cleared, and nothing happens if none is pending.
        if (Build.VERSION.SDK_INT >= 21) {
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(null);
                mUploadMessageArray = null;
            }
        }else {
            if(null!= mUploadMessage){
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    private void initTopBar() {
        commonHeaderLayout = findView(R.id.ll_common_header);//顶层父布局
        topBarDivideLine = findView(R.id.top_bar_divide_line);//布局底部折叠线
        bigTopBarLayout = findView(R.id.big_top_bar_layout);//整个头部
        topBarColorLayout = findView(R.id.top_bar_color_fl);//包括image,左中右部分
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);
        rightButton = findView(R.id.right_bt);
        rightButton.setOnClickListener(this);
        headerTitle = findView(R.id.header_title);

        intent = getIntent();
        url = intent.getStringExtra("url");
        // The url extra read above is replaced by this fixed address, so initData, the reload
        // button and refresh all load it.
        url = "https://qiyukf.com/client?k=YOUR_APP_KEY&u=YOUR_USER_ID&gid=0&sid=0&qtype=0&dvctimer=0&robotShuntSwitch=0&hc=0&t=%25E5%259C%25A8%25E7%25BA%25BF%25E5%25AE%25A2%25E6%259C%258D";

        //1_pagePath
        pageTitle = intent.getStringExtra("title");
        //1_pagePath
        topBarStyle = intent.getStringExtra("topBarStyle");
        controllerType = intent.getStringExtra("controllerType");
        // A title of the form title_pagePath is split at the first underscore: "Help_user/faq"
        // gives pageTitle "Help" and pagePath "user/faq"; an empty title becomes "".
        if (FormatUtil.isEmpty(pageTitle)) {
            pageTitle = "";
        } else if (pageTitle.contains("_")){//1_pagePath
            pagePath = pageTitle.substring(pageTitle.indexOf("_") + 1);
            pageTitle = pageTitle.substring(0, pageTitle.indexOf("_"));
        }
        // The parsed title is then replaced by a fixed header text.
        pageTitle = "Test Function";
        headerTitle.setText(pageTitle);
        LogUtil.i(TAG, "pagePath:" + pagePath);
        // isAppointPage becomes true when pagePath equals any entry of the appoinPagePath array;
        // this loop only ever sets it to true.
        for (String appointPath : getResources().getStringArray(R.array.appoinPagePath)) {
            if (pagePath.equals(appointPath)) {
                isAppointPage = true;
            }
        }
        // topBarStyle is split the same way, "0_abc" giving style "0" and param "abc", and a
        // missing style becomes "0". Only "0" and "" are handled below, so other styles leave the
        // header as the layout defines it.
        if (FormatUtil.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else if (topBarStyle.contains("_")){
            topBarStyleParam = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }
        switch (topBarStyle) {
            case "0":
            case "":
                backButton.setVisibility(View.VISIBLE);
                backButton.setBackground(getResources().getDrawable(R.drawable.back_bt));
                ViewGroup.LayoutParams layoutParams = backButton.getLayoutParams();
                // The back icon is sized 13 by 18 dp, converted to pixels for the device density.
                layoutParams.width = MobileUtil.dip2px(this, 13);
                layoutParams.height = MobileUtil.dip2px(this, 18);
                backButton.setLayoutParams(layoutParams);
                backButton.setText(null);
                //设置背景
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                //是否显示标题
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(pageTitle);
                //是否显示header底部分隔线
                topBarDivideLine.setVisibility(View.VISIBLE);
                //是否显示右边按钮
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initData() {
        LogUtil.i(TAG, "initData");
        loadUrl(url);
        LogUtil.i(TAG, "url：" + url);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once rather than stepping back through the WebView's history.
        finishPayWeb();
    }

    public void finishPayWeb(){
        Intent intent = new Intent();
        // Closing goes through AppManager so the activity also leaves its stack.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void loadUrl(String url) {
        myWebView.loadUrl(url);
    }

    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume ");
        super.onResume();
        if(myWebView != null) {
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one,
            // so JavaScript timers pause while the screen is hidden.
            myWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause ");
        if (myWebView != null) {
            myWebView.pauseTimers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bt:
            case R.id.left_back_layout:
                finishPayWeb();
                break;
            case R.id.reload_btn:
                loadUrl(url);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i(TAG, "onActivityResult ");
        // Any result other than OK, such as backing out of the camera or gallery, answers the page
        // with null.
        if(resultCode != Activity.RESULT_OK){
            onReceiveValue();
            return;
        }
        switch (requestCode) {
            // Request 1 is the camera, whose photo sits at PATH/imageName. A screen made anew on
            // return has no imageName, and no page waits on it.
            case REQ_CAMERA:
                if (TextUtil.isStrEmpty(imageName)) {
                    return;
                }
                File file = new File(PATH, imageName);
                handleFile(file);
                break;
            case REQ_CHOOSE:
                // the picked image comes back in the result intent
                Uri data = intent != null ? intent.getData() : null;
                String path = getAbsolutePath(this,data);
                if (!TextUtil.isStrEmpty(path)) {
                    file = new File(path);
                    handleFile(file);
                } else {
                    onReceiveValue();
                }
                break;
            default:
                break;
        }
    }

    //获取文件的绝对路径
    public String getAbsolutePath(final Context context, final Uri uri) {

        if (null == uri) return null;

        final String scheme = uri.getScheme();
        String data = null;

        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private void handleFile(File file) {
        // A path that is not an existing regular file, such as a photo the camera never wrote,
        // answers null. Otherwise the file Uri goes to the callback for the API level, as a
        // one-element array from 21, and that callback is cleared; if it is already null nothing
        // is sent.
        if (file.isFile()) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (null == mUploadMessageArray) {
                    return;
                }
                Uri[] uris = new Uri[]{Uri.fromFile(file)};
                mUploadMessageArray.onReceiveValue(uris);
                mUploadMessageArray = null;
            } else {
                if (null == mUploadMessage) {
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
        // Only logs; the new intent's extras are not read, so the page already shown stays loaded.
        LogUtil.i(TAG, "onNewIntent ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy ");
        if (myWebView != null) {
            // Child views are removed before destroy() releases the WebView.
            myWebView.removeAllViews();
            myWebView.destroy();
        }
    }

    @Override
    protected void xWalkViewGoBack() {
        // Going back in the web view closes the whole screen, the same as Back.
        finishPayWeb();
    }

    @Override
    public void closeProgressBar() {
        progressBar.startAnimation(AnimationUtil.alphaGone());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the same fixed address.
        loadUrl(url);
    }

    @Override
    public void initListener() {
    }
}
