/*
 * Follows a QR scan from the page's scanQRCode bridge call to ScanActivity, which starts for
 * result with request code 101. After the camera permission, it opens the camera from the preview
 * surface's callback and decodes the camera preview frames. The decoded text then goes back to the
 * page as a javascript appCallback. The second test forces a pre-runtime-permission SDK level with
 * no camera registered: the first failed open finishes and stores captureCode 1, and the second
 * shows the camera-permission dialog. frame() builds NV21 frames that the decoder reads as seen
 * through a back camera turned 90 degrees.
 */
package cn.ellator.film.xflh.maps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.ScanActivity;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's scanQRCode -> ScanActivity -> camera preview frames decoded -> the text back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The text encoded in the QR code; it is expected back both in the result extra and in the
     * page's callback.
     */
    private static final String TEXT = "TICKET-20240518-0042";

    @Before
    public void setUp() {
        // Clears the location and camera singletons, so CameraManager.get() opens this test's
        // camera.
        Kit.reset();
        // the device's media player plays the beep (a raw resource) for 200 ms
        DataSource.setFileDescriptorTransform((fd, offset) -> "beep@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void aQrCodeInThePreviewGoesBackToThePage() throws Exception {
        // Nothing listens on this address; only the page's bridge and its loaded URLs are used.
        Activity page = Kit.page("http://127.0.0.1:9/v4.0/index.php?r=order/list");
        // The page asks for a scan under key "scan1", which launches ScanActivity for a result.
        Kit.js(page, "scanQRCode", "{\"key\":\"scan1\"}");
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);

        // the camera permission first: the cover stays until it is granted
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked.intent).setup().get();
        // Before the permission is granted, the rl_capture cover is visible and CAMERA has been
        // requested.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_capture).getVisibility());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted before the result is delivered, so a later check by the
        // activity sees it; 10003 is the request code that the activity handles.
        shadowOf(Kit.app()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(10003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, scan.findViewById(R.id.rl_capture).getVisibility());

        // the preview surface comes up: the camera opens and previews; a frame without a code, then one with it
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        assertTrue(preview.isShown());
        // The preview surface's callbacks are invoked by hand; this is what makes the camera open
        // and start previewing.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera that CameraManager's singleton opened, read from its private field.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames must match the preview size, because the preview callback reads them at that
        // size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame first: it holds no code, so the activity keeps scanning.
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        byte[] withCode = frame(new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 150, 150), size);
        // Each pass of Kit.await feeds the code frame again, until the activity finishes or 10 s
        // pass.
        Kit.await(() -> {
            shadowOf(camera).invokePreviewCallback(withCode);
            return scan.isFinishing();
        });
        assertEquals(TEXT, shadowOf(scan).getResultIntent().getStringExtra("code"));
        // The decode plays the beep (the player is started) and vibrates for 200 ms.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(scan, "mediaPlayer")).getState());
        assertEquals(200L, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Hands the scan result back to the page as onActivityResult would.
        shadowOf(page).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The expected URL holds the answer JSON as an escaped string literal, with code "0", msg
        // "success" and data.qrcode set to the scanned text.
        assertEquals("javascript:webBridge.appCallback(\"scan1\",\"{\\\"code\\\":\\\"0\\\",\\\"msg\\\":\\\"success\\\",\\\"data\\\":{\\\"qrcode\\\":\\\"" + TEXT + "\\\"}}\")",
                Kit.web(page).getLastLoadedUrl());
    }

    @Test
    public void aCameraThatFailsToOpenClosesOnceThenShowsItsDialog() throws Exception {
        shadowOf(Kit.app()).grantPermissions(Manifest.permission.CAMERA);
        // Saved so that the finally block can restore it; SDK_INT is a static that stays set for
        // later tests.
        int sdk = Build.VERSION.SDK_INT;
        // the camera-error answer is for devices before runtime permissions; this one has no camera
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // The first failure finishes the activity and stores captureCode 1.
            ScanActivity first = openWithoutCamera();
            assertTrue(first.isFinishing());
            assertEquals(1, ShareUtil.getInt(Kit.app(), "captureCode", 0));

            // With captureCode already 1, the second failure keeps the activity open and shows the
            // dialog instead.
            ScanActivity second = openWithoutCamera();
            assertFalse(second.isFinishing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(second.getString(R.string.dialog_camera_permissions),
                    ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
            // OK opens the app-details settings screen for this package, as a package: URI.
            dialog.findViewById(R.id.ok).performClick();
            Intent settings = shadowOf(second).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + second.getPackageName(),
                    settings.getAction() + " " + settings.getDataString());
            // Cancel finishes the activity.
            dialog.findViewById(R.id.cancel).performClick();
            assertTrue(second.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Opens ScanActivity with an empty intent and fires the surface callbacks. It waits until the
     * activity finishes, or until a showing dialog that has a message view appears.
     */
    private static ScanActivity openWithoutCamera() throws InterruptedException {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Kit.await(() -> scan.isFinishing() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return scan;
    }

    /**
     * An NV21 preview frame as the back camera (mounted 90 degrees turned) delivers it: the code, upright
     * on the screen, in the middle of a white picture; no code gives a white frame.
     */
    private static byte[] frame(BitMatrix code, Camera.Size size) {
        // NV21 is a w*h luma plane followed by w*h/2 bytes of interleaved chroma, so 640x480 gives
        // 460800 bytes. Filling with 128 leaves the chroma neutral; only luma is written below, 0
        // for black and 255 for white.
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // sensor (x, y) shows at screen column h-1-y, row x
                int cx = code == null ? -1 : h - 1 - y - (h - code.getWidth()) / 2;
                int cy = code == null ? -1 : x - (w - code.getHeight()) / 2;
                // Anything outside the code's bounds, and every pixel when code is null, stays
                // white.
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }
}
