/*
 * Draws a nine-patch highlight bar that slides between two tabs as a ViewPager scrolls. The
 * constructor decodes the bitmap and sets its size in pixels from fixed dp values.
 * setupWithViewPager registers the view as a page-change listener, and each onPageScrolled moves
 * the destination rectangle and requests a redraw. onDraw stretches the nine-patch into that
 * rectangle, so the rectangle alone decides where the bar appears and how large it is.
 */
package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.R;

public class HotAndComingFilmIndicator extends View implements ViewPager.OnPageChangeListener {
    private Resources mResources;
    private Bitmap mBitmap;
    private Paint mBitPaint;
    private ViewPager mViewPager;
    private Rect mSrcRect;// bitmap上要部分的矩形分区
    private Rect mDestRect;// bitmap绘制区
    /**
     * Static, so all instances share it and each constructor overwrites it with its own resources'
     * metrics.
     */
    private static DisplayMetrics dm;
    private int mBitWidth = 0, mBitHeight = 0;
    private int mCurrentDistance = 0;// 显示部分图形的起始位置

    private int mTotalDistance;// 允许的总距离

    public HotAndComingFilmIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = getResources();
        dm = mResources.getDisplayMetrics();

        initBitmap();
        initPaint();
    }

    public float dp2px(float dpValue) {
        // Adding 0.5 before the callers' int cast rounds to the nearest pixel, e.g. 101 dp at
        // density 2 gives 202.5, cast to 202.
        return dpValue * dm.density + 0.5f;
    }

    private void initBitmap() {
        mBitmap = BitmapFactory.decodeResource(mResources, R.drawable.bg_tab_hot);
        mBitWidth = (int) dp2px(101f);
        mBitHeight = (int) dp2px(39f);
        // Travel from the first tab position to the second; at density 2 this is 202 + 158 = 360
        // px.
        mTotalDistance = mBitWidth + (int) dp2px(79f);// 间隔+item_tab宽度
        mSrcRect = new Rect(0, mBitmap.getHeight() - mBitHeight, mBitWidth, mBitmap.getHeight());
        mDestRect = new Rect(0, 0, mBitWidth, mBitHeight);
    }

    private void initPaint() {
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * mDestRect默认与mSrcRect的尺寸为1:1， 若拉伸，请设置此函数
     *
     * @param w 宽 dp
     * @param h 高 dp
     */
    public void setBitmapSize(float w, float h) {
        this.mBitWidth = (int) dp2px(w);
        this.mBitHeight = (int) dp2px(h);
        this.mSrcRect = new Rect(0, 0, mBitWidth, mBitHeight);
        this.mDestRect = new Rect(0, 0, mBitWidth, mBitHeight);
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new NinePatch is built from the bitmap's chunk on every draw and stretched into
        // mDestRect.
        NinePatch ninePatch = new NinePatch(mBitmap, mBitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, mDestRect, mBitPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void scrollBitmap(int position, float positionOffset) {
        if (position == 0) {
            // While the pager leaves the first page the bar follows the swipe linearly, e.g.
            // offset 0.5 with 360 px travel puts its left edge at 180.
            mCurrentDistance = (int) (mTotalDistance * positionOffset);
            mDestRect = new Rect(mCurrentDistance, 0, mCurrentDistance + mBitWidth, mBitHeight);
        } else if (position == 1) {
            // On the second page the bar sits at the full travel distance; positions above 1 leave
            // mDestRect unchanged and only redraw.
            mDestRect = new Rect(mTotalDistance, 0, mTotalDistance + mBitWidth, mBitHeight);
        }
        postInvalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollBitmap(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
