/*
 * Shows a list of views as pages, adding each view to the pager when it is created and removing it
 * when it is destroyed. Tapping the last page finishes the hosting activity, which closes the
 * guide screen.
 */
package cn.ellator.film.xflh.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.ellator.film.xflh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Starts empty, so the pager shows no pages until setViewList supplies views.
     */
    private List<View> viewList = new ArrayList<>();

    private Activity mActivity;

    public ViewPagerAdapter(Activity activity) {
        this.mActivity = activity;
    }

    protected static final String TAG = "ViewPagerAdapter";

    public void setViewList(List<View> viewList) {
        // Keeps the given list itself rather than a copy, so later changes to the caller's list
        // appear here.
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtil.i(TAG, "position="+position);
        // Only the last page gets a click listener, and tapping it finishes the activity.
        if (position == viewList.size()-1){
            viewList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "关闭引导图");
                    mActivity.finish();
                }
            });
        }
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from the list, so the list must still hold the same view at that
        // position.
        container.removeView(viewList.get(position));
    }
}
