/*
 * Runs the launch screen, which decides how the app starts. For each new app version it first
 * shows a privacy consent dialog; accepting it initializes push, the X5 web environment and the
 * map SDKs. It then asks for storage permission and continues whether or not the user grants it:
 * it builds an update notification, registers a connectivity receiver, syncs ads and checks for
 * updates on background threads, and sets a three second timer that calls start(). When the update
 * check succeeds it cancels that timer and shows a forced or optional update dialog. Download
 * progress reaches the notification and an on-screen bar through a main-looper Handler, and a
 * finished download opens the system installer.
 */
package cn.ellator.film.xflh.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.bean.data.AdsImages;
import cn.ellator.film.xflh.bean.data.AdvertMsg;
import cn.ellator.film.xflh.bean.data.CheckUpdateData;
import cn.ellator.film.xflh.location.LocationListener;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.network.thread.SyncAdsThread;
import cn.ellator.film.xflh.network.thread.ThreadFinishListener;
import cn.ellator.film.xflh.network.thread.UpdateThread;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.utils.XHttpUtil;

import com.amap.api.services.core.ServiceSettings;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The Handler is an anonymous inner class bound to the main looper, so the HandlerLeak lint
 * warning is suppressed for the whole activity.
 */
@SuppressLint("HandlerLeak")
public class MovieWelcomeActivity  extends BaseActivity implements ThreadFinishListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    protected static final String TAG = "MovieWelcomeActivity";

    /**
     * This is the Handler message code for one download percentage update. The percentage travels
     * in the message Bundle under "count".
     */
    public static final int DOWNLOADCOUNT = 0;
    /**
     * Stays null until registerReceiver() runs, and unregisterReceiver() relies on that null check
     * in onDestroy.
     */
    private NetWorkChangeReceiver moviePageReceiver;

    private LinearLayout ll_WelcomeDownProgressbar;
    private ProgressBar pgb_downProgress;
    private FrameLayout btn_welcome;

    private int downCount;

    /**
     * Built once by initNotificationMessage() and reused for every progress refresh under
     * notification id 0. It must exist before showNotification() or showDownloadProgress() run.
     */
    private Notification notification;
    private PendingIntent contentIntent;
    private Intent notificationIntent;
    private NotificationManager manager;

    /**
     * Fires start() three seconds after startup unless a successful update check cancels it first,
     * so an update dialog is never replaced by the automatic jump.
     */
    private Timer timer;
    /*强制更新对话框，下载失败时再次显示*/
    private AlertDialog forceUpdateDialog;

    /*是否跳转至主页*/
    private boolean isJumpto;

    /**
     * Launch counter read from the "firstIn" preference. A value of 0 means no launch has been
     * counted yet, and isJumpToAdsPage() only shows ads when it is non-zero.
     */
    private int firstInstall;
    /**
     * Written by the update thread callback. The download, getApkFile() and the dialog buttons all
     * read it later, so it must be set before any download starts.
     */
    private CheckUpdateData checkUpdateData;
    private SyncAdsThread mSyncAdsThread;
    private UpdateThread checkUpdateThread;

    /**
     * Sliding window of click times for continuousClick(), with the oldest time at index 0. The
     * COUNTS constant used here is a compile-time constant, so declaring it further down is
     * allowed.
     */
    private long[] mHits = new long[COUNTS];
    /*计数*/
    private static final int COUNTS = 3;//点击次数
    private static final long DURATION = 1000;//规定有效时间

    /**
     * Bound to the main looper so that progress messages sent from the download callback update
     * views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADCOUNT:
                    showDownloadProgress(msg);
                    break;

            }
        }
    };
    /**
     * Holds the handle that XHttpUtil.doDownLoadFile returns for the running APK download.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    /**
     * Set to false when launch() finds no connection. The network receiver then retries the ad
     * sync and update check once and sets it back to true.
     */
    private boolean isConnection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowFeature();
        // appVersion is a field inherited from BaseActivity.
        appVersion = VersionUtil.getVersionName(XfkApplicationLike.getContext());
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
        // Swipe-to-go-back is turned off so the user cannot dismiss the launch screen with a
        // gesture.
        setSwipeBackEnable(false);

        StatusBarUtil.setTransparentForImageViewInFragment(this, null);

        ll_WelcomeDownProgressbar = findView(R.id.ll_welcome_down_progressbar);
        pgb_downProgress = findView(R.id.pgb_down_progress);
        btn_welcome = findView(R.id.btn_welcome);

        btn_welcome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //在规定时间内连续点击三次
                continuousClick(COUNTS, DURATION);
            }
        });

        // The stored "showPrivacy" value is the versionCode whose terms were last accepted. Any
        // other value, including the default 0 on a fresh install, shows the consent dialog again.
        // So a user who accepted at version 12 sees it once more at version 13.
        if (ShareUtil.getInt(XfkApplicationLike.getContext(), "showPrivacy", 0) != VersionUtil.getVersionCode(XfkApplicationLike.getContext())) {
            showPrivacy();
        } else {
            initStoragePermission();
        }
    }

    /**
     * Builds the consent text with two clickable spans that open the agreement and privacy pages
     * in FirstDegWebViewActivity. Accepting initializes the SDKs and continues startup; cancelling
     * withdraws push collection consent and exits the app.
     */
    private void showPrivacy() {
        String dialogmsg = TextUtil.getString(R.string.privacy_policy_desc);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(dialogmsg);
        //设置文字
        int firstStartIndex = dialogmsg.indexOf("《");
        // The agreement link covers the 8 characters that begin at the first 《. The privacy link
        // below covers the 6 characters that begin at the last 《.
        int firstEndIndex = firstStartIndex + 8;
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(MovieWelcomeActivity.this, FirstDegWebViewActivity.class);
                intent.putExtra("url", TextUtil.getString(R.string.url_agreement));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(TextUtil.getColor(R.color.a3));  //设置文件颜色
                ds.setUnderlineText(true);      //设置下划线
            }
        }, firstStartIndex, firstEndIndex, 0);
        int lastStartIndex = dialogmsg.lastIndexOf("《");
        int lastEndIndex = lastStartIndex + 6;
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(MovieWelcomeActivity.this, FirstDegWebViewActivity.class);
                intent.putExtra("url", TextUtil.getString(R.string.url_privacy));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(TextUtil.getColor(R.color.a3));  //设置文件颜色
            }
        }, lastStartIndex, lastEndIndex, 0);
        DialogUtil.showAlertDialog(MovieWelcomeActivity.this, TextUtil.getString(R.string.dialogmsg), TextUtil.getString(R.string.agree), TextUtil.getString(R.string.cancel), style);
        DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                // These TBS settings are applied before initX5WebView() so the X5 environment
                // starts up with them.
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                initX5WebView();
                // The current versionCode is stored as accepted, so this dialog will not appear
                // again until the versionCode changes.
                ShareUtil.putInt(XfkApplicationLike.getContext(), "showPrivacy", VersionUtil.getVersionCode(XfkApplicationLike.getContext()));
                //极光推送
                JCollectionAuth.setAuth(XfkApplicationLike.getContext(), true);
                JPushInterface.init(XfkApplicationLike.getContext());
                // 用户同意协议
                initStoragePermission();
                try {
                    ServiceSettings.updatePrivacyAgree(getApplicationContext(), true);
                    ServiceSettings.updatePrivacyShow(getApplicationContext(), true, true);
                    SDKInitializer.setAgreePrivacy(XfkApplicationLike.getContext(), true);
                    LocationClient.setAgreePrivacy(true);
                    SDKInitializer.initialize(XfkApplicationLike.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        DialogUtil.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                JCollectionAuth.setAuth(XfkApplicationLike.getContext(), false);
                exitApp();
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The 0 default marks a launch that has never been counted.
        firstInstall = ShareUtil.getInt(this, "firstIn", 0);
        LogUtil.i(TAG, "firstInstall size = " + firstInstall);
    }

    /**
     * EasyPermissions calls this method again when request code 10001 is granted. Both the consent
     * path and the saved-consent path in initView reach it.
     */
    @AfterPermissionGranted(10001)
    public void initStoragePermission() {
        LogUtil.i(TAG, "initStoragePermission");
        // The four startup steps run in this order because launch() may need the notification
        // later and delayStart() must run last to arm the timer. An exception stops the remaining
        // steps and is only logged.
        if (PermissionUtil.hasPermissions(MovieWelcomeActivity.this, PermissionUtil.PERMISSION_STORAGE)) {
            // Have permission, do the thing!
            try {
                initNotificationMessage();
                registerReceiver();
                launch();
                delayStart();
            } catch (Exception e) {
                LogUtil.i(TAG, "Exception :" + e);
            }
        } else {
            // Granted: EasyPermissions runs this method again; denied: onPermissionsDenied goes on.
            EasyPermissions.requestPermissions(this, TextUtil.getString(R.string.dialog_make_storage),
                    PermissionUtil.PERMISSION_STORAGE_CODE, PermissionUtil.PERMISSION_STORAGE);
        }
    }

    /**
     * 获取权限回调
     *
     * @param requestCode  申请code
     * @param permissions  权限名称
     * @param grantResults 申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which routes it to onPermissionsGranted,
        // onPermissionsDenied or the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs. The actual work after a grant runs through the @AfterPermissionGranted rerun
        // of initStoragePermission().
        LogUtil.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Stops here if AppManager reports this activity as finished, so nothing starts on a
        // screen that is going away.
        if (AppManager.getAppManager().isFinish(MovieWelcomeActivity.this)) {
            return;
        }
        LogUtil.i(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.toString());

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(MovieWelcomeActivity.this, perms)) {
            if (EasyPermissions.somePermissionPermanentlyDenied(MovieWelcomeActivity.this, perms)) {
                new AppSettingsDialog.Builder(MovieWelcomeActivity.this)
                        .setTitle(TextUtil.getString(R.string.dialogmsg))
                        .setRationale(TextUtil.getString(R.string.dialog_make_storage))
                        .build()
                        .show();
            }
        }
        // Startup goes on without storage permission, so denying it never blocks the app. Only the
        // settings dialog above is extra when the denial is permanent.
        initNotificationMessage();
        registerReceiver();
        launch();
        delayStart();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtil.i(TAG, "onRationaleAccepted requestCode:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtil.i(TAG, "onRationaleDenied requestCode:" + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen opened by AppSettingsDialog returns here. The result is logged only,
        // and the startup sequence is not rerun.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (PermissionUtil.hasStoragePermission(this)) {
                LogUtil.i(TAG, "onActivityResult 获得所有权限 ");
            } else {
                LogUtil.i(TAG, "onActivityResult 未获得所有权限 ");
            }
        }
    }

    //连续点击计数，达到次数后切换开发设备标记
    private void continuousClick(int count, long time) {
        // Shifts the window left by one, dropping the oldest click time. The newest time then goes
        // in the last slot. The window size comes from mHits.length and the limit from DURATION.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Triggers when the oldest of the last three clicks is no more than DURATION before now.
        // For example, clicks at 100, 500 and 900 ms give 100 >= 900 - 1000, so the third click
        // counts.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            LogUtil.flag = true;
            // The window is cleared so that a fourth quick click cannot trigger again straight
            // away. Each trigger flips the stored IsDevelopmentDevice flag, turns logging on and
            // initializes Bugly in debug mode.
            mHits = new long[COUNTS];//重新初始化数组
            boolean isDev = ShareUtil.getBoolean(XfkApplicationLike.getContext(), "IsDevelopmentDevice", false);
            ShareUtil.putBoolean(XfkApplicationLike.getContext(), "IsDevelopmentDevice", !isDev);
            Bugly.init(getApplication(), Constants.BUGLY_ID, true);
            LogUtil.i(TAG, "isDev=" + !isDev);
        }
    }

    /**
     * Starts a location request unless the stored "locationTime" is under 15 seconds old. A stored
     * time of 0 always requests. For example, a time 10 s old gives an elapsed value of 10 and
     * uses the cache, while one 20 s old requests a new location.
     */
    private void initLocation() {
        /*获取location 是否大于十五秒判断*/
        long locationTime = System.currentTimeMillis();
        long oldLocationTime = ShareUtil.getLong(XfkApplicationLike.getContext(), "locationTime", 0L);
        long elapsedSeconds = (locationTime - oldLocationTime) / 1000;
        if (oldLocationTime > 0 && elapsedSeconds < 15) {
            LogUtil.i(TAG, "cache location");
        } else {
            MapLocationUtils.getLocationApi(new LocationListener() {

                @Override
                public void locationString(String locationString) {

                }

                @Override
                public void locationObject(JSONObject locationJson) {

                }
            }, 0).startLocation();
        }
    }

    /**
     * 判断是否跳转至广告页
     */
    private void isJumpToAdsPage() {
        // Ads open only when this launch's sync stored a non-empty "AdsUrls" and at least one
        // launch was counted before. Every path stores the counter plus one, so the very first
        // launch never shows ads. For example, firstIn 0 stores 1 and shows no ads, and firstIn 1
        // with ads stores 2 and opens ShowAdsActivity.
        if (!FormatUtil.isEmpty(ShareUtil.getString(MovieWelcomeActivity.this, "AdsUrls", ""))) {
            if (firstInstall != 0) {
                firstInstall++;
                ShareUtil.putInt(MovieWelcomeActivity.this, "firstIn", firstInstall);
                startActivity(new Intent().setClass(MovieWelcomeActivity.this, ShowAdsActivity.class));
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                return;
            }
        }
        ShareUtil.putInt(MovieWelcomeActivity.this, "firstIn", ++firstInstall);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade animation every time the activity finishes, including through start()
        // and exitApp().
        overridePendingTransition(R.anim.welcome_alpha_anim_in, R.anim.welcome_alpha_anim_out);
    }

    /*延迟start主页*/
    public void delayStart() {
        //定时器延迟启动主页
        timer = new Timer();
        // Runs on the Timer thread. After its single run it cancels and purges its own timer so
        // the thread ends.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                if (!isJumpto) {
                    start();
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        // The three second delay is the longest the splash waits before start(), unless the update
        // check cancels the timer first.
        timer.schedule(task, 3000);

    }

    public void initNotificationMessage() {
        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification with a RemoteViews layout whose progress bar runs from 0 to 100.
        // Tapping it opens this activity again.
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_update_progressbar_layout);
        contentView.setImageViewResource(R.id.content_view_image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.content_view_text1, TextUtil.getString(R.string.app_name));
        contentView.setProgressBar(R.id.content_view_progress_ref, 100, 0, false);
        notification.contentView = contentView;
        notificationIntent = new Intent(this, MovieWelcomeActivity.class);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;
    }

    private void start() {
        // The ads decision and counter update run before isJumpto is set. The finish is then
        // posted 200 ms later on the main Handler, which also works when start() is called from
        // the Timer thread.
        isJumpToAdsPage();
        isJumpto = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    private void launch() {
        // With a connection, the ad sync and update check start together and report back through
        // threadFinish and the UpdateThread callback. Without one, only a toast appears; the timer
        // still moves on after three seconds, and the receiver retries later.
        if (MobileUtil.checkConnection(this)) {
            getSyncAds();
            checkUpdate();
        } else {
            //无网络情况，提示用户
            DialogUtil.showToastMsg(getApplicationContext(), TextUtil.getString(R.string.net_error));
            isConnection = false;
        }
    }

    /*
     * 同步广告
     * */
    public void getSyncAds() {
        // Stored ads are cleared first, so isJumpToAdsPage() only sees images returned by this
        // launch's sync.
        ShareUtil.putString(MovieWelcomeActivity.this, "AdsUrls", "");
        // The current time in milliseconds and the screen type are passed to the request, and this
        // activity receives the result in threadFinish.
        mSyncAdsThread = new SyncAdsThread(String.valueOf(System.currentTimeMillis()), MobileUtil.getScreenType(this), this);
        mSyncAdsThread.start();
    }

    @Override
    public void threadFinish(Object object) {
        // Only a successful AdvertMsg (error code "0") with at least one image replaces "AdsUrls",
        // which holds the images as a Gson JSON list. Any other result leaves the value empty as
        // getSyncAds() set it.
        if (object != null && object instanceof AdvertMsg) {
            AdvertMsg adsMsg = (AdvertMsg) object;
            if ("0".equals(adsMsg.getHeadInfo().getErrCode())) {
                List<AdsImages> list = new ArrayList<AdsImages>();
                list.addAll(adsMsg.getBody().getImages());
                if (list.size() > 0) {
                    Gson gson = new Gson();
                    ShareUtil.putString(MovieWelcomeActivity.this, "AdsUrls", gson.toJson(list));
                    LogUtil.i(TAG, "ad msg:" + gson.toJson(list));
                }
            }
        }
    }

    @Override
    public void threadFinally() {

    }

    /*检查更新*/
    private void checkUpdate() {
        /** ver：版本号，类型：String */
        int version = VersionUtil.getVersionCode(this);
        /*线程异步网络访问版本更新*/
        checkUpdateThread = new UpdateThread(String.
                valueOf(version), new ThreadFinishListener() {
            @Override
            public void threadFinish(Object object) {
                // Drops the result if the activity has already finished, so no dialog tries to
                // show on a dead window.
                if (AppManager.getAppManager().isFinish(MovieWelcomeActivity.this)) {
                    return;
                }
                checkUpdateData = (CheckUpdateData) object;
                if (checkUpdateData != null) {
                    // Error code "0" means an update is on offer. A null result or any other code
                    // only starts location, and the timer still calls start().
                    if ("0".equals(checkUpdateData.getHeadInfo().getErrCode())) {
                        // Stops the automatic jump so the user must answer the update dialog,
                        // which then decides whether start() runs.
                        timer.purge();
                        timer.cancel();
                        // The forced dialog cannot be cancelled and has only an update button. The
                        // back key exits the app, and a failed download shows the dialog again
                        // through onError.
                        if (checkUpdateData.getBody().isForceUpdate()) {
                            // 强制更新：只能选择马上升级，按返回键则退出程序
                            AlertDialog dlg = new AlertDialog.Builder(MovieWelcomeActivity.this)
                                    .setCancelable(false).setTitle(R.string.have_new_soft).setMessage(
                                    getString(R.string.soft_name) + checkUpdateData.getBody().getVerName() + "\n" +
                                            getString(R.string.soft_indro) + checkUpdateData.getBody().getDesc())
                                    .setPositiveButton(R.string.nowupdate,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String softwareUrl = checkUpdateData.getBody()
                                                            .getSofewareUrl();

                                                    // The trimmed URL must be non-empty and a network
                                                    // URL. Otherwise a toast shows the bad link and the
                                                    // app stays on this screen.
                                                    if (FormatUtil.isEmpty(softwareUrl.trim())
                                                            || !URLUtil
                                                            .isNetworkUrl(softwareUrl)) {
                                                        DialogUtil.showToastMsg(
                                                                getApplicationContext(),
                                                                getString(R.string.link_addr)
                                                                        + softwareUrl
                                                                        + getString(R.string.wrong));
                                                    } else {
                                                        DialogUtil.showToastMsg(
                                                                getApplicationContext(),
                                                                TextUtil.getString(R.string.downloading));
                                                        // Only a forced update shows the in-page progress
                                                        // bar, because the user stays here until the
                                                        // download ends.
                                                        ll_WelcomeDownProgressbar.setVisibility(View.VISIBLE);
                                                        showNotification();
                                                        downloadApk(softwareUrl.trim());
                                                    }
                                                }
                                            }).create();// 创建
                            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        exitApp();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            forceUpdateDialog = dlg;
                            // 显示对话框
                            if (!AppManager.getAppManager().isFinish(MovieWelcomeActivity.this)) {
                                dlg.show();
                            }
                        } else {
                            // In the optional dialog, the update button starts a background
                            // download and then calls start(). The "next time" button and the back
                            // key also call start(), so each choice leads off the screen.
                            AlertDialog dlg = new AlertDialog.Builder(MovieWelcomeActivity.this)
                                    .setCancelable(false).setTitle(R.string.have_new_soft).setMessage(
                                    getString(R.string.soft_name) + checkUpdateData.getBody().getVerName() + "\n" +
                                            getString(R.string.soft_indro) + checkUpdateData.getBody().getDesc())
                                    .setPositiveButton(R.string.nowupdate,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String softwareUrl = checkUpdateData.getBody()
                                                            .getSofewareUrl();

                                                    if (FormatUtil.isEmpty(softwareUrl.trim())
                                                            || !URLUtil
                                                            .isNetworkUrl(softwareUrl)) {
                                                        DialogUtil.showToastMsg(
                                                                getApplicationContext(),
                                                                getString(R.string.link_addr)
                                                                        + softwareUrl
                                                                        + getString(R.string.wrong));
                                                    } else {
                                                        DialogUtil.showToastMsg(
                                                                getApplicationContext(),
                                                                TextUtil.getString(R.string.downloading));
                                                        showNotification();
                                                        downloadApk(softwareUrl.trim());
                                                    }

                                                    // These run whatever the URL check decided, so the
                                                    // app goes on to the next page while any download
                                                    // carries on in the background.
                                                    initLocation();
                                                    start();
                                                }
                                            })
                                    .setNegativeButton(R.string.nextprompt,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    initLocation();
                                                    start();
                                                }
                                            }).create();// 创建
                            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        start();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            // 显示对话框
                            if (!AppManager.getAppManager().isFinish(MovieWelcomeActivity.this)) {
                                dlg.show();
                            }
                        }
                    } else {
                        initLocation();
                    }
                } else {
                    initLocation();
                }
            }

            @Override
            public void threadFinally() {
            }
        });
        checkUpdateThread.start();
    }

    public void downloadApk(String apkNewUrl) {

        // The download target is the cache-dir file named after the offered version.
        // installSoftware() reads the same path, so both depend on checkUpdateData.
        String aimPath = getApkFile().getPath();
        LogUtil.i(TAG, aimPath);
        cancelable = XHttpUtil.doDownLoadFile(apkNewUrl, aimPath, new org.xutils.common.Callback.ProgressCallback<File>() {
            // Last percentage sent to the Handler. It limits messages to one per whole-percent
            // increase, although every callback still sends while the value stays 0.
            int downloadCount = 0;

            @Override
            public void onSuccess(File entity) {

                LogUtil.i("onSuccess", "下载成功");
                //安装程序
                updateClient();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                // The percentage is computed in long math before the int cast. For example,
                // current 512000 of total 2048000 gives 51200000 / 2048000 = 25.
                int progress = (int) ((current * 100) / total);

                if (downloadCount == 0 || progress > downloadCount) {
                    downloadCount = progress;

                    LogUtil.i("onLoading Thread name:" + Thread.currentThread().getName(), "current:" + current + "-- downloadCount: " + downloadCount + " --- progress:" + progress);

                    Message message = new Message();
                    message.what = DOWNLOADCOUNT;
                    Bundle data = new Bundle();
                    data.putInt("count", progress);
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                LogUtil.i("onError", ex.toString());
                // A forced update leaves no other way on: its dialog comes back to retry, or back to exit.
                if (forceUpdateDialog != null && !AppManager.getAppManager().isFinish(MovieWelcomeActivity.this)) {
                    ll_WelcomeDownProgressbar.setVisibility(View.GONE);
                    manager.cancel(0);
                    DialogUtil.showToastMsg(getApplicationContext(), TextUtil.getString(R.string.net_error));
                    forceUpdateDialog.show();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

        });
    }

    protected void showDownloadProgress(Message message) {
        // Copies the percentage into both the notification's progress bar and the on-screen bar.
        // The notification has to be re-sent with notify() for its RemoteViews change to appear.
        downCount = message.getData().getInt("count");
        LogUtil.i("loading----->", downCount + "");
        notification.contentView.setProgressBar(R.id.content_view_progress_ref, 100,
                downCount, false);
        showNotification();
        pgb_downProgress.setProgress(downCount);
    }

    private void updateClient() {
        // Runs on the main looper so that the notification is removed and the installer starts on
        // the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("-----abc-------", "downLoad success........");
                manager.cancel(0);
                installSoftware();
            }
        });
    }

    private void installSoftware() {
        // newInstallState is set to true and the launch counter reset to 0 before the installer
        // opens. onResume checks this pair.
        ShareUtil.putBoolean(getApplicationContext(), "newInstallState", true);
        ShareUtil.putInt(this, "firstIn", 0);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = getApkFile();
        // From Android 7.0 on, a file Uri cannot be shared with another app, so the APK goes
        // through the FileProvider authority "<package>.fileProvider" with a read grant. Older
        // versions pass the plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(MovieWelcomeActivity.this, getApplicationContext().getPackageName() + ".fileProvider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    public void showNotification() {
        manager.notify(0, notification);
    }

    private File getApkFile() {
        // getName() keeps only the last path part of the version name, so the file always sits
        // directly in the cache directory. For example, "2.1/beta" becomes "beta.apk".
        String fileName = new File(checkUpdateData.getBody().getVerName() + ".apk").getName();
        return new File(XfkApplicationLike.getContext().getCacheDir(), fileName);
    }


    @Override
    protected void onDestroy() {
        // Stops any location request from initLocation() and removes the network receiver, if one
        // was registered.
        MapLocationUtils.stopLocation();
        unregisterReceiver();
        LogUtil.i(TAG, "onDestroy ");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean newInstallState = ShareUtil.getBoolean(getApplicationContext(), "newInstallState", false);
        int installInt = ShareUtil.getInt(getApplicationContext(), "firstIn", 0);
        LogUtil.i(TAG, "firstInstall size = " + firstInstall);
        // Clears newInstallState once both it is set and the launch counter is still 0, which is
        // the state installSoftware() leaves behind.
        if (newInstallState && 0 == installInt) {
            ShareUtil.putBoolean(getApplicationContext(), "newInstallState", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 退出程序
     */
    private void exitApp() {
        finish();
        // Finishes this screen first, then asks AppManager to close the rest of the app.
        AppManager.getAppManager().AppExit(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i(TAG, "onNewIntent ");
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the connectivity change broadcast so that a launch without network can retry
        // once a connection comes back.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        moviePageReceiver = new NetWorkChangeReceiver();
        registerReceiver(moviePageReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        if (moviePageReceiver != null) {
            unregisterReceiver(moviePageReceiver);
        }
    }

    /*
     * 初始化WebView
     */
    private void initX5WebView() {
        // The callback only logs whether the X5 core loaded and the TBS SDK version. Startup does
        // not wait for it.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调
                LogUtil.i("app", " onViewInitFinished is " + isX5Core);
                LogUtil.i("app", " TbsSdkVersion is " + QbSdk.getTbsSdkVersion());
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //预先初始化X5环境
        QbSdk.initX5Environment(getApplication().getApplicationContext(), cb);
    }

    /**
     * 监听手机网络状态是否变化
     */
    private class NetWorkChangeReceiver extends BroadcastReceiver {
        /**
         * Holds the last network type reported by MobileUtil.getNetworkType. A value of -1 is
         * treated as no usable network.
         */
        private int currentNetworkStatus = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive");
            currentNetworkStatus = MobileUtil.getNetworkType(MovieWelcomeActivity.this);
            if (currentNetworkStatus == -1) {
                return;
            }
            //之前无网络，网络恢复后重新同步广告并检查更新
            if (!isConnection) {
                isConnection = true;
                getSyncAds();
                checkUpdate();
            }
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onBackPressed() {
    }
}
