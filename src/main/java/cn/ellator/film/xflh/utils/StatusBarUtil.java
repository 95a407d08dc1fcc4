/*
 * Sets up the activity window's status bar. setColor and its wrappers clear the translucent flag,
 * let the window paint the bar background, set the colour (optionally darkened by a black overlay)
 * and add layout flags so content extends beneath the bar. Icon tone is switched separately by
 * setting or clearing the light-status-bar flag. getStatusBarHeight gives the height a screen
 * needs to offset its own views.
 */
package cn.ellator.film.xflh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏工具。
 * <p>
 * Every screen of the app lays its content out under the status bar and sizes its own fake
 * status bar view (getStatusBarHeight), so each call here keeps the window drawing under the
 * status bar and only changes the bar's colour and icon tone.
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     *
     * @param color          状态栏颜色（含透明度，0为全透明）
     * @param statusBarAlpha 叠加在颜色上的黑色遮罩透明度 0~255，0为不叠加
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // Window.setStatusBarColor and the system-bar background flag exist only from API 21, so
        // older systems keep their default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // While translucent status is set, the colour given to setStatusBarColor is not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
        layoutUnderStatusBar(window);
    }

    /**
     * 全透明状态栏，内容延伸到状态栏下
     */
    public static void setTransparent(Activity activity) {
        setColor(activity, Color.TRANSPARENT, 0);
    }

    /**
     * 全透明状态栏、浅色（白色）状态栏图标，用于顶部是图片的页面（含Fragment）。
     *
     * @param needOffsetView 需要下移状态栏高度的View，可为null
     */
    public static void setTransparentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTransparent(activity);
        clearLightMode(activity);
        if (needOffsetView != null) {
            ViewGroup.LayoutParams params = needOffsetView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                // The status bar height is added to the current margin rather than replacing it;
                // views whose params are not MarginLayoutParams are left where they are.
                marginParams.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(marginParams);
            }
        }
    }

    /**
     * 状态栏深色图标（用于浅色背景），Android 6.0 起有效
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static void clearLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen resource by name; getIdentifier returns 0 when it is
        // absent, which sends control to the fallback.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        // 24dp is the platform default.
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void layoutUnderStatusBar(Window window) {
        View decorView = window.getDecorView();
        // LAYOUT_STABLE keeps the insets used for layout fixed when system bars hide or show.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 在颜色上叠加alpha（0~255）的黑色遮罩。alpha为0时颜色不变（保留原透明度）。
     */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        // a is the share of each channel kept: alpha 51 gives a = 0.8, so red 200 becomes (int)
        // 160.5 = 160; the result is always opaque, whatever the input colour's alpha.
        float a = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }
}
