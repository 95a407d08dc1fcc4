/*
 * Shows message dialogs and toasts from any thread by passing all UI work through runOnMain to the
 * main looper. Each dialog show creates a fresh ButtonListeners holder and publishes it as
 * currentListeners before the dialog is built. The public setters write into whichever holder is
 * current, and each dialog's click handlers read from the holder captured for that dialog. Without
 * an Activity, the dialog text falls back to showToastMsg. Both toast methods share mToast, so a
 * new toast cancels the previous one.
 */
package cn.ellator.film.xflh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.widget.MessageDialog;

/**
 * 提示框与Toast工具。
 * <p>
 * 对话框用法：先调用showAlertDialog...显示，再用setOnAlertDialogLeft/RightButtonClickListener
 * 设置左右按钮的回调。回调属于最近一次显示的对话框，在点击时读取，所以在显示之后设置即可。
 * 左按钮是对话框的btn1（R.id.cancel），右按钮是btn2（R.id.ok）。
 */
public class DialogUtil {

    private static final String TAG = "DialogUtil";

    /**
     * 对话框按钮点击回调
     */
    public interface OnAlertDialogButtonClickListener {
        void onClick();
    }

    /**
     * The listeners of one dialog. Each show makes a new holder, so a listener set for one
     * dialog never fires from another.
     */
    private static class ButtonListeners {
        /**
         * These fields are volatile because the setters may run on a background thread while
         * clicks read them on the main thread.
         */
        volatile OnAlertDialogButtonClickListener left;
        volatile OnAlertDialogButtonClickListener right;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This holder is replaced on every show, so calling a setter before show attaches the listener
     * to the previous dialog.
     */
    private static volatile ButtonListeners currentListeners = new ButtonListeners();
    /**
     * It is only touched inside runOnMain runnables, so every access stays on the main thread.
     */
    private static Toast mToast;

    /**
     * 设置最近显示的对话框的左按钮回调
     */
    public static void setOnAlertDialogLeftButtonClickListener(OnAlertDialogButtonClickListener listener) {
        currentListeners.left = listener;
    }

    /**
     * 设置最近显示的对话框的右按钮回调
     */
    public static void setOnAlertDialogRightButtonClickListener(OnAlertDialogButtonClickListener listener) {
        currentListeners.right = listener;
    }

    /**
     * 两个按钮的提示框
     *
     * @param title       标题，为空时不显示标题栏
     * @param leftBtnText 左按钮文字
     * @param rightBtnText 右按钮文字
     * @param message     内容
     */
    public static void showAlertDialog(Context context, String title, String leftBtnText, String rightBtnText,
                                       String message) {
        show(context, title, message, null, leftBtnText, rightBtnText, false);
    }

    /**
     * 两个按钮的提示框，内容可含可点击的文字（ClickableSpan）
     */
    public static void showAlertDialog(Context context, String title, String leftBtnText, String rightBtnText,
                                       SpannableStringBuilder message) {
        show(context, title, null, message, leftBtnText, rightBtnText, false);
    }

    /**
     * 一个按钮的提示框，按钮关闭对话框（并回调右按钮监听）
     *
     * @param btnText    按钮文字
     * @param cancelable 能否用返回键/点外部取消
     */
    public static void showAlertDialog(Context context, String title, String message, String btnText,
                                       boolean cancelable) {
        show(context, title, message, null, null, btnText, cancelable);
    }

    /**
     * 两个按钮、默认标题（R.string.dialogmsg）的提示框
     */
    public static void showAlertDialogDefaultTitle(Context context, String message, String leftBtnText,
                                                   String rightBtnText) {
        show(context, context.getString(R.string.dialogmsg), message, null, leftBtnText, rightBtnText, false);
    }

    /**
     * @param leftBtnText null for a dialog with the right button only
     */
    private static void show(final Context context, final String title, final String message,
                             final SpannableStringBuilder spannable, final String leftBtnText,
                             final String rightBtnText, final boolean cancelable) {
        final ButtonListeners listeners = new ButtonListeners();
        // The holder is published at once, before the runnable is posted, so setters called right
        // after show on the same thread reach this dialog even when it is built later on the main
        // thread.
        currentListeners = listeners;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity)) {
                    // A dialog needs an activity window; without one the text is shown as a toast.
                    showToastMsg(context, spannable != null ? spannable.toString() : message);
                    return;
                }
                // When AppManager reports the activity as finished, nothing is shown and listeners
                // set for this show never fire.
                if (AppManager.getAppManager().isFinish((Activity) context)) {
                    LogUtil.i(TAG, "activity finished, dialog not shown: " + message);
                    return;
                }
                // A missing title becomes "" for the constructor, and the isEmpty check below then
                // hides the title bar.
                MessageDialog dialog = new MessageDialog(context, title == null ? "" : title);
                if (FormatUtil.isEmpty(title)) {
                    dialog.hideTitle();
                }
                dialog.setMessage(message, false, spannable);
                // A null left text, as passed by the one-button overload, hides btn1 and leaves it
                // without a listener.
                if (leftBtnText == null) {
                    dialog.setBtn1Visible(false);
                } else {
                    dialog.setBtn1Text(leftBtnText);
                    dialog.setBtn1ClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time from this dialog's own holder, so
                            // a later show cannot redirect it.
                            OnAlertDialogButtonClickListener listener = listeners.left;
                            if (listener != null) {
                                listener.onClick();
                            }
                        }
                    });
                }
                dialog.setBtn2Text(rightBtnText);
                dialog.setBtn2ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnAlertDialogButtonClickListener listener = listeners.right;
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                // One flag controls both back-key and outside-touch cancelling; the two-button
                // overloads always pass false.
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    /**
     * 短Toast，新的提示替换还在显示的旧提示
     */
    public static void showToastMsg(final Context context, final String msg) {
        // A null context or empty text returns before any thread hop, so nothing is queued.
        if (context == null || FormatUtil.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                // Using the application context means the toast does not reference the caller's
                // activity.
                mToast = Toast.makeText(appContext(context), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * 自定义样式的Toast（深色圆角底、白字），显示在gravity指定的位置
     */
    public static void showCustomerToastDialog(final Context context, final String msg, final int gravity) {
        if (context == null || FormatUtil.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = appContext(context);
                // Pixel sizes scale with density: at a density of 3.0 the padding is 60 by 36 px
                // and the corner radius is 24 px.
                float density = ctx.getResources().getDisplayMetrics().density;
                TextView textView = new TextView(ctx);
                textView.setText(msg);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setGravity(Gravity.CENTER);
                int padH = (int) (20 * density);
                int padV = (int) (12 * density);
                textView.setPadding(padH, padV, padH, padV);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xCC000000);
                background.setCornerRadius(8 * density);
                textView.setBackground(background);

                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = new Toast(ctx);
                mToast.setView(textView);
                mToast.setDuration(Toast.LENGTH_SHORT);
                // With zero offsets, the toast sits exactly at the edge or centre that gravity
                // requests.
                mToast.setGravity(gravity, 0, 0);
                mToast.show();
            }
        });
    }

    private static Context appContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once and synchronously; from other threads it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
