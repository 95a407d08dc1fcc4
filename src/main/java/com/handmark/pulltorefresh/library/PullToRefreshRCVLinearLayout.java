/*
 * Hosts a RecyclerView in the pull-to-refresh base with a vertical direction and decides readiness
 * for both pulls from two flags. setLayoutManager needs the RecyclerView that the base builds
 * through createRefreshableView. It installs a scroll listener: onScrolled records the first and
 * last completely visible positions, and onScrollStateChanged turns them into isScrollOnHeader and
 * isScrollOnFooter. isReadyForPullStart and isReadyForPullEnd return those flags.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 把 RecyclerView 看作一个LinearLayout的型
 */

public class PullToRefreshRCVLinearLayout extends PullToRefreshBase<RecyclerView> {
    /**
     * 自定义滚动方向的按钮从上向下
     */
    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshRCVLinearLayout(Context context) {
        super(context);
    }

    public PullToRefreshRCVLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException
        // here.
        mLayoutManager = (LinearLayoutManager)manager;
        recyclerView.setLayoutManager(mLayoutManager);

        //设置滚动事件
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Both stay 0 until the first onScrolled call, and onScrollStateChanged reads whatever
            // the latest onScrolled left.
            int fistVisibleItem;
            int lastVisibleItem;
            // The header is ready only when position 0 is completely visible. For example, with 20
            // items and last completely visible position 19, 20 - 1 == 19 marks the bottom, and
            // the footer is ready only once newState is SCROLL_STATE_IDLE.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //判断什么时候才让头部获得消息
                PullToRefreshRCVLinearLayout.this.isScrollOnHeader = fistVisibleItem == 0;
                Log.i("onScrollStateChanged", "fistVisibleItem=" + fistVisibleItem);
                Log.i("onScrollStateChanged", "isScrollOnHeader=" + PullToRefreshRCVLinearLayout.this.isScrollOnHeader);

                //因为mLayoutManager.getItemCount()得到的是RecyclerView的元素个数总和，
                //但是lastVisibleItem却是总数 - 1
                //我们判断只有当layout.getItemCount()-1 == lastVisibleItem
                //的时候才可以加载尾部
                boolean isBottom = (mLayoutManager.getItemCount() - 1 == lastVisibleItem)
                        || mLayoutManager.getItemCount() == lastVisibleItem;

                //判断哪个事件才让尾部加载事件
                //当滚动停止并且已经到达最底部的时候才让获取尾部
                isScrollOnFooter = newState == RecyclerView.SCROLL_STATE_IDLE && isBottom;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // These return RecyclerView.NO_POSITION (-1) when no item is fully shown. With an
                // empty adapter that -1 equals getItemCount() - 1, so isBottom is true.
                fistVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                Log.i("onScrolled", "FirstCompletelyVisibleItem=" + fistVisibleItem);
                Log.i( "onScrolled","FirstVisibleItem=" + mLayoutManager.findFirstVisibleItemPosition());
            }
        });

    }

    protected RecyclerView createRecyclerView(Context context, AttributeSet attributeSet) {
        recyclerView = new RecyclerView(context, attributeSet);
        recyclerView.setId(R.id.recyclerView);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        //当滚动的值为true的时候表示滚动到了底部，可以显示尾部
        return isScrollOnFooter;
    }

    @Override
    protected boolean isReadyForPullStart() {
        //当滚动的值为true的时候表示向下滚动到了顶部，可以显示头部
        return isScrollOnHeader;
    }

    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Starts true so a pull from the top works before any scroll event.
     */
    private boolean isScrollOnHeader = true;
    private boolean isScrollOnFooter = false;
}
