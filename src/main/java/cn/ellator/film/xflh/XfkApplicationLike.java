/*
 * Application delegate for a Tinker-patched app that sets up third-party SDKs when the process
 * starts. onBaseContextAttached installs Tinker through Bugly's Beta module. onCreate then stores
 * the application context in the static mContext, which getContext and MyThread read. In the main
 * process only, it initialises X5 WebView and the map/location SDKs when the stored "showPrivacy"
 * flag is nonzero, configures xUtils, and starts MyThread to set up JPush off the main thread. The
 * same flag decides whether JPush collection is authorised and whether a device ID is reported.
 * Every process finally gets an uncaught-exception wrapper before super.onCreate runs.
 */
package cn.ellator.film.xflh;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.utils.DeviceUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.VersionUtil;

import com.amap.api.services.core.ServiceSettings;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

public class XfkApplicationLike extends DefaultApplicationLike  {

    /**
     * Arguments pass straight to the Tinker base class; this delegate keeps no state of its own
     * from them.
     */
    public XfkApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * Started from onCreate once per main-process launch; it reads the static mContext, so it must
     * start only after onCreate has assigned it, as it does.
     */
    public static  class MyThread extends Thread {

        @Override
        public void run() {
            // Any exception from SDK setup is printed and swallowed here, so it never reaches the
            // uncaught-exception handler.
            try {
                initJpush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initUmeng() {
        }

        private void initJpush() {
            // A nonzero stored "showPrivacy" (default 0 when absent) enables JPush data collection
            // and starts the push service; otherwise collection is switched off and JPush is not
            // initialised.
            if(ShareUtil.getInt(getContext(), "showPrivacy", 0) != 0) {
                JCollectionAuth.setAuth(mContext, true);
                //初始化 JPush
                JPushInterface.init(mContext);
            } else {
                JCollectionAuth.setAuth(mContext, false);
            }
        }

        private void setJpushTag() {
            //设置标签测试帐号
            String myTag = "androidTest20170320";
            // The set holds only the one fixed tag; the callback just logs the result code JPush
            // returns.
            Set<String> stringSet = new HashSet<>();
            stringSet.add(myTag);
            JPushInterface.setTags(mContext, stringSet, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    LogUtil.i(TAG, "设置标签回调结果为:" + code);
                }
            });
        }

        private void initBugly() {
            String packageName = mContext.getPackageName();
            String processName = VersionUtil.getCurrentProcessName(mContext);

            // The strategy collects the upload-process and crash-callback options that Bugly.init
            // reads, so it is filled in before init; a null process name counts as the main
            // process.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);

            // 只在主进程上报
            strategy.setUploadProcess(processName == null || processName.equals(packageName));

            // The X5 crash callback is attached before Bugly.init so it is part of the strategy
            // Bugly starts with.
            x5WebViewCrashHandler(strategy);

            // 初始化Bugly
            Bugly.init(getContext(), Constants.BUGLY_ID, Constants.DEBUG,strategy);
            LogUtil.i(TAG, "processName:" + processName);

            // 自动下载并应用热修复补丁
            Beta.enableHotfix = true;
            // With auto download and auto apply on and the restart notice off, a received patch is
            // fetched and applied without prompting the user.
            Beta.canAutoDownloadPatch = true;
            Beta.canAutoPatch = true;
            Beta.canNotifyUserRestart = false;
            // The listener only logs patch events; download progress and rollback are ignored.
            Beta.betaPatchListener = new BetaPatchListener() {
                @Override
                public void onPatchReceived(String patchFile) {
                    LogUtil.i("", "补丁下载地址:" + patchFile);
                }

                @Override
                public void onDownloadReceived(long savedLength, long totalLength) {
                }

                @Override
                public void onDownloadSuccess(String msg) {
                    LogUtil.i("", "补丁下载成功");
                }

                @Override
                public void onDownloadFailure(String msg) {
                    LogUtil.i("", "补丁下载失败");
                }

                @Override
                public void onApplySuccess(String msg) {
                    LogUtil.i("", "补丁应用成功");
                }

                @Override
                public void onApplyFailure(String msg) {
                    LogUtil.i("", "补丁应用失败");
                }

                @Override
                public void onPatchRollback() {

                }
            };
            // 调试版或本地标记为开发设备时，按开发设备上报
            boolean developmentDevice = ShareUtil.getBoolean(getContext(), "IsDevelopmentDevice", false);
            // Counts as a development device when DEBUG is true or the stored
            // "IsDevelopmentDevice" flag is set, so a release build with the flag stored true
            // still counts.
            Bugly.setIsDevelopmentDevice(getContext(), Constants.DEBUG || developmentDevice);
            ApplicationInfo appInfo = null;
            try {
                // The channel comes from the manifest meta-data key "UMENG_CHANNEL", which is only
                // filled in because GET_META_DATA is requested.
                appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String channelStr = appInfo.metaData.getString("UMENG_CHANNEL");

            Bugly.setAppChannel(getContext(), channelStr);

            // The user ID stays the empty string unless "showPrivacy" is nonzero, so no device ID
            // is read before that flag is set.
            String deviceId = "";
            if(ShareUtil.getInt(getContext(), "showPrivacy", 0) != 0) {
                deviceId = DeviceUtil.getShareSaveDeviceId(getContext());
            }
            LogUtil.i("", "deviceId:"+deviceId);
            Bugly.setUserId(getContext(), deviceId);
        }
        private void x5WebViewCrashHandler(CrashReport.UserStrategy strategy) {
            // 注册crash上报监听，用于获取Java Crash发生时的extra数据，详情请参考文档
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                // Runs when Bugly handles a Java crash; the returned pairs go with the report,
                // here the X5 crash message under "x5crashInfo".
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                           String errorMessage, String errorStack) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    String x5Crash = com.tencent.smtt.sdk.WebView.getCrashExtraMessage(mContext);
                    map.put("x5crashInfo", x5Crash);
                    return map;
                }

                @Override
                public synchronized byte[] onCrashHandleStart2GetExtraDatas(
                        int crashType, String errorType,
                        String errorMessage, String errorStack) {
                    try {
                        // The binary extra is a fixed string; if encoding fails, null is returned
                        // instead of throwing inside the crash path.
                        return "Extra data.".getBytes("UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }
    }

    /**
     * Set in onCreate to the application context and kept for the whole process; getContext
     * returns null if called before that.
     */
    private static Context mContext;
    private static final String TAG = "MyAppApplication";

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{
            "app.film-portal.example",
            "jf.film-portal.example",
            "imtt.dd.qq.com",// TBS Verify Host Name
            "api.map.baidu.com",// 百度地图
    };

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        // Assigned first because every later step, including MyThread, reads the context through
        // getContext or mContext.
        mContext = getApplication().getApplicationContext();
        String processName = VersionUtil.getCurrentProcessName(mContext); // 获取当前进程名
        String packageName = mContext.getPackageName();
        // Builds and installs a VM policy with no detections enabled, replacing the one that was
        // active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Processes other than the main one, which is named after the package, skip all SDK setup;
        // a null name is treated as the main process.
        if (processName == null || processName.equals(packageName)) {
            //X5内核初始化
            if( ShareUtil.getInt(getContext(), "showPrivacy", 0) != 0) {
                // These loader options are applied before initX5WebView, so the X5 environment
                // starts with them.
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                initX5WebView();
                try {
                    // Privacy agreement is recorded with the map search and location SDKs ahead of
                    // SDKInitializer.initialize; any exception is printed and onCreate goes on
                    // with xUtils and the push thread.
                    ServiceSettings.updatePrivacyAgree(mContext, true);
                    ServiceSettings.updatePrivacyShow(mContext, true, true);
                    SDKInitializer.setAgreePrivacy(mContext, true);
                    LocationClient.setAgreePrivacy(true);
                    SDKInitializer.initialize(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //使用xUtils网络框架
            initXutils();

            // JPush setup runs on this thread so it does not block application start.
            new MyThread().start();
        }
        //忽略FinalizerWatchdogDaemon的超时异常，其余交给原来的处理器
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed in every process: only a TimeoutException on the thread named
        // "FinalizerWatchdogDaemon" is dropped; a TimeoutException on "main", or an
        // OutOfMemoryError on the watchdog, still reaches the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable throwable) {
                LogUtil.i(TAG, "custom my uncaughtException");
                if (!"FinalizerWatchdogDaemon".equals(t.getName())
                        || !(throwable instanceof TimeoutException)) {
                    defaultUncaughtExceptionHandler.uncaughtException(t, throwable);
                }
            }
        });
        // The Tinker base onCreate runs last, after the context, SDKs and exception handler are in
        // place.
        super.onCreate();
    }

    private void initX5WebView() {
        // The callback only logs whether the X5 core loaded and the SDK and core versions;
        // onCoreInitFinished does nothing.
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtil.i("app", " onViewInitFinished is " + isX5Core);

                LogUtil.i("app", " TbsSdkVersion is " + QbSdk.getTbsSdkVersion());
                LogUtil.i("app", " TbsVersion is " + QbSdk.getTbsVersion(mContext));
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplication().getApplicationContext(), preInitCallback);

        // 非必需接口
        try {
            // Remote WebView debugging is turned on for both the system WebView and the library
            // X5WebView only in DEBUG builds on API 19 (KITKAT) or higher; any exception is logged
            // and ignored.
            if (Constants.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
                com.handmark.pulltorefresh.library.X5WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "X5WebView is loaded");
        }
    }

    private void initXutils() {
        // xUtils is bound to the Application object, with its debug logging turned off.
        x.Ext.init(getApplication());
        x.Ext.setDebug(false);// 是否输出debug日志

        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Each HTTPS host name is logged, then the platform default verifier decides, so
                // this accepts exactly what the default would.
                LogUtil.i("host name = " + hostname);
                //使用系统默认的主机名校验
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
    }
    /**
     * 安装Tinker，Application重写onBaseContextAttached，最好不要修改
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        // Base setup runs first; Beta.installTinker then installs Tinker through Bugly's Beta
        // module using this delegate.
        super.onBaseContextAttached(base);

        Beta.installTinker(this);
    }

    /**
     * Releases location resources before the base class terminates; Android does not guarantee
     * onTerminate runs on real devices.
     */
    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        MapLocationUtils.destroyLocation();
        LogUtil.i(TAG, "stopLocation...");
        super.onTerminate();
    }


    public void finishActivity() {
        // Every activity tracked by AppManager is finished first, then this process is killed, so
        // nothing after this call runs.
        AppManager.getAppManager().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // Passes the callbacks straight to the Application this delegate wraps.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

}
