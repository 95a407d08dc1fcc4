/*
 * Sends messages to logcat at info, debug or error priority, but each level method first checks
 * isOn, so nothing is written unless the static flag or Constants.DEBUG is true; messages that
 * pass go to print, which fills in a default tag and splits long text.
 */
package cn.ellator.film.xflh.utils;

import android.util.Log;

import cn.ellator.film.xflh.Constants;

/**
 * 日志工具：仅在调试版（Constants.DEBUG）或打开了flag（欢迎页连击三次）时输出。
 */
public class LogUtil {

    /**
     * 发布版中临时打开日志
     */
    public static boolean flag = false;

    private static final String DEFAULT_TAG = "xfk";
    /**
     * logcat drops the tail of a line longer than about 4000 bytes, so long messages (JSON,
     * base64) go out in pieces.
     */
    private static final int MAX_LENGTH = 3000;

    private static boolean isOn() {
        return flag || Constants.DEBUG;
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isOn()) {
            print(Log.INFO, tag, msg);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOn()) {
            print(Log.DEBUG, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isOn()) {
            print(Log.ERROR, tag, msg);
        }
    }

    private static void print(int priority, String tag, String msg) {
        if (tag == null || tag.length() == 0) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        // The start == 0 test lets an empty message still print one empty line; a 7000-character
        // message prints pieces 0–2999, 3000–5999 and 6000–6999.
        for (int start = 0; start < msg.length() || start == 0; start += MAX_LENGTH) {
            Log.println(priority, tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
