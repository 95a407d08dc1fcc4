/*
 * Static helpers that build xUtils ImageOptions for each call and hand the request to x.image().
 * The request either binds straight into an ImageView or loads a File or Drawable for a callback.
 * The shorter load overloads funnel into the five-argument load, using the placeholder as the
 * failure drawable and a radius of 0 when these are not given. doLoadImage first re-encodes the
 * URL so that only selected characters stay percent-encoded, then binds with a callback.
 */
package cn.ellator.film.xflh.imageload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoader {

    public static final String FORWARD_SLASH = "/";
    public static final String ANDROID_RESOURCE = "android.resource://";

    public static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FORWARD_SLASH + resourceId);
    }

    public static void load(ImageView image, String imgUrl, int defaultDrawable) {
        load(image, imgUrl, defaultDrawable, defaultDrawable);
    }

    /**
     * The same drawable serves for both loading and failure, and radius sets the corner rounding.
     */
    public static void loadRadius(ImageView image, String imgUrl, int defaultDrawable, int radius) {
        load(image, imgUrl, defaultDrawable, defaultDrawable, radius);
    }

    public static void load(ImageView image, String imgUrl, int defaultDrawable, int failureDrawable) {
        load(image, imgUrl, defaultDrawable, failureDrawable, 0);
    }

    /**
     * 加载图片
     *
     * @param image
     * @param imgUrl
     * @param defaultDrawable
     * @param failureDrawable
     * @param radius
     */
    public static void load(ImageView image, String imgUrl, int defaultDrawable, int failureDrawable, int radius) {
        // A radius of 0 keeps CENTER_CROP. Any other radius switches both the placeholder and the
        // image to FIT_XY, which stretches them to fill the view instead of cropping.
        ImageOptions options = new ImageOptions.Builder()
                .setRadius(radius)
                .setIgnoreGif(true)
                .setPlaceholderScaleType(radius == 0 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY)
                .setImageScaleType(radius == 0 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(defaultDrawable)
                .setFailureDrawableId(failureDrawable)
                .setUseMemCache(true)
                .build();
        x.image().bind(image, imgUrl, options);
    }


    /**
     * GIFs are not ignored here and no view is involved. The result arrives as a File through the
     * cache-aware callback.
     */
    public static void imageLoadFile(String imgUrl, int defaultDrawable, Callback.CacheCallback<File> callback) {
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultDrawable)
                .setFailureDrawableId(defaultDrawable)
                .setUseMemCache(true)
                .build();
        x.image().loadFile(imgUrl, options, callback);
    }

    /**
     * Same options as imageLoadFile, but the callback receives a Drawable instead of a File.
     */
    public static void imageloadDrawable(String imgUrl, int defaultDrawable, Callback.CacheCallback<Drawable> callback) {
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultDrawable)
                .setFailureDrawableId(defaultDrawable)
                .setUseMemCache(true)
                .build();
        x.image().loadDrawable(imgUrl, options, callback);
    }

    public static void doLoadImage(ImageView image, String imgUrl, int defaultDrawable, Callback.CommonCallback<Drawable> callback) {
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultDrawable)
                .setFailureDrawableId(defaultDrawable)
                .setUseMemCache(true)
                .build();

        try {
            imgUrl = URLEncoder.encode(imgUrl, "UTF-8");
            // The order matters. "+" must become "%20" before "%2B" turns back into "+", or
            // literal pluses would end up as spaces. "#" stays encoded as "%23". "%25" turns back
            // into "%" last, so characters the URL already had encoded stay as they were.
            imgUrl = imgUrl.replace("%3A", ":")
                    .replace("%2F", "/")
                    .replace("%3F", "?")
                    .replace("%3D", "=")
                    .replace("%26", "&")
                    .replace("%2C", ",")
                    .replace("%20", " ")
                    .replace("+", "%20")
                    .replace("%2B", "+")
                    .replace("%23", "#")
                    .replace("#", "%23")
                    .replace("%25", "%");
        } catch (Exception e) {
            // If encoding throws, for example on a null URL, the assignment never happens and
            // imgUrl keeps its original value, which is still bound below.
            e.printStackTrace();
        }
        // Unlike load, this passes a callback, so the caller learns when the image has loaded or
        // failed.
        x.image().bind(image, imgUrl, options, callback);
    }
}
