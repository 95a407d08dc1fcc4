/*
 * Reads the app's version name and code from the package manager, returning "" or 0 when the
 * package info can't be found. It also finds the current process name from three sources in turn:
 * Application.getProcessName on API 28 and up, then the running-process list matched against this
 * pid, then the first entry of /proc/self/cmdline.
 */
package cn.ellator.film.xflh.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 版本、进程信息
 */
public class VersionUtil {

    private static final String TAG = "VersionUtil";

    /**
     * 系统版本是否为Android 2.3（API 9）及以上
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 应用版本名（versionName），取不到时为""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号（versionCode），取不到时为0
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections; a NameNotFoundException is logged and turned
            // into null for both version getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getPackageInfo " + e);
            return null;
        }
    }

    /**
     * 当前进程名，取不到时为null
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            // An empty name from the platform call falls through to the slower lookups instead of
            // being returned.
            if (!FormatUtil.isEmpty(name)) {
                return name;
            }
        }
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // An unmatched pid, like a null list, falls through to reading the process's command
            // line.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return readProcCmdline();
    }

    private static String readProcCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            // A single read of up to 256 bytes; len is -1 on an empty file, so the loop below does
            // not run and the result is null.
            int len = in.read(buffer);
            int end = 0;
            // Arguments in cmdline are separated by zero bytes; stopping at the first one keeps
            // only the first argument, the process name.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            String name = end > 0 ? new String(buffer, 0, end, StandardCharsets.UTF_8).trim() : null;
            // An Android process name never holds a '/'; a path here is a host JVM's binary.
            return name == null || name.length() == 0 || name.contains("/") ? null : name;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
