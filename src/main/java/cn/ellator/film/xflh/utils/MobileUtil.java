/*
 * Static device and environment queries for the app: SIM operator and line number, connectivity
 * and mobile generation, received-traffic rate, screen class and size, storage, IPv4 address,
 * memory figures, installed packages and unit formatting. Most methods fetch a system service from
 * the given Context on each call and keep no state. There are two exceptions: the cached screen
 * class, filled by the first getScreenType call that classifies a display, and the traffic fields
 * that getNetSpeed updates and SessionUtil.getMonitorContent reads through speed.
 * getNetWorkStandard turns getAPNType's numeric codes into text.
 */
package cn.ellator.film.xflh.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.ellator.film.xflh.XfkApplicationLike;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class MobileUtil {

    private static final String TAG = "MobileUtil";

    /**
     * Screen class codes returned by getScreenType; zero also serves as the "not yet classified"
     * marker for the cache in ScreenType, so a real class must stay non-zero.
     */
    public static int ScreenType_NOTSUPPORT = 0;    //不支持的分辨率
    public static int ScreenType_HVGA = 1;
    public static int ScreenType_WVGA = 2;
    public static int ScreenType_DVGA = 3;
    public static int ScreenType_WXGA = 4;
    public static int ScreenType_WWXGA = 5;

    /**
     * Width-to-height reference ratios, about 0.667, 0.6 and 1.667. The last is landscape and the
     * first two portrait, so a portrait display (ratio below 1) is always nearer one of the first
     * two.
     */
    private static float Rate_320_480 = 320F / 480;
    private static float Rate_480_800 = 480F / 800;
    private static float Rate_1280_768 = 1280F / 768;

    /**
     * Cached result of getScreenType; once set to a non-zero class it is returned without
     * measuring again, even if the orientation changes later.
     */
    private static int ScreenType = ScreenType_NOTSUPPORT;

    /**
     * Compares the SIM operator code against fixed values: three codes share one label and two
     * others get their own. Any other code, and a null code, give the literal string "null" rather
     * than a null reference.
     */
    public static String getSimType(Context context) {
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        String type = "null";
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007"))
                type = "中国移动";
            else if (simOperator.equals("46001")) type = "中国联通";
            else if (simOperator.equals("46003")) type = "中国电信";

        }
        return type;
    }

    /**
     * Returns the line number reported by the SIM, or the string "null" when it is null or empty,
     * so callers can append it to text without a null check.
     */
    public static String getNativePhoneNumber(Context context) {
        String nativePhoneNumber = null;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        nativePhoneNumber = telephonyManager.getLine1Number();
        if(TextUtils.isEmpty(nativePhoneNumber)) nativePhoneNumber="null";
        return nativePhoneNumber;
    }


    /**
     * 检查是否有网络连接
     *
     * @return
     */
    public static boolean checkConnection(Context context) {
        // Treats connecting as connected, so a network still being set up counts; only a missing
        // active network or one neither connected nor connecting logs and returns false.
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final android.net.NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            LogUtil.i(TAG, "checkConnection - no connection found");
            return false;
        }
        return true;
    }


    /**
     * Order matters: getNetworkType returns the first of these that is connected, so Wi-Fi wins
     * over mobile data, and mobile over WiMAX, when several are up.
     */
    public static int[] NetworkType = {
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_WIMAX
    };

    /**
     * Asks for each listed type in turn, skipping types the platform reports as null or that are
     * not fully connected; returns -1 when none is connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : NetworkType) {

            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);

            if (networkInfo == null || !networkInfo.isConnected()) {
                continue;
            }
            return networkInfo.getType();
        }

        return -1;
    }


    /**
     * 获取网络制式
     *
     * @return
     */
    public static String getNetWorkStandard(Context context) {
        // Maps getAPNType's codes 0 to 4 onto display labels; a code outside that range would
        // leave the result null.
        String netWorkStandard = null;
        int netType = getAPNType(context);
        switch (netType) {
            case 0:
                netWorkStandard = "网络断开";
                break;
            case 1:
                netWorkStandard = "Wifi";
                break;
            case 2:
                netWorkStandard = "2G";
                break;
            case 3:
                netWorkStandard = "3G";
                break;
            case 4:
                netWorkStandard = "4G";
                break;
            default:
                break;
        }
        return netWorkStandard;
    }


    /**
     * 获取网络接入点
     *
     * @param context
     * @return
     */
    public static int getAPNType(Context context) {
        // Starts at 2, the 2G code, and only overwrites it for recognized cases, so unknown mobile
        // subtypes also report 2. No active network, or an active type that is neither Wi-Fi nor
        // mobile, gives 0; Wi-Fi gives 1.
        int netType = 2;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            netType = 0;
            return netType;
        }
        int nType = activeNetworkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subType = activeNetworkInfo.getSubtype();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE counts as 4 only while not roaming; a roaming LTE connection matches none of the
            // later branches and keeps the default 2. HSPA+ in the next branch likewise counts as
            // 3 only when not roaming, so roaming HSPA+ reports 2.
            if (subType == TelephonyManager.NETWORK_TYPE_LTE   //LTE /4G
                    && !telephonyManager.isNetworkRoaming()) {
                netType = 4;
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || (subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    && !telephonyManager.isNetworkRoaming())) {


                netType = 3;
            } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                //2G 保持默认值
            } else if (subType == TelephonyManager.NETWORK_TYPE_IDEN
                    && telephonyManager.isNetworkRoaming()) {
            }
        } else {
            netType = 0;
        }
        return netType;
    }


    /**
     * Looks up the Wi-Fi NetworkInfo directly and reports whether it is connected or connecting,
     * regardless of which network is currently active.
     */
    public static boolean isWifiDataEnable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    }

    /**
     * Returns false for a null context or when the platform reports no mobile network info;
     * otherwise true while mobile data is connected or connecting.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo networkinfo;
        if (context != null) {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkinfo != null) {
                return networkinfo.isConnectedOrConnecting();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Received kilobytes and wall-clock milliseconds from the previous getNetSpeed sample; both
     * stay zero until the first call stores one.
     */
    public static long lastTotalRxBytes = 0;
    public static long lastTimeStamp = 0;

    /**
     * Last computed receive rate in KB per second, read by SessionUtil.getMonitorContent; stays 0
     * until getNetSpeed runs successfully.
     */
    public static long speed = 0;


    /**
     * Meant to be called repeatedly. Each call divides the kilobytes received since the previous
     * sample by the elapsed milliseconds and scales by 1000, e.g. 600 KB more after 2000 ms gives
     * 600 * 1000 / 2000 = 300 KB/s.
     */
    public static void getNetSpeed() {
        //得到现在的总接收流量
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        try {
            //这里乘于1000
            speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
            lastTimeStamp = nowTimeStamp;
            lastTotalRxBytes = nowTotalRxBytes;

            LogUtil.i("网络速度:",  speed+ "kb/s");
        } catch (Exception e) {
            LogUtil.i("error msg:", e.toString());
        }
    }

    /**
     * Returns 0 when the platform reports per-uid receive stats as unsupported; otherwise returns
     * the device-wide received byte count divided by 1024, truncated.
     */
    public static long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(XfkApplicationLike.getContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }


    /**
     * 获取屏幕类型
     *
     * @return
     */
    public static int getScreenType(Activity activity) {
        // Returns the cached class if an earlier call already classified the screen.
        if (ScreenType != ScreenType_NOTSUPPORT)
            return ScreenType;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int currentType = ScreenType_NOTSUPPORT;

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // A zero height would divide by zero, so the method returns the cached value, here still
        // the unclassified 0, and caches nothing.
        if (height == 0)
            return ScreenType;

        // The ratio is width over height in the current orientation, so the first call fixes the
        // class for whichever orientation was active then.
        float rate = (float) width / height;

        float dif_Rate_HVGA = Math.abs(rate - Rate_320_480);
        float dif_Rate_WVGA = Math.abs(rate - Rate_480_800);
        float dif_Rate_WXGA = Math.abs(rate - Rate_1280_768);


        // A difference no larger than Float.MIN_VALUE means an exact ratio match. The checks run
        // in order and a later match overwrites an earlier one. A 2:3 ratio splits by width:
        // 320x480 is HVGA, 640x960 is DVGA.
        if (dif_Rate_HVGA <= Float.MIN_VALUE)
        {
            if (width <= 320)
                currentType = ScreenType_HVGA;
            else
                currentType = ScreenType_DVGA;
        }

        if (dif_Rate_WVGA <= Float.MIN_VALUE)
        {
            currentType = ScreenType_WVGA;
        }

        if (dif_Rate_WXGA <= Float.MIN_VALUE)
        {
            currentType = ScreenType_WXGA;
        }

        if (currentType != ScreenType_NOTSUPPORT) {
            ScreenType = currentType;
            return ScreenType;
        }

        // No exact match: sorts copies of the three differences and picks the class whose
        // difference equals the smallest. For 720x1280 the ratio is 0.5625 and the differences are
        // about 0.104, 0.0375 and 1.104, so WVGA. On a tie, HVGA is tested before WVGA and wins.
        float[] sortedDiffs = {dif_Rate_HVGA, dif_Rate_WVGA, dif_Rate_WXGA};
        Arrays.sort(sortedDiffs);

        if (sortedDiffs[0] == dif_Rate_HVGA) {
            if (width <= 320)
                currentType = ScreenType_HVGA;
            else
                currentType = ScreenType_DVGA;
        } else if (sortedDiffs[0] == dif_Rate_WVGA) {
            currentType = ScreenType_WVGA;
        } else {
            currentType = ScreenType_WXGA;
        }

        ScreenType = currentType;
        return ScreenType;
    }


    /**
     * 获取屏幕宽度px
     *
     * @return
     */
    public static int getScreenWidth() {
        // Reads the application context's metrics, so the value follows the current orientation
        // and needs no Activity.
        return XfkApplicationLike.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度px
     *
     * @return
     */
    public static int getScreenHeight() {
        return XfkApplicationLike.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 判断SD卡是否可用
     *
     * @return true : 可用<br>
     * false : 不可用
     */
    @TargetApi(9)
    public static boolean isSDCardExist() {
        // From API 9, built-in non-removable storage counts as available without checking its
        // state. Removable storage, and all storage on older releases, must report MEDIA_MOUNTED.
        if (VersionUtil.hasGingerbread()) {
            return Environment.isExternalStorageRemovable() ? Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) : true;
        } else {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
    }


    /**
     * Walks every interface and its addresses in enumeration order and returns the first IPv4
     * address that is not loopback. Returns an empty string when there is none or when enumeration
     * throws.
     */
    public static String getPhoneIp() {
        Enumeration<NetworkInterface> en;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * 手机号脱敏
     *
     * @param phone
     * @return
     */
    public static String getHidePhone(String phone) {
        // Keeps the first three characters, inserts four asterisks and keeps everything from index
        // 7, e.g. "abcdefghijk" becomes "abc****hijk". Input shorter than 7 characters throws, as
        // does null.
        return phone.subSequence(0, 3) + "****" + phone.substring(7);
    }


    /**
     * Converts through TypedValue with the display density and truncates toward zero, e.g. 10.5 dp
     * at density 1.5 gives 15.75, returned as 15.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative results to the nearest integer, e.g. 25
        // px at density 2 gives 12.5 + 0.5 = 13 dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Only logs the install path and label of each installed package; nothing is returned.
     */
    public static void getPackageInfos(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        for (int i = 0; i < apps.size(); i++) {
            PackageInfo packageInfo = apps.get(i);
            // 取得该应用程序的安装路径
            String sourceDir = packageInfo.applicationInfo.sourceDir;
            LogUtil.i("package path", sourceDir);
            String appLabel = packageInfo.applicationInfo.loadLabel(pm).toString();
            LogUtil.i("apk name", appLabel);

        }
    }


    /**
     * Looks up this app's ApplicationInfo by its own package name, logs its label and returns the
     * label as a String.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        LogUtil.i("MobileUtil","application name:" + applicationName);
        return applicationName;
    }

    /**
    * 检查某个应用是否安装
    * @param context 上下文
    * @param packageName   应用包名
    * @return
    */
    public static boolean isAvailable(Context context, String packageName){

        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Copies every installed package name into a list and checks membership; a null package
        // list yields false.
        List<String> pName = new ArrayList<String>();
        //用于存储所有已安装程序的包名
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String appName = packageInfos.get(i).packageName;
                pName.add(appName);
            }
        }
        //判断pName中是否有目标程序的包名，有true，没有false
        return pName.contains(packageName);
    }



    /**
     * 应用可分配的最大heap内存(MB)
     * @param context
     * @return
     */
    public static int getMemoryMax(Context context)
    {
        // Returns the per-app heap limit in megabytes as reported by ActivityManager.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //每一个安卓程序都有一个dalvik的heap内存。这个值就是这个安卓程序所能分配到的最大heap值。
        return activityManager.getMemoryClass();
    }

    /**
     * 获得系统总内存
     *
     * @param context
     * @return
     */
    public static long getTotalMemorySize(Context context) {
        int topMem = 0;
        try {
            // Only the first line of /proc/meminfo is read, and it is expected to contain the
            // MemTotal: entry.
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            // Strips every non-digit and parses the rest as kB, e.g. "MemTotal:        3844100 kB"
            // yields 3844100.
            topMem = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
            // Multiplying by 1024L widens to long before the product, so totals above 2 GB do not
            // overflow an int: 3844100 kB becomes 3936358400 bytes. An IOException returns 0.
            return topMem * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获得系统可用内存
     *
     * @param context
     * @return
     */
    static public long getAvailableMemory(Context context) {
        // Fills a MemoryInfo from ActivityManager and returns its available memory in bytes.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }


    /**
     * Shared formatters: "#0" prints no decimals and "0.00" always prints two.
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("0.00");


    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS, boolean isInteger) {
        // Picks the unit by binary thresholds (1024, 1048576 and 1073741824) and divides
        // accordingly. For example, 1536 bytes is "1.50K" with decimals and "2K" as an integer,
        // since DecimalFormat rounds half to even.
        DecimalFormat df = isInteger ? fileIntegerFormat : fileDecimalFormat;
        String fileSizeString = "0M";
        try {
            // Zero fails this test and falls to the next branch, formatting as "0K" or "0.00K";
            // negative sizes land there too. The "0M" default is returned only if formatting
            // throws.
            if (fileS < 1024 && fileS > 0) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "K";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576.00) + "M";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824.00) + "G";
            }
        }catch (Exception ex){
            ex.toString();
        }
        return fileSizeString;
    }

    /**
     * 获取运行程序占用内存
     *
     * @param activity
     */
    public static void getRunningAppProcessInfo(Activity activity) {
        //获得当前运行的应用内存管理器

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        //使用getRunningAppProcess()这个函数会将我们所有正在处于运行状态的进程信息存入一个列表中
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // Treats the first listed process as the current one, so the list must be non-empty; the
        // loop then logs every process with that same name.
        LogUtil.i(TAG, "current processName:" + processInfoList.get(0).processName);
        /**
         * pid（进程id）：操作系统用来表示进程的一个唯一标识
         * processName：进程名，一般情况下会和包名相同
         * uid：进程所在用户的唯一标识
         * */
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfoList.get(0).processName.equals(processInfo.processName)) {
                int pid = processInfo.pid;
                int uid = processInfo.uid;
                int[] myMempid = new int[]{pid};
                //使用ProcessMemoryInfo数组让调用的程序进程检索自己的使用内存情况，传递的参数是进程的pid
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
                //获取进程的数据信息
                int memSize = memoryInfo[0].dalvikPrivateDirty;
                // Logs the Dalvik private dirty size in kB for each matching pid, with one
                // getProcessMemoryInfo call per process.
                LogUtil.i(TAG, "processName=" + processInfo.processName + ",pid=" + pid + ",uid=" + uid + ",memorySize=" + memSize + "kb");
            }
        }
    }
}
