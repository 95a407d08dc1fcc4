// Stand-in for the Baidu map SDK's SDKInitializer: records the privacy consent and the init, which
// must follow the consent (as in SDK 7.5+); the route search needs the init.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {

    private static volatile boolean agreePrivacy;
    private static volatile boolean initialized;

    private SDKInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("not agree privacyMode, please invoke SDKInitializer.setAgreePrivacy(Context, boolean) function");
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        initialized = true;
    }

    /** Whether initialize ran after the consent (the one thing a caller can read back). */
    public static boolean isInitialized() {
        return initialized;
    }
}
