package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the first-launch guide (layout activity_use_guide, id pager). It pages a
 * {@link cn.ellator.film.xflh.adapter.ViewPagerAdapter}; paging and the page-change callbacks
 * are the androidx ViewPager's.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
