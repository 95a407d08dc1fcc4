/*
 * Launches the camera, gallery and system crop activities for result, using the request codes
 * declared here. Camera and crop outputs are files exposed through toShareableUri, which uses the
 * app FileProvider on Android 7.0+ and a file uri otherwise, and grantWrite lets the receiving app
 * write to them. photoClip also stores its output in the static imageUri so the crop can be read
 * after it returns. When no activity handles an intent, start catches the error and logs it, and
 * no result arrives.
 */
package cn.ellator.film.xflh.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照、相册选图、系统裁剪。
 * <p>
 * 请求码：2 拍照，11 相册，3 裁剪；结果在页面容器的onActivityResult中处理。
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;
    public static final int REQUEST_GALLERY = 11;

    /**
     * 最近一次裁剪结果的输出地址（裁剪返回后从这里读图）
     */
    public static Uri imageUri;

    /**
     * 拍照，照片写入outFile
     */
    public static void startCameraCapture(Activity activity, File outFile) {
        // The parent folder is created first so the camera app has somewhere to write the file.
        File parent = outFile.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        // A stale picture from an earlier shot must not pass for this one.
        if (outFile.exists()) {
            outFile.delete();
        }
        // On 7.0+ outFile must lie under a FileProvider path; otherwise the file-uri fallback is
        // used.
        Uri output = toShareableUri(activity, outFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        grantWrite(intent, output);
        start(activity, intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选一张图片
     */
    public static void startGalleryPick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(activity, intent, REQUEST_GALLERY);
    }

    /**
     * 调用系统裁剪
     *
     * @param source 原图
     * @param width  输出宽度（px），0为不限
     * @param height 输出高度（px），0为不限
     * @param mode   1 为正方形裁剪框；其他值在宽高都给出时按宽高比例，否则自由裁剪
     * @return 裁剪结果的输出地址（同imageUri）
     */
    public static Uri photoClip(Activity activity, Uri source, int width, int height, int mode) {
        // The timestamped name gives each crop its own file in the app image cache.
        File outFile = new File(FileUtil.getAppImgCachePath(), "crop_" + System.currentTimeMillis() + ".jpg");
        Uri output = toShareableUri(activity, outFile);
        imageUri = output;

        if (source != null && "file".equals(source.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = toShareableUri(activity, new File(source.getPath()));
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (mode == 1) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else if (width > 0 && height > 0) {
            // The ratio is reduced by the gcd: 640x480 has a gcd of 160, which gives aspectX 4 and
            // aspectY 3.
            int gcd = gcd(width, height);
            intent.putExtra("aspectX", width / gcd);
            intent.putExtra("aspectY", height / gcd);
        }
        // The output size is set only when both sizes are positive, so mode 1 with zero sizes
        // gives a square frame of any size.
        if (width > 0 && height > 0) {
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Below 6.0 the containers read the cropped picture from the "data" extra.
        intent.putExtra("return-data", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        // Read permission covers the source uri passed as the intent data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantWrite(intent, output);
        start(activity, intent, REQUEST_CROP);
        return output;
    }

    /**
     * file:// on Android 7.0+ cannot leave the app, so the file goes out through the app's
     * FileProvider (authority <package>.fileProvider).
     */
    private static Uri toShareableUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "not under a FileProvider path: " + file + " " + e);
            }
        }
        return Uri.fromFile(file);
    }

    private static void grantWrite(Intent intent, Uri output) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Grants reach an EXTRA_OUTPUT uri only through the clip data.
        intent.setClipData(ClipData.newRawUri("output", output));
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // This path is reached when the device has no handler for the action, and then
            // onActivityResult is never called.
            LogUtil.e(TAG, "no activity for " + intent.getAction() + " " + e);
        }
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(640, 480) goes to gcd(480, 160), then gcd(160, 0), which is 160;
        // photoClip calls it only with two positive values.
        return b == 0 ? a : gcd(b, a % b);
    }
}
