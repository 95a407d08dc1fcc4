package cn.ellator.film.xflh.shell;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.MovieWelcomeActivity;
import cn.ellator.film.xflh.activity.UserGuideActivity;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.widget.GuideDialog;
import cn.ellator.film.xflh.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide and the home tab's guide dialog. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    /** A first run opens the guide over the tabs; paging to the last of its 4 pages and tapping it leaves the
     *  splash and the tabs; the home tab's dialog steps through its four pictures and closes. */
    @Test
    public void firstRun() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent guideStart = Steps.next();
        assertEquals(UserGuideActivity.class.getName(), guideStart.getComponent().getClassName());
        assertEquals(1, ShareUtil.getInt(app, "oldVerCode", 0));

        Dialog dialog = guideDialog();
        assertTrue(dialog.isShowing());
        ImageView picture = dialog.findViewById(R.id.iv_guide_dialog);
        for (int step : new int[]{R.drawable.bg_guid_find1, R.drawable.bg_guid_find2, R.drawable.bg_guid_mall, R.drawable.bg_guid_my}) {
            dialog.findViewById(R.id.ib_guide_next).performClick();
            assertEquals(dialog.getContext().getDrawable(step).getConstantState(), picture.getDrawable().getConstantState());
        }
        dialog.findViewById(R.id.ib_guide_next).performClick();
        assertFalse(dialog.isShowing());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, guideStart).setup().get();
        assertEquals(MovieWelcomeActivity.class.getName(), Steps.next().getComponent().getClassName());
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            swipe(pager, -200);
            assertEquals(i, pager.getCurrentItem());
        }
        assertFalse(guide.isFinishing());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) { // only the last page has one
                pager.getChildAt(i).performClick();
            }
        }
        assertTrue(guide.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(4, main.mTabHost.getTabWidget().getTabCount());
    }

    /** A swipe past the last page closes the guide, unless the user went back from it since; a later start
     *  shows neither guide, and the dialog's close button closes it. */
    @Test
    public void swipePastLastAndOnce() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, new Intent(app, UserGuideActivity.class)).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        for (int i = 0; i < 3; i++) {
            swipe(pager, -200);
        }
        swipe(pager, 200);
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, -20); // a short drag settles back on page 2
        swipe(pager, -200);
        assertFalse(guide.isFinishing());
        swipe(pager, -200); // past the last page
        assertTrue(guide.isFinishing());

        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Dialog dialog = guideDialog();
        dialog.findViewById(R.id.ib_guide_close).performClick();
        assertFalse(dialog.isShowing());
        first.finish();
        ShareUtil.putInt(app, "firstIn", 1); // as the first run's splash counts it
        while (Steps.next() != null) {
            // drop the first run's starts
        }
        MainActivity later = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals(MovieWelcomeActivity.class.getName(), Steps.next().getComponent().getClassName());
        assertSame(dialog, guideDialog());
        assertFalse(later.isFinishing());
    }

    /** The last GuideDialog shown (the home tab also shows a loading dialog). */
    private static Dialog guideDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GuideDialog) {
                found = d;
            }
        }
        return found;
    }

    /** A drag by dx px, then animation frames until the pager has settled. */
    private static void swipe(ViewPager pager, float dx) {
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        pager.endFakeDrag();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll(); // as the parent does on each frame
        }
    }
}
