/*
 * Produces a per-install device identifier and basic device info for requests.
 * getShareSaveDeviceId creates the identifier once and stores it in preferences. getDeviceInfoId
 * and getDeviceInfoIdAes both read through it, and the latter encrypts it with a key derived from
 * HttpRequest.KEY. getMobileParams separately packs Build fields into a JSONObject.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.ellator.film.xflh.network.HttpRequest;

/**
 * 设备标识
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * 偏好设置中保存设备标识的键
     */
    private static final String KEY_DEVICE_ID = "deviceInfoId";
    /**
     * Android 2.2 devices that all report this one ANDROID_ID.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * 保存在偏好设置中的设备标识。第一次取时生成：优先用ANDROID_ID，取不到时用随机UUID；
     * 之后每次都返回同一个值（卸载重装后重新生成）。
     */
    public static synchronized String getShareSaveDeviceId(Context context) {
        // Because the method is synchronized, the read, check and write on the preference happen
        // as one step, so two concurrent first calls cannot store different identifiers.
        String deviceId = ShareUtil.getString(context, KEY_DEVICE_ID, "");
        if (FormatUtil.isEmpty(deviceId)) {
            String androidId = null;
            try {
                // Reading ANDROID_ID is wrapped so that a failure only leads to the UUID fallback
                // and does not abort the call.
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LogUtil.e(TAG, "ANDROID_ID " + e);
            }
            if (FormatUtil.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)) {
                // Dashes are dropped, so the fallback identifier is 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            } else {
                deviceId = androidId.toLowerCase(Locale.ENGLISH);
            }
            ShareUtil.putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 设备唯一标识（appOnlyFlag）
     */
    public static String getDeviceInfoId(Context context) {
        return getShareSaveDeviceId(context);
    }

    /**
     * 加密后的设备标识（appOnlyEncrypt）：AES/ECB/PKCS5Padding，密钥为接口密钥HttpRequest.KEY
     * 的MD5（16字节），结果做URL安全的Base64（无换行），可直接放进URL参数。
     */
    public static String getDeviceInfoIdAes(Context context) {
        String deviceId = getDeviceInfoId(context);
        try {
            // The MD5 digest is always 16 bytes, which gives an AES-128 key; PKCS5 padding rounds
            // the ciphertext up to the next multiple of 16, so a 16-character id encrypts to 32
            // bytes.
            byte[] key = MessageDigest.getInstance("MD5").digest(HttpRequest.KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(deviceId.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "getDeviceInfoIdAes " + e);
            return "";
        }
    }

    /**
     * 手机参数：品牌、型号、系统版本
     */
    public static JSONObject getMobileParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // A JSONException is only logged, and the partly filled object is still returned.
            LogUtil.e(TAG, "getMobileParams " + e);
        }
        return params;
    }
}
