// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.SwipeBackLayout (the fork the app uses, with a
// finish listener; served by no registry). It holds the activity's whole content and lets the user drag
// it to the right from the left edge (androidx ViewDragHelper). Released past the threshold (or flung
// right) the page slides off and the SwipeFinishListener is told, or the activity finishes when none is
// set; otherwise it slides back. SwipeListeners hear the drag state, the edge touch and the crossing of
// the threshold.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    /** The left edge; the only edge a page is dragged from. */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /** Part of the width the page must be dragged past before a release closes it. */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /** Extra distance the closing page settles past the right edge. */
    private static final int OVERSCROLL_DISTANCE = 10;
    private static final int FULL_SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enable = true;
    private int edgeFlag = EDGE_LEFT;
    private float scrollPercent;
    private int contentLeft;
    private boolean scrollOverValid;
    private boolean finished;
    private boolean inLayout;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private SwipeFinishListener finishListener;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlag);
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    /**
     * Which edges start a drag (EDGE_LEFT).
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * Turns the swipe gesture on or off.
     */
    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setOnSwipeFinishListener(SwipeFinishListener listener) {
        finishListener = listener;
    }

    public void removeSwipeFinishListener() {
        finishListener = null;
    }

    /**
     * Moves the activity's decor content into this layout and this layout into the decor. The window
     * itself becomes transparent, so the page keeps the theme's window background.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.setBackground(null);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A pointer ViewDragHelper did not see go down (multi-touch) is ignored.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || contentView == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && contentLeft > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // The uncovered strip on the left darkens less as the page moves away.
            int alpha = (int) (((FULL_SCRIM_COLOR & 0xff000000) >>> 24) * (1 - Math.min(1f, scrollPercent)));
            canvas.save();
            canvas.clipRect(0, 0, contentLeft, getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return ret;
    }

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    private void setTranslucent(boolean translucent) {
        // Lets the previous activity show through while the page is dragged (public from API 30).
        if (Build.VERSION.SDK_INT >= 30 && activity != null) {
            try {
                activity.setTranslucent(translucent);
            } catch (RuntimeException e) {
                Log.w("SwipeBackLayout", "setTranslucent " + translucent + ": " + e);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            boolean edgeTouched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (view == contentView && edgeTouched) {
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                    setTranslucent(true);
                }
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
                scrollOverValid = true;
                return true;
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (edgeFlag & EDGE_LEFT) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = contentView.getWidth() == 0 ? 0 : Math.abs((float) left / contentView.getWidth());
            invalidate();
            if (scrollPercent < SCROLL_THRESHOLD && !scrollOverValid) {
                scrollOverValid = true;
            }
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING
                    && scrollPercent >= SCROLL_THRESHOLD && scrollOverValid) {
                scrollOverValid = false;
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1 && !finished && activity != null && !activity.isFinishing()) {
                finished = true;
                if (finishListener != null) {
                    finishListener.onScrollFinish(scrollPercent);
                } else {
                    activity.finish();
                }
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD)
                    ? width + OVERSCROLL_DISTANCE : 0;
            if (dragHelper.settleCapturedViewAt(left, 0)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settleRunnable);
            }
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onScrollStateChange(state, scrollPercent);
            }
            if (state == ViewDragHelper.STATE_IDLE && contentLeft == 0) {
                setTranslucent(false);
            }
        }
    }

    public interface SwipeListener {

        /**
         * @param state 0 idle, 1 dragging, 2 settling
         * @param scrollPercent how far the page has moved, 0..1 of its width
         */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    public interface SwipeFinishListener {

        /**
         * The page has slid off; the listener closes the activity.
         */
        void onScrollFinish(float scrollPercent);
    }
}
