package cn.ellator.film.xflh;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow only records tab specs and never adds the tab indicators to the
 * TabWidget. These shadows implement nothing, so the framework's real TabHost code runs, as on a
 * device (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
