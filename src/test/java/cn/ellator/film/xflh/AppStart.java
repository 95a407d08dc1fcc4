package cn.ellator.film.xflh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the portal stand-in on loopback, the application and the launcher
 * MainActivity in Robolectric, a first run and a later run; prints the screens and writes PNGs
 * (real pixels with -Drobolectric.graphicsMode=NATIVE, whose native library Robolectric ships for x86_64 Linux).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("portal stand-in at " + server.baseUrl());
        // the user allows storage when the splash asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first pass runs on empty preferences, so it is the one expected to meet the privacy
        // dialog.
        run("first-run");
        // This pass shares the application and its preferences with the first, including the
        // consent given there, so it shows what a returning user gets.
        run("later-run");
    }

    private void run(String name) throws Exception {
        System.out.println("== " + name);
        // setup() takes the activity through create, start, resume and becoming visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Main-looper posts delayed by up to about 3 s run here, together with any activity starts
        // they make.
        idle(3000);
        Activity top = main.get();
        Intent next;
        // Drains every start request: each started activity is built and set up in turn, and
        // anything it starts is picked up on the next pass. top ends as the last one opened, or
        // MainActivity if nothing was started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("opened: " + next.getComponent().getClassName());
            // asSubclass throws ClassCastException if the started component is not an Activity.
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(1000);
        }
        System.out.println("showing: " + top.getClass().getSimpleName());
        System.out.println("text: " + texts(top.getWindow().getDecorView(), new StringBuilder()));
        png(top.getWindow().getDecorView(), "target/app-start-" + name + ".png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update offer is an AlertDialog and is handled below, so any other showing dialog is
        // taken to be the privacy dialog.
        if (dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog)) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            png(dialog.getWindow().getDecorView(), "target/app-start-" + name + "-dialog.png");
            // the privacy dialog: its left button agrees
            dialog.findViewById(R.id.cancel).performClick();
            System.out.println("agreed to the privacy policy");
        }
        idle(4000);
        Dialog offer = ShadowDialog.getLatestDialog();
        // instanceof is false for null, so this also covers the case where no dialog was ever
        // shown.
        if (offer instanceof AlertDialog && offer.isShowing()) {
            System.out.println("update offer: " + texts(offer.getWindow().getDecorView(), new StringBuilder()));
            ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            System.out.println("chose: next time");
            idle(1000);
        }
        // isFinishing shows whether the last opened activity closed itself after the splash.
        System.out.println("after the splash: " + (top.isFinishing() ? top.getClass().getSimpleName() + " finished" : "still open"));
        System.out.println("MainActivity shows: " + texts(main.get().getWindow().getDecorView(), new StringBuilder()));
        png(main.get().getWindow().getDecorView(), "target/app-start-" + name + "-main.png");
        // Prints 0 when firstIn has never been stored.
        System.out.println("prefs firstIn=" + ShareUtil.getInt(main.get(), "firstIn", 0));
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Depth-first and in child order. An INVISIBLE or GONE view skips its whole subtree, and empty
     * texts are left out. Each text is added as "[text] ".
     */
    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void png(View root, String path) throws Exception {
        // A zero width means the view was never laid out; Bitmap.createBitmap rejects a zero size.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file.getAbsolutePath());
    }
}
