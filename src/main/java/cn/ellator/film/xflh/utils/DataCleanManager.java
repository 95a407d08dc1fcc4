/*
 * Empties cache and WebView data directories but keeps the directories themselves. Both public
 * methods build their target directories from the Context and pass each one to cleanDirectory,
 * which deletes every child through FileUtil.deleteFile. Null, missing or non-directory targets
 * are skipped without error, so the calls can be repeated.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

    private static final String TAG = "DataCleanManager";

    /**
     * WebView（系统、X5、Crosswalk）在应用数据目录下的数据目录
     */
    private static final String[] WEBVIEW_DATA_DIRS = {
            "app_webview", "app_x5webview", "app_xwalk", "app_xwalkcore"
    };

    /**
     * 清除应用缓存：内部缓存目录、外部缓存目录，以及filepaths中的各个目录（空路径忽略）。
     * 只清内容，目录本身保留。
     */
    public static void cleanApplicationData(Context context, String... filepaths) {
        cleanDirectory(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cleanDirectory(context.getExternalCacheDir());
        }
        if (filepaths != null) {
            for (String path : filepaths) {
                if (!FormatUtil.isEmpty(path)) {
                    cleanDirectory(new File(path));
                }
            }
        }
        LogUtil.i(TAG, "cleanApplicationData done");
    }

    /**
     * 清除网页数据：各WebView的数据目录和缓存目录中的WebView缓存
     */
    public static void cleanXwalkData(Context context) {
        // The parent of the files directory is the app's data directory, where the WebView data
        // folders live; getParentFile can return null, hence the check.
        File dataDir = context.getFilesDir().getParentFile();
        if (dataDir != null) {
            for (String name : WEBVIEW_DATA_DIRS) {
                cleanDirectory(new File(dataDir, name));
            }
        }
        cleanDirectory(new File(context.getCacheDir(), "org.chromium.android_webview"));
        cleanDirectory(new File(context.getCacheDir(), "WebView"));
        LogUtil.i(TAG, "cleanXwalkData done");
    }

    private static void cleanDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error or when access is denied, and then nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtil.deleteFile(child);
        }
    }
}
