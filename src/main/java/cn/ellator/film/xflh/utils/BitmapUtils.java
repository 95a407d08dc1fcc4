/*
 * Image helpers for decoding, base64 conversion and saving. createBitmap reads only the image
 * bounds, reads the EXIF orientation, picks a power-of-two sample size, decodes, rotates the image
 * upright, and then scales it down to fit the box. Each step that replaces a bitmap with a new
 * object recycles the old one, so callers must hold only the returned bitmap. getBitmap with
 * compress true uses the same path at 1280 px; the base64 helpers and saveFile work on bitmaps
 * that are already decoded.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理：解码缩放、base64互转、保存
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * 上传图片的最长边（px）
     */
    public static int defaultCompressMaxPixel = 1280;
    /**
     * 头像裁剪宽度（px）
     */
    public static int defaultHeadWidth = 300;
    /**
     * 头像裁剪高度（px）
     */
    public static int defaultHeadHeight = 300;

    /**
     * 读取资源图片（RGB_565，省内存）
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes a pixel and has no alpha channel, so transparent parts decode as
        // opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                // The stream is closed in finally even when decoding throws.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 解码图片文件并等比缩小到maxWidth x maxHeight以内，按EXIF方向转正。
     *
     * @return 解码失败时为null
     */
    public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
        if (FormatUtil.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the sizes unset, so the method returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degree = readPictureDegree(path);
        // A picture turned by 90 or 270 degrees swaps its sides once upright.
        boolean swap = degree == 90 || degree == 270;
        // A stored 4000x3000 picture tagged 90 degrees counts as 3000x4000 once upright.
        int width = swap ? options.outHeight : options.outWidth;
        int height = swap ? options.outWidth : options.outHeight;

        // Power-of-two subsampling that still leaves the picture at least as large as the box.
        float ratio = Math.max((float) width / maxWidth, (float) height / maxHeight);
        int sampleSize = 1;
        // For 3000x4000 into 1280x1280 the ratio is max(2.34, 3.125) = 3.125, so sampleSize
        // becomes 2, since 4 > 3.125. A ratio of 2 or less keeps sampleSize 1.
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The sample applies to the stored sides: the 4000x3000 file decodes at 2000x1500.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Rotating before scaling compares the upright sides to the box: 1500x2000 becomes 2000
        // high.
        bitmap = rotate(bitmap, degree);
        // For 1500x2000 the scale is min(0.853, 0.64) = 0.64, giving 960x1280; a scale of 1 or
        // more leaves the bitmap as it is, so this never enlarges.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            // Rounded, and kept at least 1 px so a very thin image does not round to a zero side.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap can return the same object, and recycling it then would destroy
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 解码图片文件
     *
     * @param compress true时缩小到defaultCompressMaxPixel以内，false时按原尺寸解码
     * @return 解码失败时为null
     */
    public static Bitmap getBitmap(String path, boolean compress) {
        if (compress) {
            return createBitmap(path, defaultCompressMaxPixel, defaultCompressMaxPixel);
        }
        if (FormatUtil.isEmpty(path)) {
            return null;
        }
        // Decodes at full size with no sampling, then turns the image upright by its EXIF angle.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : rotate(bitmap, readPictureDegree(path));
    }

    /**
     * 图片转base64（无换行）
     *
     * @param quality 压缩质量 0~100（PNG忽略）
     * @return bitmap为null时为""
     */
    public static String bitmapToBase64String(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // NO_WRAP produces one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * base64转图片，可带 "data:image/...;base64," 前缀
     *
     * @return 解码失败时为null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (FormatUtil.isEmpty(base64)) {
            return null;
        }
        // Everything up to the first comma is dropped, so "data:image/png;base64,AAA" becomes
        // "AAA".
        String data = base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            // Malformed base64 throws IllegalArgumentException and gives null; bytes that are not
            // an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "base64ToBitmap " + e);
            return null;
        }
    }

    /**
     * 保存图片到文件（.png按PNG，其余按JPEG质量90），目录不存在时创建
     *
     * @return 是否保存成功
     */
    public static boolean saveFile(Bitmap bitmap, String path) {
        if (bitmap == null || FormatUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // When the directory is missing and cannot be created, the method returns false without
        // trying to write.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        // Lower-cased, so ".PNG" also saves as PNG; every other extension saves as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 90, out);
            // Flushed before returning; the stream is closed in finally whatever happens.
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveFile " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 图片EXIF中的旋转角度（0/90/180/270）
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file with no orientation tag reads as ORIENTATION_NORMAL and so as 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0, so those images are not
                // rotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is treated as upright.
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        // At 0 degrees the same bitmap comes back and nothing is recycled.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels; at 90 or 270 degrees the width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled only when a new bitmap was made, so callers must use the returned
        // one.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
