package cn.ellator.film.xflh.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.network.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** getAdList -> the city's banner images; a tap opens that ad's page. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bannerShowsTheCityAdsAndATapOpensTheAd() {
        Home.laterRun();
        MainActivity main = Home.start().get();
        // The banner pager is taken as the first child of vp_film_banner, so that layout must keep
        // it first.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.vp_film_banner)).getChildAt(0);
        // two Nanjing ads, looped (a copy at each end); the images come from the portal (720x300)
        Home.until("the Nanjing ads", () -> pages.getAdapter().getCount() == 4);
        // Only the pages laid out now are checked, not all four adapter pages.
        Home.until("the ad images", () -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                Drawable image = ((ImageView) pages.getChildAt(i)).getDrawable();
                if (image == null || image.getIntrinsicWidth() != 720) {
                    return false;
                }
            }
            return true;
        });

        // The laid-out pages are copied first, so the taps below work through a fixed set.
        List<View> shown = new ArrayList<>(); // the pages laid out now (two or three neighbours)
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown.add(pages.getChildAt(i));
        }
        // A set, because a looped copy opens the same URL as its original; three taps still give
        // two distinct URLs.
        TreeSet<String> opened = new TreeSet<>();
        for (View shownPage : shown) {
            Home.tap(shownPage);
            Intent page = Home.nextStarted();
            assertEquals(FirstDegWebViewActivity.class.getName(), page.getComponent().getClassName());
            opened.add(page.getStringExtra("url"));
        }
        TreeSet<String> ads = new TreeSet<>();
        // The expected URLs come from the same banner_url string resource, filled with HOME_URL
        // and the ad id.
        ads.add(app().getString(R.string.banner_url, HttpRequest.HOME_URL, "ad101"));
        ads.add(app().getString(R.string.banner_url, HttpRequest.HOME_URL, "ad102"));
        assertEquals(ads, opened);

        // a reload with no answer brings the fallback image, which opens nothing
        server.stop();
        // With the server down, the banner request made by this pull gets no answer.
        Home.pull(main, main.findViewById(R.id.refresh_layout));
        Home.until("the fallback image", () -> pages.getAdapter().getCount() == 1 && pages.getChildCount() == 1);
        Home.tap(pages.getChildAt(0));
        // nextStarted gives null when no activity start was requested.
        assertNull(Home.nextStarted());
    }
}
