/*
 * Checks that MainActivity turns a downloaded tab skin into its four tab icons, running the real
 * activity under Robolectric against a PortalServer. Two stored ints are seeded before each test,
 * each test builds MainActivity and lets looper and worker threads run through Steps, and the
 * server is stopped afterwards. The skin case compares every saved image byte for byte with what
 * the server serves and checks both states of each icon. The failing case checks that the icon set
 * up at build time is kept.
 */
package cn.ellator.film.xflh.shell;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import portal.PortalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tab skin. */
@RunWith(RobolectricTestRunner.class)
public class TabSkinTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A field initializer, so each test gets its own server, because JUnit makes a new instance
     * per test method; stop() ends it.
     */
    private final PortalServer server = TestPortal.start();

    /**
     * Runs before the activity is built in each test, so both values are already stored when
     * MainActivity is set up.
     */
    @Before
    public void laterRun() throws Exception {
        ShareUtil.putInt(app, "firstIn", 1);
        ShareUtil.putInt(app, "oldVerCode", 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The skin's 8 images are saved as tabImg<i>_normal/_press.jpg and become the four tab icons. */
    @Test
    public void skin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits for tab 3's icon to be 60 wide, against 32 for the built-in ones, so the download
        // and decoding have finished before the files and icons are checked; gives up after about
        // 10 s.
        assertTrue(Steps.until(() -> icon(main, 3).getDrawable().getIntrinsicWidth() == 60));
        for (int i = 0; i < 4; i++) {
            for (String state : new String[]{"normal", "press"}) {
                File saved = new File(FileUtil.getAppImgCachePath(), "tabImg" + i + "_" + state + ".jpg");
                try (InputStream served = new URL(server.baseUrl() + "/img/tab_" + i + "_" + state + ".png").openStream()) {
                    assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
                }
            }
            // Setting the selected state and then clearing it picks the press and normal drawables
            // in turn; assertNotSame shows they are two different drawables, and both bitmaps are
            // 60 pixels wide.
            StateListDrawable icon = (StateListDrawable) icon(main, i).getDrawable();
            icon.setState(new int[]{android.R.attr.state_selected});
            Drawable press = icon.getCurrent();
            icon.setState(new int[0]);
            assertNotSame(press, icon.getCurrent());
            assertEquals(60, ((BitmapDrawable) press).getBitmap().getWidth());
            assertEquals(60, ((BitmapDrawable) icon.getCurrent()).getBitmap().getWidth());
        }
    }

    /** No skin (the address fails): the built-in selectors stay. */
    @Test
    public void noSkin() {
        // Set before the activity is built, so the skin request goes to a path the server has no
        // image for.
        HttpRequest.SKIN = server.baseUrl() + "/img/missing.png";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Drawable builtIn = icon(main, 0).getDrawable();
        // Gives any download 1.5 s of looper and real time; assertSame then shows the drawable
        // from setup was never replaced.
        Steps.idle(1500);
        assertSame(builtIn, icon(main, 0).getDrawable());
        assertEquals(32, builtIn.getIntrinsicWidth()); // tab_home_normal
    }

    private static ImageView icon(MainActivity main, int tab) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.imageview);
    }
}
