/*
 * Robolectric tests of MainActivity's four tabs on a later run. laterRun stores the preference
 * values a first run leaves behind, so the splash is started instead of the guide; a TestPortal
 * server serves the pages and is stopped after each test. Fragments are found by tag, and the tags
 * are the titles from R.array.options, so fragment(main, i) relies on the tab bar using that same
 * order. Tests drive the activity through its controller's newIntent, callOnActivityResult and
 * onBackPressed, and idle the main looper so the posted tab switches run.
 */
package cn.ellator.film.xflh.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.MovieWelcomeActivity;
import cn.ellator.film.xflh.fragment.MallFragment;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * JUnit builds one instance per test, so these fields are set up again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server starts as the instance is built and is stopped in stop.
     */
    private final PortalServer server = TestPortal.start();
    /**
     * Entry i is both the label of tab i and the tag of its fragment.
     */
    private final String[] titles = app.getResources().getStringArray(R.array.options);

    @Before
    public void laterRun() {
        // Together these three values mark the first run and its guide as done.
        ShareUtil.putInt(app, "firstIn", 1);
        ShareUtil.putInt(app, "oldVerCode", 1);
        ShareUtil.putBoolean(app, "isShowGuide", true);
    }

    @After
    public void stop() {
        // Each test started its own server, so each must stop it.
        server.stop();
    }

    /** Titles from R.array.options; "index" and "url" at start, on a new intent and in a result; the status
     *  bar per tab; red dots; a refresh of the open tabs; two backs leave the app. */
    @Test
    public void tabsFollowTheExtrasAndTwoBacksExit() {
        // The "url" extra must come back unchanged from getActUrl once the tab named by "index"
        // opens.
        String url = server.baseUrl() + "/v4.0/index.php?r=act/detail&actId=act01";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", "mall").putExtra("url", url)).setup();
        MainActivity main = controller.get();
        // On a later run, the first thing MainActivity starts is the splash.
        assertEquals(MovieWelcomeActivity.class.getName(), Steps.next().getComponent().getClassName());
        TabWidget tabs = main.mTabHost.getTabWidget();
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
        }
        // The switch to the tab named in "index" is delayed, so the looper is run for 1200 ms;
        // "mall" maps to tab 1.
        Steps.idle(1200);
        assertEquals(1, main.mTabHost.getCurrentTab());
        assertTrue(fragment(main, 1) instanceof MallFragment && fragment(main, 1).isVisible());
        assertEquals(url, main.getActUrl());

        tabs.getChildTabViewAt(3).performClick();
        // Tab 3 clears the light status bar flag, and tab 0 sets it again.
        assertFalse(lightStatusBar(main));
        tabs.getChildTabViewAt(0).performClick();
        assertTrue(lightStatusBar(main));
        Steps.idle(100);
        // Switching tabs hides the previous fragment rather than removing it, so tab 3's fragment
        // is still found by its tag.
        assertTrue(fragment(main, 0).isVisible() && fragment(main, 3).isHidden());

        View mineLoading = fragment(main, 3).getView().findViewById(R.id.load_bg);
        // Hiding the loading view lets the new intent below show whether the open tabs were
        // reloaded.
        mineLoading.setVisibility(View.GONE); // as after its page finished
        // "activity" maps to tab 2; this intent has no "url", so getActUrl is cleared to null.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("index", "activity"));
        assertEquals(2, main.mTabHost.getCurrentTab());
        assertNull(main.getActUrl());
        assertEquals(View.VISIBLE, mineLoading.getVisibility()); // refreshAll reloads the open tabs

        // Request code 1 with RESULT_CANCELED is the case that follows the "index" extra; the
        // second test shows RESULT_OK does not.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("index", "mine"));
        assertEquals(3, main.mTabHost.getCurrentTab());

        View dot = tabs.getChildTabViewAt(2).findViewById(R.id.tv_msg_tip);
        // showRed returns the state it set: true when the dot is shown, false when it is hidden.
        assertTrue(main.showRed(2, true));
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertFalse(main.showRed(2, false));
        assertEquals(View.GONE, dot.getVisibility());

        main.onBackPressed();
        // The toast is posted, so the looper runs briefly before its text is read.
        Steps.idle(50);
        assertEquals(app.getString(R.string.exitsystem), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back inside the window finishes the activity and kills the process.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Without "index" Mine is loaded behind home (0, 3, 0); an unknown index or another result code changes
     *  nothing; a second back after 2 s only warns again. */
    @Test
    public void preloadUnknownIndexAndSlowBack() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // Without "index", home opens first; after 500 ms Mine is shown, and 500 ms later home is
        // shown again.
        assertEquals(0, main.mTabHost.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, main.mTabHost.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, main.mTabHost.getCurrentTab());
        // Mine stays loaded but hidden behind home.
        assertTrue(fragment(main, 3) != null && fragment(main, 3).isHidden());

        main.mTabHost.setCurrentTab(1);
        // "cinema" is not a tab name the activity maps, so the current tab stays at 1.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("index", "cinema"));
        assertEquals(1, main.mTabHost.getCurrentTab());
        // With RESULT_OK, the "index" extra is ignored.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("index", "mine"));
        assertEquals(1, main.mTabHost.getCurrentTab());

        main.onBackPressed();
        // Idling the looper would not move the wall clock, so the thread really sleeps past the 2
        // s window.
        Thread.sleep(2100); // the app times the backs with the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /**
     * This returns null for a tab whose fragment was never added.
     */
    private Fragment fragment(MainActivity main, int tab) {
        return main.getSupportFragmentManager().findFragmentByTag(titles[tab]);
    }

    private static boolean lightStatusBar(Activity activity) {
        // The flag is one bit of the decor view's system UI visibility, so it is masked out.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }
}
