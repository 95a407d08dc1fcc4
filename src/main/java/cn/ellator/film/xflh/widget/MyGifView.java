package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 描      述： 播放 GIF 的加载动画
 * <p>
 * Plays a GIF resource (e.g. R.drawable.bg_progress_bar) with android.graphics.Movie. The GIF is
 * drawn at the size a drawable in drawable/ would get (its pixels times density / 160), shrunk to
 * fit when the view is smaller, and centred in the view.
 */
public class MyGifView extends View {

    /**
     * Frame time used for a GIF that reports no duration (a single frame).
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;
    /**
     * Uptime at which the current run of the animation started; 0 until the first frame is drawn.
     */
    private long mMovieStart;
    /**
     * Position in the GIF (ms) of the frame drawn last; kept while paused so playback resumes there.
     */
    private int mCurrentAnimationTime;
    private boolean mPaused;

    private float mScale = 1f;
    private float mLeft;
    private float mTop;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    public MyGifView(Context context) {
        this(context, null);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie can not draw into a hardware-accelerated canvas on older systems.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Loads the GIF to play and starts it from its first frame (unless paused).
     */
    public void setMovieResource(int movieResId) {
        InputStream is = getResources().openRawResource(movieResId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    /**
     * true holds the current frame on screen; false plays on from that frame.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            // Continue from the held frame instead of jumping ahead by the paused time.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        float movieWidth = mMovie.width() * density;
        float movieHeight = mMovie.height() * density;

        float scale = density;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingH;
            if (maxWidth > 0 && movieWidth > maxWidth) {
                scale = Math.min(scale, density * maxWidth / movieWidth);
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingV;
            if (maxHeight > 0 && movieHeight > maxHeight) {
                scale = Math.min(scale, density * maxHeight / movieHeight);
            }
        }
        mScale = scale;
        mMeasuredMovieWidth = (int) (mMovie.width() * mScale);
        mMeasuredMovieHeight = (int) (mMovie.height() * mScale);
        setMeasuredDimension(resolveSize(mMeasuredMovieWidth + paddingH, widthMeasureSpec),
                resolveSize(mMeasuredMovieHeight + paddingV, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mLeft = getPaddingLeft() + (contentWidth - mMeasuredMovieWidth) / 2f;
        mTop = getPaddingTop() + (contentHeight - mMeasuredMovieHeight) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            updateAnimationTime();
        }
        drawMovieFrame(canvas);
        if (!mPaused) {
            // Asks for the next frame. Nothing is drawn while the view or its window is hidden,
            // so the loop stops by itself then and starts again on the next draw.
            postInvalidateOnAnimation();
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        if (duration <= 0) {
            duration = DEFAULT_MOVIE_DURATION;
        }
        mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.scale(mScale, mScale);
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }
}
