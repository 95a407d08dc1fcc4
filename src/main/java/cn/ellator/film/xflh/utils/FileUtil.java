/*
 * Resolves the app's image and log directories, creating them on demand, and provides recursive
 * size and delete helpers plus UTF-8 reading and appending of text. The directory getters go
 * through makeDirs. The log writers build a file under getLogDir and hand it to append, which logs
 * I/O errors and swallows them. getFolderSize and deleteFile both recurse through listFiles and
 * treat a null listing as empty.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import cn.ellator.film.xflh.XfkApplicationLike;

/**
 * 文件、目录工具
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 应用图片缓存目录名（拍照、裁剪、底部导航皮肤图片）
     */
    private static final String APP_IMG_CACHE = "imgCache";
    /**
     * 保存到相册的图片目录名
     */
    private static final String PUBLIC_IMG_DIR = "xfk";
    /**
     * 日志目录名（外部存储根目录下）
     */
    private static final String LOG_DIR = "xfklog";

    /**
     * 应用图片缓存目录（应用内部存储，FileProvider的files-path覆盖它），不存在时创建
     */
    public static String getAppImgCachePath() {
        // The result of makeDirs is ignored here, so the path is returned even if creation failed.
        File dir = new File(XfkApplicationLike.getContext().getFilesDir(), APP_IMG_CACHE);
        makeDirs(dir);
        return dir.getAbsolutePath();
    }

    /**
     * 相册图片目录（公共图片目录下的xfk），不可写时退到应用自己的图片目录
     */
    public static String getImgCachePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PUBLIC_IMG_DIR);
        // Falls back when the public folder cannot be created or written. The app-specific
        // external Pictures folder is tried first, and files/Pictures is used only when
        // getExternalFilesDir returns null.
        if (!makeDirs(dir) || !dir.canWrite()) {
            Context context = XfkApplicationLike.getContext();
            File appPictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir = appPictures != null ? appPictures : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            makeDirs(dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * 可清除的缓存大小（内部与外部缓存目录），格式如 "1.50M"
     *
     * @param isInteger 是否取整显示
     */
    public static String getAllClearCacheSize(boolean isInteger) {
        Context context = XfkApplicationLike.getContext();
        // Both cache directories are summed, which matches what
        // DataCleanManager.cleanApplicationData clears when it gets no extra paths.
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return MobileUtil.formatFileSize(size, isInteger);
    }

    /**
     * 文件或目录（含子文件）的总字节数
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // A null listing counts as zero bytes, and only file lengths are summed, never directory
        // entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 把一行内容追加到日志目录（外部存储根目录/xfklog）下的文件
     */
    public static void writeContent(String fileName, String content) {
        append(new File(getLogDir(), fileName), content + "\n");
    }

    /**
     * 把异常的时间和堆栈追加到日志目录下的文件
     */
    public static void writeStackTraceLog(String fileName, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Each entry begins with a timestamp line, then the stack trace, then a blank line from
        // the trailing newline.
        printWriter.println(FormatUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        append(new File(getLogDir(), fileName), stringWriter.toString() + "\n");
    }

    /**
     * 读取文本文件的全部内容（UTF-8），文件不存在或读取失败时为""
     */
    public static String getStringFromBuffer(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(TAG, "getStringFromBuffer " + e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * 删除文件或目录（含子文件）
     *
     * @return 是否删除成功（不存在的文件为false）
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory; if any child fails, the final delete returns false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    private static File getLogDir() {
        // Logs go to the root of external storage. If the folder cannot be made, append's
        // FileOutputStream throws, and the error is only logged.
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
        makeDirs(dir);
        return dir;
    }

    private static boolean makeDirs(File dir) {
        // Returns true when the directory already exists or was just created, and false when a
        // plain file occupies the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static void append(File file, String text) {
        Writer writer = null;
        try {
            // The true flag opens the file in append mode, so each call adds to the end and
            // creates the file if it is absent.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + file + ": " + e);
        } finally {
            close(writer);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
