/*
 * Robolectric tests of MovieWelcomeActivity after consent is given. laterRunWithStorage stores the
 * consent and the later-run flag and grants storage. Each test then starts a portal server, either
 * TestPortal's default or one from portal() with its own version list, and launches the splash.
 * The splash saves the ad list under "AdsUrls", checks versions and may show an update dialog that
 * downloads the package with a progress bar and hands it to the installer; otherwise, after 3 s,
 * it starts ShowAdsActivity and finishes. This work runs off the main thread and is awaited with
 * Steps.until; stop cancels the splash's timer and the server.
 */
package cn.ellator.film.xflh.shell;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MovieWelcomeActivity;
import cn.ellator.film.xflh.activity.ShowAdsActivity;
import cn.ellator.film.xflh.bean.data.AdsImages;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash after the consent: ad sync, update check and download, the 3 s hand-over. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test, since the tests need different version lists.
     */
    private PortalServer server;
    private MovieWelcomeActivity splash;

    @Before
    public void laterRunWithStorage() {
        // A stored consent skips the privacy dialog, and firstIn 1 marks a later run.
        ShareUtil.putInt(app, "showPrivacy", 1);
        ShareUtil.putInt(app, "firstIn", 1);
        // With both granted, the splash goes straight to its sync instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // The splash's private timer is read by reflection and cancelled so it cannot fire after
        // the test.
        Timer timer = ReflectionHelpers.getField(splash, "timer");
        if (timer != null) {
            timer.cancel();
        }
        server.stop();
    }

    /** The stand-in's two running ads are stored; its version 2 is offered, downloaded and handed to the installer. */
    @Test
    public void syncsAdsAndInstallsTheNewVersion() throws Exception {
        server = TestPortal.start();
        // Resetting the cached static makes getScreenType measure this test's screen again.
        ReflectionHelpers.setStaticField(MobileUtil.class, "ScreenType", MobileUtil.ScreenType_NOTSUPPORT); // measured afresh
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        // The ad list is saved asynchronously, so the test waits until it is no longer empty.
        assertTrue(Steps.until(() -> !ShareUtil.getString(app, "AdsUrls", "").isEmpty()));
        // The anonymous TypeToken subclass keeps the generic type List<AdsImages>, so Gson builds
        // AdsImages elements.
        List<AdsImages> ads = new Gson().fromJson(ShareUtil.getString(app, "AdsUrls", ""), new TypeToken<List<AdsImages>>() {
        }.getType());
        assertEquals(2, ads.size());
        // The stored image address has "?sizeType=" plus the measured screen type appended to it.
        assertEquals(server.baseUrl() + "/img/splash_1.png?sizeType=" + MobileUtil.getScreenType(splash), ads.get(0).getImage());
        assertEquals(MobileUtil.ScreenType_HVGA, MobileUtil.getScreenType(splash)); // 320 x 470 px, nearest 320 x 480
        assertEquals(server.baseUrl() + "/v4.0/index.php?r=act/detail&actId=act02", ads.get(1).getUrl());

        assertTrue(Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message names the offered version.
        assertTrue(shadowOf(update).getMessage().toString().contains("1.1.0"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle(50);
        // Pressing the positive button starts the download and shows this toast once the looper
        // has run.
        assertEquals(app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

        List<Intent> started = new ArrayList<>();
        // Each poll drains every start recorded so far, because the 3 s hand-over and the finished
        // download come in no fixed order.
        assertTrue(Steps.until(() -> {
            for (Intent i; (i = Steps.next()) != null; ) {
                started.add(i);
            }
            return started.size() == 2;
        }));
        // false sorts before true, so the intent with an explicit component (the ad screen) comes
        // first and the installer intent, which has none, comes last.
        started.sort(Comparator.comparing(i -> i.getComponent() == null)); // the ad screen, then the installer
        assertEquals(ShowAdsActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent install = started.get(1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through the app's FileProvider authority.
        assertEquals("cn.ellator.film.xflh.fileProvider", install.getData().getAuthority());
        // The download is saved in the cache directory under the version name.
        assertTrue(new File(app.getCacheDir(), "1.1.0.apk").length() > 100_000);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pgb_down_progress)).getProgress());
        // The splash still leaves once both intents have gone out.
        assertTrue(Steps.until(splash::isFinishing));
    }

    /** No newer version: no dialog, and after 3 s the splash hands over to the ad screen. Three quick taps
     *  flip the debug switch, two do not. */
    @Test
    public void withoutUpdateLeavesToTheAdsAfterThreeSeconds() throws Exception {
        // A newVerCode of 1 is not newer than the running app, so no update dialog is shown.
        server = portal("[{\"newVerCode\":1,\"verName\":\"1.0.0\",\"sofewareUrl\":\"files/a.apk\",\"forceUpdate\":false,\"desc\":\"\"}]");
        // Wall-clock time is taken here because the 3 s hand-over is checked in real milliseconds.
        long start = System.currentTimeMillis();
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        View logo = splash.findViewById(R.id.btn_welcome);
        logo.performClick();
        logo.performClick();
        // Two taps are not enough; the third one sets the switch.
        assertFalse(ShareUtil.getBoolean(app, "IsDevelopmentDevice", false));
        logo.performClick();
        assertTrue(ShareUtil.getBoolean(app, "IsDevelopmentDevice", false));

        assertTrue(Steps.until(splash::isFinishing));
        // The splash left no sooner than 3 s after the start.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ShowAdsActivity.class.getName(), Steps.next().getComponent().getClassName());
        // The hand-over moves firstIn from 1 to 2.
        assertEquals(2, ShareUtil.getInt(app, "firstIn", 0));
    }

    /** A forced update whose address is no URL: its only button tells so, and the splash waits; on the next
     *  launch back on the dialog leaves the app. */
    @Test
    public void forcedUpdateWithBadAddress() throws Exception {
        // A forced update whose address is not a URL.
        server = portal("[{\"newVerCode\":3,\"verName\":\"3.0\",\"sofewareUrl\":\"no-url\",\"forceUpdate\":true,\"desc\":\"x\"}]");
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        assertTrue(Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the negative button, so the only way on is to accept.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle(100);
        // The toast includes the bad address itself.
        assertEquals("下载地址no-url有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, splash.findViewById(R.id.ll_welcome_down_progressbar).getVisibility());
        // This runs past the 3 s hand-over; the splash keeps waiting on the dialog.
        Steps.idle(3200);
        assertFalse(splash.isFinishing());

        // After the reset, the next lookup can only find the new launch's dialog.
        ShadowAlertDialog.reset();
        MovieWelcomeActivity next = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        assertTrue(Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Back on the forced dialog finishes the splash and kills the process.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A forced update whose download fails: the network error, and its dialog again to retry or leave. */
    @Test
    public void forcedUpdateDownloadFailsOffersTheDialogAgain() throws Exception {
        // A forced update whose download fails.
        server = portal("[{\"newVerCode\":3,\"verName\":\"3.0\",\"sofewareUrl\":\"http://127.0.0.1:1/a.apk\",\"forceUpdate\":true,\"desc\":\"x\"}]");
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        assertTrue(Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure arrives from the download's thread, so the test waits for the toast.
        assertTrue(Steps.until(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
        // The dialog stays up, so the user can retry or leave.
        assertTrue(update.isShowing());
        assertEquals(View.GONE, splash.findViewById(R.id.ll_welcome_down_progressbar).getVisibility());
    }

    /** Without the storage permission the splash asks for it; granted, it syncs the ads. */
    @Test
    public void asksForStorageAndSyncsOnceGranted() {
        server = TestPortal.start();
        // Denying storage makes the splash request these permissions before it syncs.
        shadowOf(app).denyPermissions(PermissionUtil.PERMISSION_STORAGE);
        splash = Robolectric.buildActivity(MovieWelcomeActivity.class, new Intent(app, MovieWelcomeActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PermissionUtil.PERMISSION_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // new int[2] holds zeros, and 0 is PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        assertTrue(Steps.until(() -> !ShareUtil.getString(app, "AdsUrls", "").isEmpty()));
    }

    /** The portal stand-in over its own data with the given versions. */
    private PortalServer portal(String versions) throws Exception {
        // Starts from the server's default data, so only the version list differs from
        // TestPortal.start.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PortalServer.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("versions", JsonParser.parseString(versions));
        // The server reads its data from a file path, so the edited data is written to a temp
        // file.
        Path file = Files.createTempFile("portal", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port; baseUrl reports the one it chose.
        PortalServer s = PortalServer.start(0, file.toString());
        // This points the app at the new server in place of the default.
        TestPortal.point(s.baseUrl());
        return s;
    }
}
