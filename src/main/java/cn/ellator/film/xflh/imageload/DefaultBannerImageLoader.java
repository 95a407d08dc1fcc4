/*
 * Supplies images to a banner widget through the xUtils image API. The banner calls
 * createImageView for each page, then displayImage with that page's path, which is cast to a
 * String URL and bound into the view. Loading goes through the static load methods. These skip any
 * request whose context is an Activity that is finishing, and otherwise bind the URL with one
 * shared set of options.
 */
package cn.ellator.film.xflh.imageload;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.ellator.film.xflh.R;

import com.youth.banner.loader.ImageLoaderInterface;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DefaultBannerImageLoader implements ImageLoaderInterface<View> {

    private int bannerType;
    private int imgWidth;
    private int imgHeight;
    /**
     * Built once and shared by every load call. GIF frames are ignored, the placeholder and the
     * image are center-cropped, the banner background drawable is shown while loading and on
     * failure, and the memory cache is used.
     */
    private final static ImageOptions options = new ImageOptions.Builder()
            .setIgnoreGif(true)
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.bg_default_banner)
            .setFailureDrawableId(R.drawable.bg_default_banner)
            .setUseMemCache(true)
            .build();

    public DefaultBannerImageLoader() {
        this(0);
    }

    public DefaultBannerImageLoader(int type) {
        this.bannerType = type;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public static void load(Context context, String imgUrl, ImageView imageView, int defaultDrawable) {
        load(context, imgUrl, imageView, defaultDrawable, defaultDrawable);
    }

    public static void load(Context context, String imgUrl, ImageView imageView, int defaultDrawable, int failureDrawable) {
        // A finishing Activity means its views are going away, so no image request is started for
        // them.
        if (closedActivity(context)) {
            return;
        }
        x.image().bind(imageView, imgUrl, options);
    }

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The casts require path to be a String and imageView to be an ImageView, which holds for
        // views made by createImageView; any other type throws ClassCastException.
        load(context, (String) path, (ImageView) imageView, R.drawable.app_welcome);
    }

    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }

    /**
     * A context that is not an Activity, such as the application context, is never treated as
     * closed.
     */
    private static boolean closedActivity(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

}
