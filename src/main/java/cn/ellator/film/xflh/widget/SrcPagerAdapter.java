package cn.ellator.film.xflh.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the adapters shown in the app's {@link ViewPager}. Subclasses give the page count and
 * add and remove the page views themselves (getCount, isViewFromObject, instantiateItem,
 * destroyItem).
 */
public abstract class SrcPagerAdapter extends PagerAdapter {
}
