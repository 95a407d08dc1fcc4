/*
 * Robolectric tests of the privacy dialog that MovieWelcomeActivity shows before any consent is
 * stored. noConsentYet clears SDKInitializer's static flags by reflection, because static state
 * survives from test to test, then starts the splash and idles 100 ms so the dialog is on screen.
 * stopTimer cancels the splash's private timer so it cannot fire into a later test. The tests
 * press the dialog's links and buttons, then check the stored "showPrivacy" value,
 * SDKInitializer.isInitialized and the push preferences file.
 */
package cn.ellator.film.xflh.shell;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MovieWelcomeActivity;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.baidu.mapapi.SDKInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash's privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashPrivacyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in noConsentYet before each test; stopTimer reads its timer.
     */
    private MovieWelcomeActivity splash;

    @Before
    public void noConsentYet() {
        // SDKInitializer's state is static and outlives the test's application
        ReflectionHelpers.setStaticField(SDKInitializer.class, "agreePrivacy", false);
        // Clearing "initialized" as well makes isInitialized report only what this test's splash
        // did.
        ReflectionHelpers.setStaticField(SDKInitializer.class, "initialized", false);
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        // The dialog is posted, so the looper must run before tests look for it.
        Steps.idle(100);
    }

    @After
    public void stopTimer() {
        // The timer is a private field read by reflection; it can be null if the splash never
        // created it.
        Timer timer = ReflectionHelpers.getField(splash, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Both links open their page; agreeing stores the consent for this version and starts the SDKs. */
    @Test
    public void linksOpenPagesAndAgreeInitsSdks() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise position order, so sorting by start makes links[0] the first
        // link in the text.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        // The exact link texts are pinned, so a change to the string resource shows up here.
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Steps.next is read after each click, which pairs each started intent with the link that
        // caused it.
        links[0].onClick(message);
        Intent agreement = Steps.next();
        links[1].onClick(message);
        Intent privacy = Steps.next();
        assertEquals(FirstDegWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_agreement), agreement.getStringExtra("url"));
        assertEquals(app.getString(R.string.url_privacy), privacy.getStringExtra("url"));

        // Despite its id, this is the agree button.
        dialog.findViewById(R.id.cancel).performClick(); // the left button: agree
        Steps.idle(100);
        assertFalse(dialog.isShowing());
        // 1 is the stored consent; disagreeing leaves it at 0.
        assertEquals(1, ShareUtil.getInt(app, "showPrivacy", 0));
        assertTrue(SDKInitializer.isInitialized());
        // The push preferences file records that the push service was initialized.
        assertTrue(app.getSharedPreferences("jpush_standin", 0).getBoolean("inited", false));
        assertFalse(splash.isFinishing());
    }

    /** Disagreeing withdraws the push consent and leaves the app, with no SDK started. */
    @Test
    public void disagreeExits() {
        // Despite its id, this is the disagree button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the right button
        Steps.idle(100);
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, ShareUtil.getInt(app, "showPrivacy", 0));
        assertFalse(SDKInitializer.isInitialized());
        // The default is true, so only a stored false passes: the push consent was actually
        // withdrawn.
        assertFalse(app.getSharedPreferences("jpush_standin", 0).getBoolean("auth", true));
    }
}
