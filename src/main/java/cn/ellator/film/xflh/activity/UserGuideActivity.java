/*
 * Shows a swipeable guide built from the four drawables in useDrawables, and closes itself when
 * the user lets the pager settle on the last page twice in a row. onCreate builds the layout and
 * launches MovieWelcomeActivity. It then decodes every drawable into a Bitmap wrapped in a
 * stretched ImageView, wires the page listener and finally attaches the adapter. The listener
 * shares mCurrentPagerNo and mNextDrop between its callbacks. onDestroy recycles the decoded
 * bitmaps, and the back key does nothing.
 */
package cn.ellator.film.xflh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.adapter.ViewPagerAdapter;
import cn.ellator.film.xflh.utils.BitmapUtils;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.widget.ViewPager;

import java.util.ArrayList;

/**
 * 引导页界面
 *
 */

public class UserGuideActivity extends FragmentActivity {
    /**
     * 引导页图片ID资源
     */
    public static int[] useDrawables = new int[]{R.drawable.ellator_use_1
            , R.drawable.ellator_use_2
            , R.drawable.ellator_use_3
            , R.drawable.ellator_use_4};

    private final String TAG = "UserGuideActivity";
    /**
     * 当前页码
     */
    private int mCurrentPagerNo;
    /**
     * ViewPager
     */
    private ViewPager mViewPager;
    /**
     * viewPager 的适配器
     */
    private ViewPagerAdapter mAdapter;
    /**
     * 页面view集合
     */
    private ArrayList<View> viewList;
    /**
     * 引导页 的 位图资源
     */
    private Bitmap[] mBitMaps;
    /**
     * 判断 在最后一个 向右滑
     */
    private boolean mNextDrop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView finds mViewPager, which initListener needs, and the adapter is
        // attached only after initData has filled it with views.
        initView();
        initData();
        initListener();
        mViewPager.setAdapter(mAdapter);
    }

    private void initListener() {
        // With four drawables this is 3.
        final int lastPageIndex = useDrawables.length - 1;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPagerNo = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // state 0: 滑动停止
                if (state == 0
                        && mCurrentPagerNo == lastPageIndex && mNextDrop) {
                    // A second idle on the last page, with the flag set by the first one, closes
                    // the guide. Example: land on page 3, go idle (flag armed), drag right again
                    // without changing page, go idle, finish.
                    finish();
                    return;
                }
                // This check must come after the finish check, or every idle on the last page
                // would only re-arm the flag and never close the guide.
                if (state == 0
                        && mCurrentPagerNo == lastPageIndex) {
                    mNextDrop = true;
                    return;
                }
                // An idle on any other page clears the flag, so after leaving the last page two
                // more idles there are needed.
                if (state == 0) {
                    mNextDrop = false;
                    return;
                }
            }
        });
    }

    private void initData() {
        mAdapter = new ViewPagerAdapter(this);
        mBitMaps = new Bitmap[useDrawables.length];
        viewList = new ArrayList<>();
        for (int i = 0; i < useDrawables.length; i++) {
            // Each bitmap is kept in mBitMaps so onDestroy can recycle it.
            mBitMaps[i] = BitmapUtils.readBitMap(XfkApplicationLike.getContext(), useDrawables[i]);
            ImageView image = new ImageView(this);
            // FIT_XY stretches the image to fill the page whatever its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(mBitMaps[i]);
            viewList.add(image);
        }
        mAdapter.setViewList(viewList);
    }

    private void initView() {
        setContentView(R.layout.activity_use_guide);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        // The welcome screen is started during creation of the guide, so it opens in front of the
        // guide.
        startActivity(new Intent().setClass(this, MovieWelcomeActivity.class));
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only bitmaps not already recycled are recycled, with a System.gc request after each one.
        for (int i = 0; i < mBitMaps.length; i++) {
            if (!mBitMaps[i].isRecycled()) {
                mBitMaps[i].recycle();
                System.gc();
            }
        }
        super.onDestroy();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }
}
