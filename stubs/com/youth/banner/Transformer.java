// Stand-in for the youth banner's com.youth.banner.Transformer (served by no registry): the page
// animations Banner.setBannerAnimation takes, as classes. Only the plain slide is used.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /**
     * The plain slide: each page moves with the pager, unscaled and opaque.
     */
    public static class DefaultTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);
        }
    }
}
