/*
 * Gives pages in an X5WebView access to native features through @JavascriptInterface methods. Each
 * method takes a JSON string whose "key" names the page callback and whose "data" object usually
 * carries the arguments. Direct answers are queued by uiThreadLoadUrl, which loads
 * JsFunctionsUtil.appCallback(key, json) on the UI thread. Results that arrive later, such as
 * scans, payments, update checks and webview switching, are handed to the subclass's Handler as
 * what-codes, usually with the key attached. Camera, storage and location features are annotated
 * with @AfterPermissionGranted, so they can run again with no arguments after a grant. Because of
 * that they first store their input in fields such as imgBase64 and baseKey. Location state is
 * shared with the listeners through ShareUtil preferences.
 */
package cn.ellator.film.xflh.bean;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.Interface.WebAppBridgeInterface;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.PayXwalkViewActivity;
import cn.ellator.film.xflh.activity.ScanActivity;
import cn.ellator.film.xflh.bean.data.ClearCacheTask;
import cn.ellator.film.xflh.bean.eventbus.UserEvent;
import cn.ellator.film.xflh.content.DatabaseHelper;
import cn.ellator.film.xflh.content.dao.AreaVisitor;
import cn.ellator.film.xflh.location.BaseLocationApi;
import cn.ellator.film.xflh.location.LocationListener;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.utils.BitmapUtils;
import cn.ellator.film.xflh.utils.DeviceUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.EventBusManager;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.ImageUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.widget.MyGifView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A subclass provides the Handler that receives the what-codes below, and the Activity whose
 * onActivityResult gets the ScanActivity and PayXwalkViewActivity results started here.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class crosswalkWebAppBridge implements WebAppBridgeInterface {
    /**
     * getClass() gives the concrete subclass's name, so log lines show which bridge wrote them.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Pages get their answers through xfkLoadUrl on this view, with a script built by
     * JsFunctionsUtil.appCallback from a callback key and a JSON payload.
     */
    protected X5WebView xwalkView;

    protected Activity mContext;
    /**
     * Left null by the three-argument constructor. scanQRCode, jumpToWebPayPage, wxPay, aliPay,
     * user_checkUpdate and close all post to it, so they need one of the Handler constructors.
     */
    private Handler mHandler;

    /**
     * web界面 向Native请求数据的操作对象
     */
    protected JSONObject valueObject;
    protected String interceptUrl;
    /**
     * Request code used when jumpToWebPayPage starts PayXwalkViewActivity. It stays 0 unless the
     * five-argument constructor sets it.
     */
    protected int requestCode;
    /**
     * valueObject is overwritten by saveImageToPhotos, which stores the request data and then the
     * reply, and by the cached-location path of initLocationPermission. It therefore holds
     * whatever the last of those wrote.
     */
    protected JSONObject getValueObject() {
        return valueObject;
    }

    protected void setValueObject(JSONObject valueObject) {
        this.valueObject = valueObject;
    }

    /**
     * Callback key carried across an asynchronous step. saveImageToPhotos and getCurrentRegion set
     * it before a permission check, and a later rerun or location listener replies under it. A
     * second request made before the first is answered replaces it.
     */
    private String baseKey;

    /**
     * Never created in this class. The location listeners only dismiss it if it is showing.
     */
    protected ProgressDialog progressDialog;
    protected MyGifView progressBarFh5;

    /**
     * what-codes for mHandler, which the subclass's Handler must match. user_checkUpdate also
     * sends R.string.checkUpdate as a what-code, in the same space.
     */
    private static final int TRANSWEBVIEW = 3; // 切换webview
    private static final int SDK_PAY_FLAG = 4;
    private static final int KEYJSCALLBACK = 5;
    private static final int SDK_WXPAY_FLAG = 6;

    /**
     * Built and registered only by the two Handler constructors. wxPay needs it to be non-null.
     */
    private IWXAPI api;
    /**
     * Registering Constants.APP_ID with the WeChat API lets wxPay's sendReq identify the app.
     */
    protected crosswalkWebAppBridge(Activity mContext, X5WebView xwalkView, Handler mHandler, MyGifView progressBarFh5) {
        this.mContext = mContext;
        this.xwalkView = xwalkView;
        this.mHandler = mHandler;
        this.progressBarFh5 = progressBarFh5;
        //微信支付
        api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID,false);
        // 将应用的appId注册到微信
        api.registerApp(Constants.APP_ID);
    }
    /**
     * Same setup as the four-argument constructor, but also records the request code that web
     * payments use.
     */
    protected crosswalkWebAppBridge(Activity mContext, X5WebView xwalkView, Handler mHandler, MyGifView progressBarFh5, int requestCode) {
        this.mContext = mContext;
        this.xwalkView = xwalkView;
        this.mHandler = mHandler;
        this.progressBarFh5 = progressBarFh5;
        this.requestCode = requestCode;
        //微信支付
        api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID,false);
        // 将应用的appId注册到微信
        api.registerApp(Constants.APP_ID);
    }
    /**
     * Sets no Handler and no WeChat API. Bridges built this way can only use methods that touch
     * neither.
     */
    protected crosswalkWebAppBridge(Activity mContext, X5WebView xwalkView, MyGifView progressBarFh5) {
        this.mContext = mContext;
        this.xwalkView = xwalkView;
        this.progressBarFh5 = progressBarFh5;
    }

    /**
     * 调起扫一扫页面
     *
     * @param jsonString 扫描回调的key
     */
    @JavascriptInterface
    @Override
    public void scanQRCode(String jsonString) throws JSONException {
        LogUtil.i(TAG,"scanQRCode jsonString = " + jsonString);
        // optString gives "" when "key" is absent, so the cached key is then empty.
        String key = new JSONObject(jsonString).optString("key");
        //发送到主线程，缓存key
        Message msg = mHandler.obtainMessage(KEYJSCALLBACK,key);
        msg.sendToTarget();

        Intent scanIntent = new Intent(mContext, ScanActivity.class);
        // 101 is the request code the hosting Activity sees with the scan result.
        mContext.startActivityForResult(scanIntent, 101);
    }

    @JavascriptInterface
    @Override
    public void onCountEvent(String jsonString) throws JSONException {
        LogUtil.i(TAG,"onCountEvent jsonString = " + jsonString);
        // getJSONObject throws JSONException when "data" is missing, so such a call ends before
        // the UI-thread post.
        String eventId = new JSONObject(jsonString).getJSONObject("data").optString("eventId");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 更换头像：index 为 0 时申请相机权限后拍照裁剪，其余情况调用 ImageUtil.startGalleryPick
     *
     * @param jsonString
     * @throws JSONException
     */

    @JavascriptInterface
    @Override
    public void replaceHead(String jsonString) throws JSONException {
        LogUtil.i(TAG, "replaceHead jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject object = jsonObject.getJSONObject("data");
        // optString never returns null, so equals is called on a value. A missing index gives "",
        // which takes the gallery branch.
        final String index = object.optString("index");
        // Both branches may open dialogs or start activities, so they are run on the UI thread
        // rather than the JavaBridge thread that calls this method.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index.equals("0")) {
                    initCameraPermission();
                } else {
                    ImageUtil.startGalleryPick(mContext);
                }
            }
        });
    }
        /**
         * 权限申请：使用image功能有相机（Camera)风险权限申请
         */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_CAMERA_CODE)
    public void initCameraPermission() {
        LogUtil.i(TAG, "initCameraPermission:" + PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_CAMERA_STORAGE));
        // With the permissions, the photo goes to a fixed file name in the app image cache, so
        // each capture replaces the one before. Without them, this only asks, and the annotation
        // lets the method run again once they are granted. An exception is logged only, and the
        // page gets no reply.
        if (PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_CAMERA_STORAGE)) {
            // Have permission, do the thing!
            try {
                final File imageFile = new File(FileUtil.getAppImgCachePath() + File.separator + "photoimage.jpg");
                ImageUtil.startCameraCapture(mContext,imageFile);
            } catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
            }
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(mContext, TextUtil.getString(R.string.dialog_make_camera_storage), PermissionUtil.PERMISSION_CAMERA_CODE,
                    PermissionUtil.PERMISSION_CAMERA_STORAGE);
        }

    }

    /**
     * Image payload kept between saveImageToPhotos and initImageStoragePermission, because the
     * latter may run again later with no arguments after a grant.
     */
    private String imgBase64;

    @JavascriptInterface
    @Override
    public void saveImageToPhotos(String jsonString) throws JSONException {
        LogUtil.i(TAG, "saveImageToPhotos jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        baseKey = jsonObject.optString("key");
        valueObject = jsonObject.getJSONObject("data");
        String path = valueObject.optString("base64String");
        // Removes a data-URI prefix. For example, "data:image/png;base64,AAAA" becomes "AAAA".
        // With no comma, indexOf returns -1, so substring(0) keeps the whole string.
        imgBase64 = path.substring(path.indexOf(",") + 1);
        initImageStoragePermission();
    }
    /*
        * 权限申请：外部存储-读写权限申请
        */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_STORAGE_CODE)
    public void initImageStoragePermission() {
        LogUtil.i(TAG, "initImageStoragePermission:" + PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_STORAGE));
        // Without the storage permission this only requests it, and the page gets no reply until
        // the rerun. The rerun reads the stored imgBase64 and baseKey, so a newer
        // saveImageToPhotos call in between changes what gets saved.
        if (PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_STORAGE)) {
            // Have permission, do the thing!
            try {
                HashMap<String, String> params = new HashMap<>(3);
                // The pattern gives 14 digits plus ".jpg". Two saves in the same second get the
                // same name, and the second overwrites the first.
                String fileName = FormatUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
                String savePath = FileUtil.getImgCachePath() + File.separator + fileName;

                Bitmap bitMap = BitmapUtils.base64ToBitmap(imgBase64);
                boolean state = BitmapUtils.saveFile(bitMap, savePath);
                if (state) {
                    params.put("code", "0");
                    params.put("msg", "success");
                    DialogUtil.showToastMsg(mContext, TextUtil.getString(R.string.toast_xfkimages));

                    //通知系统图库更新有新图
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(savePath));
                    intent.setData(uri);
                    XfkApplicationLike.getContext().sendBroadcast(intent);

                } else {
                    params.put("code", "-1");
                    params.put("msg", "file storage failed");
                }
                // The reply carries only code and msg, with no data part. code is "0" on success
                // and "-1" when saveFile reports failure.
                valueObject = JsFunctionsUtil.getCallbackJson(params, null);
                uiThreadLoadUrl(baseKey, valueObject);
            } catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
                HashMap<String, String> params = new HashMap<>(2);
                params.put("code", "-1");
                params.put("msg", "file storage failed");
                uiThreadLoadUrl(baseKey, JsFunctionsUtil.getCallbackJson(params, null));
            }

        } else {
            // Request one permission
            EasyPermissions.requestPermissions(mContext, TextUtil.getString(R.string.dialog_make_storage), PermissionUtil.PERMISSION_STORAGE_CODE,
                    PermissionUtil.PERMISSION_STORAGE);
        }

    }


    @JavascriptInterface
    @Override
    public void getCurrentVersion(String jsonString) throws JSONException {
        LogUtil.i(TAG, "getCurrentVersion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mykey = jsonObject.optString("key");

        JSONObject callbackdata = new JSONObject();
        callbackdata.put("code", "0");
        callbackdata.put("msg", "success");

        // The reply's code is fixed at "0". Version code, version name, plain and AES device id,
        // and mobile parameters all go under "data".
        JSONObject data = new JSONObject();
        data.put("versionCode", VersionUtil.getVersionCode(mContext));
        data.put("versionName", VersionUtil.getVersionName(mContext));
        data.put("deviceId", DeviceUtil.getDeviceInfoId(mContext));
        data.put("deviceIdEncrypt", DeviceUtil.getDeviceInfoIdAes(mContext));
        data.put("mobileParams", DeviceUtil.getMobileParams());

        callbackdata.put("data", data);
        uiThreadLoadUrl(mykey, callbackdata);
    }

    @JavascriptInterface
    @Override
    public void shareToWeixinFriendsWithData(String jsonString) throws JSONException {
        LogUtil.i(TAG, "shareToWeixinFriendsWithData jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");

        // 操作方式
        final String type = job.optString("type");
        final String title = job.optString("title");
        final String content = job.optString("content");

        final String iconUrl = job.optString("iconUrl");
        final String url = job.optString("url");
        final String minPath = job.optString("minPath");


    }

    /**
     * 分享原生图片接口，微信分享
     *
     * @param jsonString
     * @throws JSONException
     */
    @JavascriptInterface
    @Override
    public void shareBigImageToWeiXin(String jsonString) throws JSONException {
        LogUtil.i(TAG, "shareBigImageToWeiXin jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");

        String type = job.optString("type");

        // 图片类型
        int uploadType = job.optInt("uploadImageType");
        String imageData = job.optString("base64String");
        String path = null;
        // A uploadImageType of 1 keeps the string as given. Any other value, including a missing
        // field that optInt reads as 0, strips the data-URI prefix up to the first comma.
        if (uploadType != 1) {
            path = imageData.substring(imageData.indexOf(",") + 1);
        } else {
            path = imageData;
        }

    }

    @JavascriptInterface
    @Override
    public void launchAppPay(String jsonString) throws JSONException {
        LogUtil.i(TAG, "launchAppPay jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");
        // Reads the nested path data.payResponse.data. If any level is missing, getJSONObject
        // throws JSONException before any payment starts.
        JSONObject payRes = job.getJSONObject("payResponse");
        JSONObject jsonData = payRes.getJSONObject("data");
        if (FormatUtil.isEmpty(job.toString())) {
            return;
        }
        String payKey = jsonData.optString("bankNo");
        LogUtil.i(TAG, "bankNo = " + payKey);

        // The "pay_type" preference ends up holding tradeId, or "" when tradeId is absent.
        ShareUtil.putString(XfkApplicationLike.getContext(), "pay_type", "");
        final String payType = jsonData.optString("tradeId");
        ShareUtil.putString(XfkApplicationLike.getContext(), "pay_type", payType);
        LogUtil.i(TAG, "payType:" + payType);
        // Selects the payment channel by bankNo. A bankNo not listed here does nothing, and the
        // page gets no reply.
        if (payKey.equals("ALIPAY4") || payKey.equals("ALIPAY")) {
            aliPay(jsonData, mkey);
        } else if (payKey.equals("WEIXIN7_AP")) {
            wxPay(jsonData, mkey);
        } else if (payKey.equals("ICBC") || payKey.equals("ICBC_05")) { //工商银行
            jumpToWebPayPage("icbc_web_pay", jsonData, mkey);
        } else if (payKey.equals("SPDB") || payKey.equals("SPDB_05")) { //浦发银行
            jumpToWebPayPage("spdb_web_pay", jsonData, mkey);
        } else if (payKey.equals("CCB7") || payKey.equals("CCB7_05")) { //建设银行
            jumpToWebPayPage("ccb_web_pay", jsonData, mkey);
        }
    }

    public void jumpToWebPayPage(String payType, JSONObject resultData, String mkey) throws JSONException {
        // Needs a non-empty "bank" array. Only the first entry's responseStr is used, as the URL
        // to load in PayXwalkViewActivity.
        if (resultData.optJSONArray("bank") == null || resultData.optJSONArray("bank").length() <= 0) {
            return;
        }
        JSONObject bank = resultData.optJSONArray("bank").getJSONObject(0);
        String payUrl = bank.optString("responseStr");
        // The key goes to the Handler only when non-empty. An empty key leaves whatever the
        // Handler cached before.
        if (!FormatUtil.isEmpty(mkey)) {
            LogUtil.i(TAG, "key = " + mkey);
            Message msg = mHandler.obtainMessage(KEYJSCALLBACK, mkey);
            msg.sendToTarget();
        }
        Intent in = new Intent();
        in.putExtra("flag", payType);
        in.putExtra("web_pay_url", payUrl);
        in.setClass(mContext, PayXwalkViewActivity.class);
        mContext.startActivityForResult(in, requestCode);
    }

    public void wxPay(JSONObject resultData, String key) throws JSONException {
        // 检查微信是否已安装并支持支付
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            // An empty or missing "bank" array returns with no request, no dialog and no reply.
            if (resultData.optJSONArray("bank") == null || resultData.optJSONArray("bank").length() <= 0) {
                return;
            }
            JSONObject jsonObject = resultData.optJSONArray("bank").getJSONObject(0);
            api.sendReq(sendPayReq(jsonObject));
            // The isWxPay flag and the key sent with SDK_WXPAY_FLAG are stored for the result,
            // which WeChat delivers later outside this method.
            ShareUtil.putBoolean(XfkApplicationLike.getContext(), "isWxPay", true);
            Message msg = mHandler.obtainMessage(SDK_WXPAY_FLAG, key);
            msg.sendToTarget();
        } else {
            DialogUtil.showAlertDialog(mContext, TextUtil.getString(R.string.dialogmsg), TextUtil.getString(R.string.wx_error), TextUtil.getString(R.string.iknow), false);

        }
    }

    /**
     * Maps the lowercase fields of one bank entry onto PayReq. optLong reads timestamp as a
     * number, so 12345 or "12345" both become "12345", and a missing value becomes "0".
     */
    public PayReq sendPayReq(JSONObject response) {
        if (response == null) {
            return null;
        }
        PayReq req = new PayReq();
        req.appId = response.optString("appid");
        req.partnerId = response.optString("partnerid");
        req.prepayId = response.optString("prepayid");
        req.nonceStr = response.optString("noncestr");
        req.timeStamp = String.valueOf(response.optLong("timestamp"));
        req.packageValue = response.optString("package");
        req.sign = response.optString("sign");
        return req;
    }

    //阿里支付宝
    public void aliPay(JSONObject jsonObject, final String key) throws JSONException {

        if (jsonObject.optJSONArray("bank") == null || jsonObject.optJSONArray("bank").length() <= 0) {
            return;
        }
        JSONObject resultData = jsonObject.optJSONArray("bank").getJSONObject(0);
        final String payInfo = resultData.optString("content");
        String sign = resultData.optString("sign");
        LogUtil.i(TAG, "content=" + payInfo);
        LogUtil.i(TAG, "sign=" + sign);
        final StringBuffer pay = new StringBuffer();
        // Builds the order string. For example, content "a=1" and sign "xyz" give
        // a=1&sign="xyz"&sign_type="RSA".
        pay.append(payInfo).append("&sign=\"").append(sign).append("\"").append("&sign_type=\"RSA\"");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                // PayTask.pay blocks until the payment ends, which is why it runs on its own
                // thread rather than the UI or bridge thread.
                String result = alipay.pay(pay.toString(), true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // The callback key and the payment result are joined as "key;result" in one
                // string, for the Handler to split.
                msg.obj = key + ";" + result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调用本地检测更新接口
     *
     * @param jsonString
     * @throws JSONException
     */
    @JavascriptInterface
    @Override
    public void user_checkUpdate(String jsonString) throws JSONException {
        LogUtil.i(TAG, "user_register jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        String data = jsonObject.optString("data");
        // Both key and data must be non-empty. Otherwise the call returns with no reply.
        if (FormatUtil.isEmpty(mkey) || FormatUtil.isEmpty(data)) {
            return;
        }
        // Key and data travel as one string separated by '|', for example "k1|{...}", using a
        // string resource id as the what-code.
        String paramsBody = mkey + "|" + data;
        LogUtil.i(TAG, "paramsBody = " + paramsBody);
        mHandler.obtainMessage(R.string.checkUpdate, paramsBody).sendToTarget();
    }

    @JavascriptInterface
    @Override
    public void makeCall(String jsonString) throws JSONException {
        LogUtil.i(TAG, "makeCall jsonString = " + jsonString);
    }

    @JavascriptInterface
    @Override
    public void promptController(String jsonString) throws JSONException {
        LogUtil.i(TAG, "promptController jsonString = " + jsonString);

        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");

        String shockState = job.optString("shock");
        String soundState = job.optString("bell");

        // Each flag counts only when it is exactly "1". Both flags run both effects, one flag runs
        // one, and neither runs nothing.
        if ("1".equals(shockState) && "1".equals(soundState)) {
            shock();
            bellRing();
        } else if ("1".equals(shockState)) {
            shock();
        } else if ("1".equals(soundState)) {
            bellRing();
        }
    }

    public void bellRing() {
        MediaPlayer mp;
        // Plays the default notification sound once.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mp = new MediaPlayer();
        try {
            mp.setDataSource(mContext, notification);
            mp.prepare();
            // The player is released when playback completes. The catch below releases it when
            // setup fails, so no player is kept in either case.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            mp.release();
        }
    }

    public void shock() {
        Vibrator vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        // Pattern of off and on times in ms: wait 100, vibrate 400, wait 100, vibrate 400, 1000 ms
        // in all. A repeat index of -1 plays it once.
        vib.vibrate(new long[]{100, 400, 100, 400}, -1);
    }

    /**
     * ChildActivity直接跳回MainActivity,关闭所有子Activity
     *
     * @param jsonString
     * @throws JSONException
     */

    @JavascriptInterface
    @Override
    public void popToSelectedController(String jsonString) throws JSONException {
        LogUtil.i(TAG, "popToSelectedController jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");
        String index = job.optString("index");
        LogUtil.i(TAG, "index = " + index);

        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("index", index);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front, finishing
        // activities above it in the task. The "index" extra is passed to it as a string.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mainIntent);
        // Runs after the start request, so AppManager's own stack is trimmed to match.
        AppManager.getAppManager().removeStackChildrensActivity();
    }

    @JavascriptInterface
    @Override
    public void showCinemaMap(String jsonString) throws JSONException {
        LogUtil.i(TAG, "showCinemaMap jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String myKey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + myKey);
        JSONObject jsonData = jsonObject.getJSONObject("data");

        String cinemaName = jsonData.optString("cinemaName");
        String cinemaAddress = jsonData.optString("cinemaAddress");
        String latlng = jsonData.optString("latlng");
        LogUtil.i(TAG, "json latlng = " + latlng);
        // Neither branch replies to the page. A missing latlng only shows a toast, and that must
        // run on the UI thread.
        if (!FormatUtil.isEmpty(latlng)) {
            Intent intent = MapLocationUtils.getJumpIntent(cinemaName, cinemaAddress, latlng);
            mContext.startActivity(intent);
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showToastMsg(mContext, mContext.getString(R.string.dialog_empty_data));
                }
            });
        }

    }

    @JavascriptInterface
    @Override
    public void setUserInfo(String jsonString) throws JSONException {
        LogUtil.i(TAG, "setUserInfo jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");
        String userId = job.optString("userId");
        String mobile = job.optString("mobile");

        // Stores the identity in preferences, then posts UserEvent(0) so subscribers can react. No
        // reply goes to the page.
        ShareUtil.putString(XfkApplicationLike.getContext(), "mobile", mobile);
        ShareUtil.putString(XfkApplicationLike.getContext(), "userId", userId);
        EventBusManager.post(new UserEvent(0));
    }

    @JavascriptInterface
    @Override
    public void getSelectedRegion(String jsonString) throws JSONException {
        LogUtil.i(TAG, "getSelectedRegion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        // An empty key gets no reply at all.
        if (!FormatUtil.isEmpty(mkey)) {
            JSONObject job = null;
            String selectedInfos = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedInfos", "");
            // A stored value shorter than 3 characters is replaced by an empty object. For
            // example, stored "{}" has length 2, becomes {}, and is then answered with code "0"
            // and the get_user_selected_region message instead of "success".
            if (FormatUtil.isEmpty(selectedInfos) || selectedInfos.length() < 3) {
                job = new JSONObject();
                selectedInfos = job.toString();
            } else {
                job = new JSONObject(selectedInfos);
            }

            String msg = "";
            if (selectedInfos.length() > 3) {
                msg = "success";
            } else {
                msg = TextUtil.getString(R.string.get_user_selected_region);
            }
            JSONObject callbackdata = new JSONObject();
            callbackdata.put("code", "0");
            callbackdata.put("msg", msg);
            callbackdata.put("data", job);
            uiThreadLoadUrl(mkey, callbackdata);
        }
    }

    @JavascriptInterface
    @Override
    public void setSelectedRegion(String jsonString) throws JSONException {
        LogUtil.i(TAG, "setSelectedRegion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);

        JSONObject data = jsonObject.getJSONObject("data");
        String code = "";
        String msg = "";
        if (data != null) {
            code = "0";
            msg = "success";
            // The reply echoes the request's data. UserEvent(2) is posted after the reply has been
            // queued on the UI thread.
            ShareUtil.putString(XfkApplicationLike.getContext(), data.toString(), data.optString("areaNo"), data.optString("areaName"));
        }
        JSONObject callbackdata = new JSONObject();
        callbackdata.put("code", code);
        callbackdata.put("msg", msg);
        callbackdata.put("data", data);
        uiThreadLoadUrl(mkey, callbackdata);
        EventBusManager.post(new UserEvent(2));
    }

    /**
     * These three empty methods fulfil WebAppBridgeInterface. As written here, a page calling them
     * gets no effect and no reply.
     */
    @JavascriptInterface
    @Override
    public void changeRightButColor(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void changeMsgCount(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void changeCartGoods(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void getCurrentRegion(String jsonString) throws JSONException {
        LogUtil.i(TAG, "getCurrentRegion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        baseKey = jsonObject.optString("key");
        // Only the key "key0" starts location. Any other key is stored in baseKey but gets no
        // reply.
        if ("key0".equals(baseKey)) {
            // The explanation dialog and the permission request need the UI thread, not the page's JavaBridge thread.
            mContext.runOnUiThread(this::initLocationPermission);
        }
    }

    /**
     * 权限申请：位置信息(百度地图)-读写权限申请
     */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_LOCATION_CODE)
    public void initLocationPermission() {
        LogUtil.i(TAG, "initLocationPermission:");
        if(PermissionUtil.hasPermissions(mContext,Manifest.permission.ACCESS_FINE_LOCATION)){
            //当前时间
            long currentTime = System.currentTimeMillis();
            //上次更新时间
            long lasttime = ShareUtil.getLong(XfkApplicationLike.getContext(), "locationTime", 0);
            //上次更新与本次更新的时间差，单位：分钟
            long timeDiff = (currentTime - lasttime) / (1000 * 60);

            // Integer division gives whole minutes. For example, a fix 899000 ms old gives 14 and
            // is reused, while one 900000 ms old gives 15 and starts a new fix. A lasttime of 0
            // means there is no usable fix.
            if (lasttime > 0 && timeDiff < 15) {
                LogUtil.i(TAG, "last time location info");
                String cityName = ShareUtil.getString(XfkApplicationLike.getContext(), "locationCityName", "");
                String cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "locationCityNo", "");
                String pAreaNo = ShareUtil.getString(XfkApplicationLike.getContext(), "locationPAreaNo", "");
                String address = ShareUtil.getString(XfkApplicationLike.getContext(), "locationAddress", "");
                //定位成功
                String code = "0";
                String msg = "success";
                // A cached fix that lacks a province number, city name or city number is answered
                // with -1. locationTime is reset to 0 so the next call fetches a new fix.
                if (pAreaNo.equals("") || cityName.equals("") || cityNo.equals("")) {
                    code = "-1";
                    msg = TextUtil.getString(R.string.dialog_location_error);
                    ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0);
                }
                HashMap<String, String> responseParams = new HashMap<String, String>(3);
                responseParams.put("code", code);
                responseParams.put("msg", msg);
                responseParams.put("data", "");
                HashMap<String, String> data = new HashMap<String, String>(5);
                data.put("areaNo", cityNo);
                data.put("areaName", cityName);
                // Cached replies always report area level "2", with the city number and name as
                // areaNo and areaName.
                data.put("areaLevel", "2");
                data.put("pAreaNo", pAreaNo);
                data.put("areaAddress", address);

                valueObject = JsFunctionsUtil.getCallbackJson(responseParams, data);
                uiThreadLoadUrl(baseKey, valueObject);
            } else {
                LogUtil.i(TAG, "reload location");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty locationString is answered with -1. A non-empty string sends
                        // nothing from this listener. Successful results reach the page through
                        // locationObject under baseKey, loaded directly rather than through
                        // uiThreadLoadUrl.
                        BaseLocationApi baseLocationApi = MapLocationUtils.getLocationApi(new LocationListener() {
                            @Override
                            public void locationString(String message) {
                                if(progressDialog!=null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // a failed fix, or one without a network, answers the page with -1
                                if (FormatUtil.isEmpty(message)) {
                                    HashMap<String, String> responseParams = new HashMap<String, String>(2);
                                    responseParams.put("code", "-1");
                                    responseParams.put("msg", TextUtil.getString(R.string.dialog_location_error));
                                    uiThreadLoadUrl(baseKey, JsFunctionsUtil.getCallbackJson(responseParams, null));
                                }
                            }

                            @Override
                            public void locationObject(JSONObject jsonObject) {
                                xwalkView.xfkLoadUrl(JsFunctionsUtil.appCallback(baseKey, jsonObject));
                            }
                        },2);
                        baseLocationApi.setActivity(mContext);
                        baseLocationApi.startLocation();
                    }
                });
            }
        } else {
            // The first time, an explanation dialog comes before the system request. Either button
            // clears firstLocation, so later calls ask directly. Cancel makes no request and sends
            // no reply.
            boolean isfirstLocation = ShareUtil.getBoolean(mContext,"firstLocation",true);
            if(!isfirstLocation){
                EasyPermissions.requestPermissions(mContext, TextUtil.getString(R.string.dialog_make_location), PermissionUtil.PERMISSION_LOCATION_CODE,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("申请获取地理位置信息权限");
            builder.setMessage("为便于推荐离您最近的影院，我们需要申请获取地理位置信息权限");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareUtil.putBoolean(mContext,"firstLocation",false);
                    EasyPermissions.requestPermissions(mContext, TextUtil.getString(R.string.dialog_make_location), PermissionUtil.PERMISSION_LOCATION_CODE,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareUtil.putBoolean(mContext,"firstLocation",false);
                }
            });
            builder.create().show();

        }
    }

    @JavascriptInterface
    @Override
    public void getCurrentPosition(String jsonString) throws JSONException {
        LogUtil.i(TAG, "getCurrentPosition jsonString = " + jsonString);
        JSONObject job = new JSONObject(jsonString);
        String mkey = job.optString("key");
        // data is read as a string and parsed again. A missing "data" gives "", and new
        // JSONObject("") throws JSONException.
        JSONObject jsonData = new JSONObject(job.optString("data"));
        boolean isRelocate = jsonData.optBoolean("isRelocate");
        if (isRelocate) {
            LogUtil.i(TAG, "isRelocate true...");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MapLocationUtils.getLocationApi(new LocationListener() {
                        @Override
                        public void locationString(String cityName) {
                            // the fix's coordinates are stored before its city is named; "" is a failed fix
                            JSONObject callbackdata = new JSONObject();
                            JSONObject data = new JSONObject();
                            try {
                                // An empty city name means a failed fix. The reply is then -1, but
                                // it still carries the stored coordinates, which may come from an
                                // earlier fix or be 0.
                                callbackdata.put("code", FormatUtil.isEmpty(cityName) ? "-1" : "0");
                                callbackdata.put("msg", FormatUtil.isEmpty(cityName) ? mContext.getString(R.string.msg_get_location_error) : "success");
                                data.put("latitude", ShareUtil.getFloat(XfkApplicationLike.getContext(), "latitude", 0));
                                data.put("longitude", ShareUtil.getFloat(XfkApplicationLike.getContext(), "longitude", 0));
                                callbackdata.put("data", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            uiThreadLoadUrl(mkey, callbackdata);
                        }

                        @Override
                        public void locationObject(JSONObject jsonObject) {
                        }
                    },0).startLocation();
                }
            });

        } else {
            // Without relocating, the reply uses the coordinates last stored, 0 if none. code
            // depends only on whether a network connection exists, not on whether coordinates were
            // ever saved.
            float latitude = ShareUtil.getFloat(XfkApplicationLike.getContext(), "latitude", 0);
            float longitude = ShareUtil.getFloat(XfkApplicationLike.getContext(), "longitude", 0);

            String code = "";
            String msg = "";

            if (MobileUtil.checkConnection(mContext)) {
                code = "0";
                msg = "success";
            } else {
                code = "-1";
                msg = mContext.getString(R.string.msg_get_location_error);
            }

            JSONObject callbackdata = new JSONObject();
            callbackdata.put("code", code);
            callbackdata.put("msg", msg);
            JSONObject data = new JSONObject();
            data.put("latitude", latitude);
            data.put("longitude", longitude);
            callbackdata.put("data", data);
            uiThreadLoadUrl(mkey, callbackdata);
        }
    }

    /**
     * Handles one location result for the callback key mkey. It stores coordinates, area names and
     * area numbers in preferences, and records locationTime so initLocationPermission can reuse
     * the fix for 15 minutes.
     */
    public class PositionBDLocationListener implements BDLocationListener {

        private String mkey;
        private Activity myActivity;

        public PositionBDLocationListener(Activity activity, String mkey) {
            this.myActivity = activity;
            this.mkey = mkey;
        }

        @JavascriptInterface
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtil.i(TAG, "onReceiveLocation...");
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null fix or no network clears locationTime and stops locating. Neither case
            // replies to the page.
            if (location == null) {
                ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0);
                MapLocationUtils.stopLocation();
                return;
            }
            //无网络时清除定位时间并停止定位
            boolean isConnect = MobileUtil.checkConnection(myActivity);
            if(!isConnect){
                ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0);
                DialogUtil.showCustomerToastDialog(myActivity, TextUtil.getString(R.string.net_error),Gravity.CENTER);
                MapLocationUtils.stopLocation();
                return;
            }



            String pAreaNo = "";
            String areaNo = "";
            // The coordinates are narrowed to float for storage and reply, so digits beyond float
            // precision are lost.
            float latitude = (float) location.getLatitude();
            float longitude = (float) location.getLongitude();
            String cityName = location.getCity();
            String pAreaName = location.getProvince();
            String areaName = location.getDistrict();

            ShareUtil.putFloat(XfkApplicationLike.getContext(), "latitude", latitude);
            ShareUtil.putFloat(XfkApplicationLike.getContext(), "longitude", longitude);
            LogUtil.i(TAG, "get latitude:" + latitude);
            LogUtil.i(TAG, "get longitude:" + longitude);

            if (!FormatUtil.isEmpty(cityName)) {
                // Area numbers are looked up by name in the local area database. An empty name
                // leaves the number as "".
                areaNo = AreaVisitor.queryAreaNo(DatabaseHelper.getInstance(XfkApplicationLike.getContext()).getWritableDatabase(), cityName);
            }
            if (!FormatUtil.isEmpty(pAreaName)) {
                pAreaNo = AreaVisitor.queryPAreaNo(DatabaseHelper.getInstance(myActivity).getWritableDatabase(), pAreaName);
            }
            // The province name is trimmed only when the city name is null. Otherwise it is stored
            // as the fix returned it.
            if (cityName != null) {
                cityName = cityName.trim();
            } else if (pAreaName != null) {
                pAreaName = pAreaName.trim();
            }
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationCityName", cityName);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationCityNo", areaNo);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationPAreaName", pAreaName);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationPAreaNo", pAreaNo);

            LogUtil.i(TAG, "get cityname:" + cityName);
            LogUtil.i(TAG, "get cityNo:" + areaNo);
            LogUtil.i(TAG, "get pAreaName:" + pAreaName);
            LogUtil.i(TAG, "get pAreaNo:" + pAreaNo);

            if (areaName != null) {
                areaName = areaName.trim();
            }
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationAreaName", areaName);
            LogUtil.i(TAG, "get areaName:" + areaName);

            // 记录本次定位时间
            long currentTime = System.currentTimeMillis();
            ShareUtil.putLong(myActivity, "locationTime", currentTime);
            //关闭定位
            MapLocationUtils.stopLocation();



            //定位成功
            String code = "0";
            String msg = "success";
            // Success needs both a district name and a city name. Otherwise code is -1, but the
            // coordinates are still sent.
            if (areaName == null || areaName.equals("") || cityName == null || cityName.equals("")) {
                code = "-1";
                msg = myActivity.getString(R.string.msg_get_location_error);
            }
            JSONObject callbackdata = new JSONObject();
            try {
                callbackdata.put("code", code);
                callbackdata.put("msg", msg);
                JSONObject data = new JSONObject();
                data.put("latitude", latitude);
                data.put("longitude", longitude);
                callbackdata.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uiThreadLoadUrl(callbackdata);
        }

        /**
         * Replies under the listener's own mkey, not under baseKey.
         */
        private void uiThreadLoadUrl(final JSONObject dataJson) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, JsFunctionsUtil.appCallback(mkey, dataJson));
                    xwalkView.xfkLoadUrl(JsFunctionsUtil.appCallback(mkey, dataJson));
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void clearCache() throws JSONException {
        // Takes no key, so clearing the cache never sends a reply to the page.
        initCacheImageStoragePermission();// 外部存储-读写(清除缓存)权限申请

    }
    /*
         * 权限申请：外部存储-读写(清除缓存)权限申请
         */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_STORAGE_CODE)
    public void initCacheImageStoragePermission() {
        LogUtil.i(TAG, "initCacheImageStoragePermission:" + PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_STORAGE));
        // Has the same @AfterPermissionGranted request code as initImageStoragePermission.
        if (PermissionUtil.hasPermissions(mContext, PermissionUtil.PERMISSION_STORAGE)) {
            // Have permission, do the thing!
            try {
                LogUtil.i(TAG, "clearCache start");
                new ClearCacheTask().execute(0);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "clearCache x5WebView");
                       // clearCache(true) also removes the WebView's disk cache. Like
                       // clearFormData, it has to run on the UI thread.
                       xwalkView.clearCache(true);
                       xwalkView.clearFormData();
                        DialogUtil.showToastMsg(mContext, mContext.getString(R.string.dialog_clearcache_complete));
                    }
                });
            } catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
            }

        } else {
            // Request one permission
            EasyPermissions.requestPermissions(mContext, TextUtil.getString(R.string.dialog_make_storage), PermissionUtil.PERMISSION_STORAGE_CODE,
                    PermissionUtil.PERMISSION_STORAGE);
        }
    }


    @JavascriptInterface
    @Override
    public void getCacheSize(String jsonString) throws JSONException {
        LogUtil.i(TAG, "getCacheSize");
        // The size string from FileUtil is computed before the key is parsed, and the reply's code
        // is fixed at "0".
        String cacheSize = FileUtil.getAllClearCacheSize(false);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");

        JSONObject callbackdata = new JSONObject();
        callbackdata.put("code", "0");
        callbackdata.put("msg", "success");

        JSONObject data = new JSONObject();
        data.put("cacheSize", cacheSize);

        callbackdata.put("data", data);
        uiThreadLoadUrl(mkey, callbackdata);
    }

    private void uiThreadLoadUrl(final String key ,final JSONObject dataJson) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, JsFunctionsUtil.appCallback(key, dataJson));
                xwalkView.xfkLoadUrl(JsFunctionsUtil.appCallback(key, dataJson));
            }
        });
    }

    @JavascriptInterface
    @Override
    public void close(String jsonString) throws JSONException {
        LogUtil.i(TAG, "close jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String mkey = jsonObject.optString("key");
        LogUtil.i(TAG, "key = " + mkey);
        JSONObject job = jsonObject.getJSONObject("data");
        String isRoot = job.optString("isRoot");

        int closeNumber  = job.optInt("closeNumber");
        // isRoot selects how many pages close. "1" finishes every child activity, "2" finishes the
        // fronting ones, and "3" finishes closeNumber of them, 0 when absent. Any other value,
        // including a missing one, asks the Handler to switch back to the previous webview.
        if ("1".equals(isRoot)) {
            LogUtil.i(TAG, "关闭所有子webview");
            LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
            AppManager.getAppManager().finishChildrensActivity();
        }else if("2".equals(isRoot)){
            LogUtil.i(TAG, "结束除当前页面和MainActivity外的子activity");
            AppManager.getAppManager().finishFrontActivity();
        }else if("3".equals(isRoot)){
            LogUtil.i(TAG, "结束除当前页面和MainActivity外，指定数量的多个连续activity,停留在当前页");
            AppManager.getAppManager().finishAppointNumActivity(closeNumber);
        } else {
        	LogUtil.i(TAG, "返回上一个h5页面");
            //发送到主线程，切换到上一个Webview
            mHandler.obtainMessage(TRANSWEBVIEW).sendToTarget();
        }
    }

    /**
     * Empty bodies through to the end of the class, kept to fulfil WebAppBridgeInterface. Calls to
     * them change nothing and send no reply.
     */
    @JavascriptInterface
    @Override
    public void backButtonEnabled(String jsonString) throws JSONException {
    }

    @JavascriptInterface
    @Override
    public void changeButtonStatus(String jsonString) throws JSONException {
    }

    @JavascriptInterface
    @Override
    public void changeTextContent(String jsonString) throws JSONException {
    }

    @JavascriptInterface
    @Override
    public void colorGradDepth() {

    }

    @JavascriptInterface
    @Override
    public void colorGradLight() {

    }

    @JavascriptInterface
	@Override
	public void notbackpressed(String jsonString) throws JSONException {

	}

	@JavascriptInterface
	@Override
	public void topBarVisible(String jsonString) throws JSONException {

	}

    @JavascriptInterface
    @Override
    public void multiplePicUploads(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void setSwipeBackState(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void flexBoxRefresh(String jsonString) throws JSONException {

    }

    @JavascriptInterface
    @Override
    public void openUrl(String js) throws JSONException {

    }
}
