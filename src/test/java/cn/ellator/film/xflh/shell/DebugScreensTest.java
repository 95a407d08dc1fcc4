/*
 * Robolectric tests for two screens: the environment picker in SelectActivity and the frame
 * animation in TemplateActivity. Picking an environment overwrites HttpRequest's public static,
 * non-final fields, so keepUrls records them before each test and restoreUrls writes them back
 * afterwards. That way each test starts from the built-in values, whatever an earlier test chose.
 * After each dialog click, the main looper is idled so posted work runs, and Steps.next is read to
 * see which activity was started.
 */
package cn.ellator.film.xflh.shell;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.SelectActivity;
import cn.ellator.film.xflh.activity.TemplateActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screens. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Each test gets a new instance, so this is the application of the current test's environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each reassignable HttpRequest field to its value before the test; keepUrls fills it and
     * restoreUrls reads it.
     */
    private final Map<Field, Object> urls = new HashMap<>();

    @Before
    public void keepUrls() throws Exception {
        // getFields returns only public fields; final ones are skipped because Field.set on a
        // static final field throws.
        for (Field f : HttpRequest.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                // A null receiver is how a static field is read by reflection.
                urls.put(f, f.get(null));
            }
        }
    }

    @After
    public void restoreUrls() throws Exception {
        for (Map.Entry<Field, Object> e : urls.entrySet()) {
            // This runs after a failing test too, so one test's pick cannot leak into the next.
            e.getKey().set(null, e.getValue());
        }
    }

    /** The picker lists the 6 environments; the chosen one's URLs and keys go to HttpRequest, then the tabs open. */
    @Test
    public void environmentPicker() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, new Intent(app, SelectActivity.class)).setup().get();
        // Setting up the picker raises a toast before the dialog appears; this pins its exact
        // text.
        assertEquals("bugly isDev:false", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, dialog.getListView().getCount());
        // Index 3 is the fourth entry; the choice takes effect only when the positive button is
        // pressed.
        shadowOf(dialog).clickOnItem(3);
        // This is the suffix expected on SIGN_IN, built from the two device ids that DeviceUtil
        // derives for this application.
        String sign = "&appOnlyFlag=" + DeviceUtil.getDeviceInfoId(app) + "&appOnlyEncrypt=" + DeviceUtil.getDeviceInfoIdAes(app);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of MainActivity and the finish are posted, so they only happen once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://app.filmhub.example/v4.0/index.php?", HttpRequest.HOME_URL);
        // SKIN and SIGN_IN are rebuilt from the chosen base; for example, SIGN_IN is HOME_URL +
        // "r=signin/index" + sign.
        assertEquals(HttpRequest.HOME_URL + "r=default/getskin", HttpRequest.SKIN);
        assertEquals(HttpRequest.HOME_URL + "r=signin/index" + sign, HttpRequest.SIGN_IN);
        assertEquals("http://interface.filmhub.example:8023/Interface/MobileInterface.ashx", HttpRequest.HTTP_DATA_ADDRESS);
        assertEquals(app.getString(R.string.r_key), HttpRequest.KEY);
        assertEquals(app.getString(R.string.r_user_key), HttpRequest.USER_KEY);
        // The first start recorded after the pick must be the tabs screen.
        assertEquals(MainActivity.class.getName(), Steps.next().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    /** The fifth environment, a test one, signs with the test key that its test app keys go with. */
    @Test
    public void testEnvironmentSignsWithTheTestKey() {
        Robolectric.buildActivity(SelectActivity.class, new Intent(app, SelectActivity.class)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 4 is the fifth entry, which loads the t_ strings instead of the r_ strings used by
        // the fourth.
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.t_app_key), HttpRequest.APP_KEY_VALUE);
        assertEquals(app.getString(R.string.t_key), HttpRequest.KEY);
    }

    /** Cancel keeps the built-in environment and opens the tabs all the same. */
    @Test
    public void cancelKeepsDefaults() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, new Intent(app, SelectActivity.class)).setup().get();
        // This is read after setup but before any choice, so it holds the built-in base.
        String home = HttpRequest.HOME_URL;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, HttpRequest.HOME_URL);
        assertEquals(MainActivity.class.getName(), Steps.next().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    /** The template screen plays its two-frame animation. */
    @Test
    public void frameAnimation() {
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class, new Intent(app, TemplateActivity.class)).setup().get();
        // The loading view's background is the frame animation itself, which is why the cast is
        // needed.
        AnimationDrawable frames = (AnimationDrawable) template.findViewById(R.id.iv_loading).getBackground();
        assertEquals(2, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        assertEquals(frames.getFrame(0), frames.getCurrent());
        // For frame 1 to be current after 200 ms, frame 0 must last at most 200 ms and the
        // animation must not have moved beyond frame 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(frames.getFrame(1), frames.getCurrent());
        // Without this, two identical frames would make the frame-change check above pass
        // trivially.
        assertNotSame(frames.getFrame(0), frames.getFrame(1));
    }
}
