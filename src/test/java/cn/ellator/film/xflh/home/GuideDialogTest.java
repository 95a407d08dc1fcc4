/*
 * Checks the home-tab guide on a later run with isShowGuide stored as false. Starting MainActivity
 * shows GuideDialog and sets the flag at once. Four next taps step through five images in a fixed
 * order, and a fifth tap on the last image closes the dialog. A second start then shows no guide,
 * because the flag is now true.
 */
package cn.ellator.film.xflh.home;

import android.app.Dialog;
import android.widget.ImageView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.widget.GuideDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run on the home tab shows the guide steps once. */
@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void guideStepsThroughItsPagesOnceOnly() {
        Home.laterRun();
        ShareUtil.putBoolean(app(), "isShowGuide", false);
        Home.start();
        Dialog guide = Home.dialog(GuideDialog.class);
        assertTrue(guide.isShowing());
        // The flag is already true while the guide is still open, so closing it is not what marks
        // the guide as seen.
        assertTrue(ShareUtil.getBoolean(app(), "isShowGuide", false));
        ImageView image = guide.findViewById(R.id.iv_guide_dialog);
        List<Integer> shown = new ArrayList<>();
        shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        // Five images take four next taps; the first image is recorded before the loop.
        for (int i = 0; i < 4; i++) {
            guide.findViewById(R.id.ib_guide_next).performClick();
            shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.bg_guid_home, R.drawable.bg_guid_find1, R.drawable.bg_guid_find2,
                R.drawable.bg_guid_mall, R.drawable.bg_guid_my), shown);
        assertTrue(guide.isShowing());
        // A next tap on the last image closes the dialog.
        guide.findViewById(R.id.ib_guide_next).performClick();
        assertFalse(guide.isShowing());

        // Forgets the dialogs of the first start, so the lookup below can only find one made by
        // the second start.
        ShadowDialog.reset();
        Home.start();
        assertNull(Home.dialog(GuideDialog.class));
    }
}
