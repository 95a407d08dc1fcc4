/*
 * Watches global layouts of the activity's decor view and turns a jump in the visible frame height
 * into a keyboard show or hide callback carrying the jump in pixels. setListener builds the
 * watcher and then sets the callback. The first layout only records the starting height. The
 * stored height moves only when a change passes the threshold, so small drifts are measured
 * against the last accepted height.
 */
package cn.ellator.film.xflh.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：比较窗口可见区域高度的变化。
 * The decor view's visible frame shrinks by the keyboard's height when it opens and grows back
 * when it closes; a change smaller than MIN_KEYBOARD_HEIGHT (a navigation or status bar
 * toggling) is not taken as the keyboard.
 */
public class SoftKeyBoardListener {

    /**
     * Compared directly with pixel differences, so the threshold is 200 px whatever the screen
     * density.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    /**
     * 上一次的可见高度（px），0为尚未测量
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public interface OnSoftKeyBoardChangeListener {
        /**
         * @param height 键盘高度（px）
         */
        void keyBoardShow(int height);

        /**
         * @param height 键盘高度（px）
         */
        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // First layout after registration: it records the baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Positive when the frame shrank: 1800 px before and 1000 px after gives 800 and
                // keyBoardShow(800), while 1800 to 1700 gives 100, which is ignored and leaves the
                // baseline at 1800.
                int diff = rootViewVisibleHeight - visibleHeight;
                if (diff > MIN_KEYBOARD_HEIGHT) {
                    // 可见高度变小：键盘弹出
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(diff);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                    // 可见高度变大：键盘收起
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(-diff);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * 监听activity窗口的软键盘
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The observer is registered in the constructor, before the listener is set; both
        // callbacks check the listener for null.
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.onSoftKeyBoardChangeListener = listener;
    }
}
