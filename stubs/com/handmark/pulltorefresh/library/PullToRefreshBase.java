// Stand-in for the handmark PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshBase
// (served by no registry), with the hooks the app's two subclasses override:
// createRefreshableView makes the refreshable view (kept in mRefreshableView), isReadyForPullStart() says it
// is at its start, isReadyForPullEnd() at its end, onPtrRestoreInstanceState/onPtrSaveInstanceState
// restore/save their state. The layout holds a header, the refreshable view and a footer; the header and
// footer sit outside the visible area (negative padding) and a pull scrolls them in. A drag from the start
// (down, when isReadyForPullStart() is true) or, when the mode allows it, from the end (up, when
// isReadyForPullEnd() is true) moves the content at half the finger's distance; released past the
// header's size it shows "refreshing" and calls the OnRefreshListener, otherwise it slides back.
// onRefreshComplete hides the header again.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    private static final int LOADING_SIZE_DP = 60;
    private static final String STATE_MODE = "ptr_mode";
    private static final String STATE_SUPER = "ptr_super";

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** ROTATE turns the header's arrow with the pull; FLIP turns it over once the pull can refresh. */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {

        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** The refreshable view made by createRefreshableView. */
    protected T mRefreshableView;

    private Mode mode = Mode.PULL_FROM_START;
    private AnimationStyle animationStyle = AnimationStyle.ROTATE;
    private Mode currentMode;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private LoadingView header;
    private LoadingView footer;
    private int touchSlop;
    private float lastMotionX, lastMotionY, initialMotionX, initialMotionY;
    private boolean isBeingDragged;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        this.mode = mode;
        this.animationStyle = animStyle;
        init(context, null);
    }

    /** Makes the refreshable view; attrs are the layout's attributes, null when built in code. */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is at its end, so a pull from the end may start. */
    protected abstract boolean isReadyForPullEnd();

    /** True when the refreshable view is at its start, so a pull from the start may start. */
    protected abstract boolean isReadyForPullStart();

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Restores the subclass's state from the bundle it saved in onPtrSaveInstanceState. */
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Saves the subclass's state; the base keeps its own beside it in the same bundle. */
    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    @SuppressWarnings("unchecked")
    private void init(Context context, AttributeSet attrs) {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mRefreshableView = (T) createRefreshableView(context, attrs);
        addView(mRefreshableView, vertical ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
                : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        int size = (int) (LOADING_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        header = new LoadingView(context, true);
        footer = new LoadingView(context, false);
        addView(header, 0, vertical ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                : new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(footer, vertical ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                : new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        // Header and footer lie just outside the visible area; the refreshable view fills it.
        if (vertical) {
            setPadding(0, -size, 0, -size);
        } else {
            setPadding(-size, 0, -size, 0);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Ends the refresh: the header slides out and the pull is ready again.
     */
    public final void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
    }

    private int loadingSize() {
        return isVertical() ? header.getLayoutParams().height : header.getLayoutParams().width;
    }

    private boolean isReadyForPull() {
        return (mode.permitsPullFromStart() && isReadyForPullStart()) || (mode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = initialMotionX = event.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    float x = event.getX();
                    float y = event.getY();
                    float diff = isVertical() ? y - lastMotionY : x - lastMotionX;
                    float oppositeDiff = isVertical() ? x - lastMotionX : y - lastMotionY;
                    if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                        if (mode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    // Started on an empty area: the same checks as onInterceptTouchEvent.
                    if (onInterceptTouchEvent(event)) {
                        return true;
                    }
                    return isReadyForPull();
                }
                lastMotionY = event.getY();
                lastMotionX = event.getX();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Moves the content with the finger and tells the loading view how far the pull has come.
     */
    private void pullEvent() {
        float initial = isVertical() ? initialMotionY : initialMotionX;
        float last = isVertical() ? lastMotionY : lastMotionX;
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initial - last, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initial - last, 0) / FRICTION);
        }
        setContentScroll(scroll);
        int size = loadingSize();
        if (scroll != 0) {
            LoadingView view = currentMode == Mode.PULL_FROM_END ? footer : header;
            view.onPull(Math.abs(scroll) / (float) size, animationStyle);
            if (state != State.PULL_TO_REFRESH && size >= Math.abs(scroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && size < Math.abs(scroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State newState) {
        state = newState;
        LoadingView view = currentMode == Mode.PULL_FROM_END ? footer : header;
        switch (newState) {
            case RESET:
                smoothScrollTo(0);
                header.reset();
                footer.reset();
                break;
            case PULL_TO_REFRESH:
                view.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                view.releaseToRefresh();
                break;
            case REFRESHING:
                view.refreshing();
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? loadingSize() : -loadingSize());
                onRefreshListener.onRefresh(this);
                break;
            default:
                break;
        }
    }

    private void setContentScroll(int value) {
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private void smoothScrollTo(int target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int from = isVertical() ? getScrollY() : getScrollX();
        if (from == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(from, target);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        onPtrSaveInstanceState(bundle);
        bundle.putInt(STATE_MODE, mode.ordinal());
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mode = Mode.values()[bundle.getInt(STATE_MODE, mode.ordinal())];
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            onPtrRestoreInstanceState(bundle);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The header or footer: an arrow, a spinner while refreshing, and the state's label.
     */
    private static class LoadingView extends LinearLayout {

        private final boolean start;
        private final TextView arrow;
        private final ProgressBar progress;
        private final TextView label;

        LoadingView(Context context, boolean start) {
            super(context);
            this.start = start;
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            arrow = new TextView(context);
            arrow.setText(start ? "\u2193" : "\u2191");
            arrow.setTextSize(18);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(GONE);
            label = new TextView(context);
            label.setTextSize(14);
            label.setPadding((int) (10 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(arrow);
            addView(progress);
            addView(label);
            reset();
        }

        void onPull(float scale, AnimationStyle style) {
            if (style == AnimationStyle.ROTATE) {
                arrow.setRotation(Math.min(1f, scale) * 180f);
            }
        }

        void reset() {
            arrow.setVisibility(VISIBLE);
            arrow.setRotation(0);
            progress.setVisibility(GONE);
            label.setText(start ? "下拉刷新" : "上拉刷新");
        }

        void pullToRefresh() {
            arrow.setRotation(0);
            label.setText(start ? "下拉刷新" : "上拉刷新");
        }

        void releaseToRefresh() {
            arrow.setRotation(180f);
            label.setText("释放立即刷新");
        }

        void refreshing() {
            arrow.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
            label.setText("正在刷新...");
        }
    }
}
