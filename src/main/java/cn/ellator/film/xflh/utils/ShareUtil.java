/*
 * Wraps one private SharedPreferences file for typed reads and writes, with a nested class of key
 * names used across the app. Every write opens a new editor, sets one value and commits it at
 * once, so the value is persisted before the call returns. Reads return the caller's default when
 * a key is missing. The four-argument putString stores a selected-city triple under three fixed
 * keys.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class ShareUtil {

    /**
     * All readers and writers use this file name, so keys from every caller share one namespace.
     */
    private static final String SHARE_NAME = "xfk_sharedpreferences";

    /**
     * commit writes synchronously on the calling thread, one disk write per call, and its boolean
     * result is ignored.
     */
    public static void putString(Context context, String key, String value) {
        Editor editor = getEditor(context);
        editor.putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        Editor editor = getEditor(context);
        editor.putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        Editor editor = getEditor(context);
        editor.putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        Editor editor = getEditor(context);
        editor.putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        Editor editor = getEditor(context);
        editor.putLong(key, value).commit();
    }


    public static String getString(Context context, String key, String defValue) {
        // Fetches the preferences on each call instead of holding them; a missing key returns
        // defValue.
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    /**
     * Each call returns a fresh Editor, so values are never batched across separate put calls.
     */
    private static Editor getEditor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return settings.edit();
    }

    /**
     * Returns the same preferences the typed helpers use, so edits made through it are visible to
     * them and the other way round.
     */
    public static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Writes the selection info, city code and city name under three Key constants; each write is
     * committed separately rather than in one transaction.
     */
    public static void putString(Context mContext, String selectedinfos, String cityNo, String cityName) {
        ShareUtil.putString(mContext, Key.setlectedInfos, selectedinfos);
        ShareUtil.putString(mContext, Key.setlectedCityNo, cityNo);
        ShareUtil.putString(mContext, Key.setlectedCityName, cityName);
    }

    /**
     * SharedPreferences存储默认Key
     */
    public final class Key {


        /**
         * These strings are the stored names in the preference file, so renaming a value orphans
         * data saved under the old name. Some constants differ from their stored strings, e.g.
         * syncVoucherTime is stored as "syncTime" and SHOW_PRIVACY as "showPrivacy".
         */
        public static final String IsDevelopmentDevice = "IsDevelopmentDevice";

        public static final String loginState = "loginState";
        public static final String userId = "userId";
        public static final String mobile = "mobile";
        public static final String areaNo = "areaNo";
        public static final String areaName = "areaName";
        public static final String locationCityNo = "locationCityNo";
        public static final String locationCityName = "locationCityName";
        public static final String locationAreaName = "locationAreaName";

        //缓存的选择的城市
        public static final String setlectedInfos = "setlectedInfos";
        public static final String setlectedCityNo = "setlectedCityNo";
        public static final String setlectedCityName = "setlectedCityName";
        public static final String setlectedAreaName = "setlectedAreaName";


        //sessionId
        public static final String sessionId = "sessionId";

        //版本更换
        public static final String oldVerCode = "oldVerCode";
        public static final String newVerCode = "newVerCode";
        public static final String captureCode = "captureCode";
        public static final String newInstallState = "newInstallState";

        public static final String locationPAreaNo = "locationPAreaNo";
        public static final String locationPAreaName = "locationPAreaName";
        public static final String locationAddress = "locationAddress";

        public static final String firstIn = "firstIn";

        public static final String isFirstSwitch = "isFirstSwitch";

        //是否是初次进入程序
        public static final String isShowGuide = "isShowGuide";
        //是否改变城市
        public static final String updateCity = "updateCity";
        //首页广告的版本
        public static final String LoadAdsCount = "LoadAdsCount";
        public static final String AdsUrls = "AdsUrls";
        //签名
        public static final String sign = "sign";

        //是否是微信支付
        public static final String isWxPay = "isWxPay";

        //经纬度
        public static final String longitude = "longitude";
        public static final String latitude = "latitude";

        public static final String SHOW_PRIVACY = "showPrivacy";

        //获取定位时间
        public static final String locationTime = "locationTime";
        //定位更新优惠券
        public static final String syncVoucherTime = "syncTime";

        public static final String orderPaycookie = "orderPaycookie";

        public static final String wxPayResult = "wxPayResult";
    }
}
