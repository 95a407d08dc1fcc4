/*
 * Moves pictures between the app and the page. The tests call appBridge methods on an opened
 * container and play the camera, gallery, picker and cropper. Each does this by writing real JPEG
 * files where the started intents point and handing results back with receiveResult. The tests
 * then decode the base64 the app loads into the page through transmitBase64 and check its size and
 * centre colour. The last test sends base64 pictures to saveImageToPhotos and checks the stored
 * file, the media scan broadcast and the appCallback answers.
 */
package cn.ellator.film.xflh.pay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.SeventhDegWebViewActivity;
import cn.ellator.film.xflh.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import portal.PortalServer;

import static cn.ellator.film.xflh.pay.PayPage.bridge;
import static cn.ellator.film.xflh.pay.PayPage.calls;
import static cn.ellator.film.xflh.pay.PayPage.decode;
import static cn.ellator.film.xflh.pay.PayPage.idle;
import static cn.ellator.film.xflh.pay.PayPage.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures from the camera, the gallery and the picker reach the page as base64; a page picture is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class PicturesTest {

    private final PortalServer server = TestPortal.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private String url;

    @Before
    public void grant() {
        url = server.baseUrl() + "/v4.0/index.php?r=usermenu/mymenu";
        // Granted before each test so the app's camera and storage permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void headPictureFromCameraAndGalleryIsCroppedAndReachesPage() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();

        // index 0 opens the camera and index 1 the gallery, as the two started intents below show.
        bridge(page).replaceHead("{\"data\":{\"index\":\"0\"}}");
        idle();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chose where the camera should write; the test puts a 400 by 200 red picture
        // there, then reports success with no data.
        picture(fileOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 400, 200, Color.RED);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        // The app then asks for a crop of that picture, which crop plays and answers.
        crop(page);

        bridge(page).replaceHead("{\"data\":{\"index\":\"1\"}}");
        idle();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = picture(new File(app.getCacheDir(), "gallery/blue.jpg"), 200, 500, Color.BLUE);
        // The gallery answers with the picked file's URI as the result data.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(page);

        List<JSONArray> sent = calls(page, "transmitBase64");
        assertEquals(2, sent.size());
        // Both arrive 300 by 300: the cropper cut the middle square and scaled it to the crop
        // intent's outputX and outputY.
        assertPicture(decode(sent.get(0).getString(0)), 300, 300, Color.RED);
        assertPicture(decode(sent.get(1).getString(0)), 300, 300, Color.BLUE);
        assertEquals(-1, sent.get(1).getInt(1));
    }

    @Test
    public void multiplePicUploadsSendsEachPickedPictureAndAnUncutPhoto() throws Exception {
        SeventhDegWebViewActivity page = PayPage.open(SeventhDegWebViewActivity.class, url).get();

        // Crop is off, so picked pictures reach the page without a cropper step.
        bridge(page).multiplePicUploads("{\"data\":{\"index\":\"0\",\"enableCrop\":false,\"selectMode\":1,"
                + "\"maxSelectNum\":0,\"isShowCamera\":true}}");
        idle();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File big = picture(new File(app.getCacheDir(), "gallery/big.jpg"), 2400, 1200, Color.RED);
        File small = picture(new File(app.getCacheDir(), "gallery/small.jpg"), 300, 500, Color.BLUE);
        // Several picks come back as ClipData items, one URI each, rather than as the intent's
        // data.
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(big));
        clip.addItem(new ClipData.Item(Uri.fromFile(small)));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, chosen);
        idle();

        bridge(page).multiplePicUploads("{\"data\":{\"index\":\"1\",\"enableCrop\":false}}");
        idle();
        Intent camera = shadowOf(page).getNextStartedActivity();
        picture(fileOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480, Color.GREEN);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // index 1 opened the camera, and with crop off no cropper follows the photo.
        assertNull(shadowOf(page).getNextStartedActivity());

        List<JSONArray> sent = calls(page, "transmitBase64");
        assertEquals(3, sent.size());
        // The 2400 by 1200 picture arrives halved to 1200 by 600 while the 300 by 500 one is
        // unchanged, in the clip's item order.
        assertPicture(decode(sent.get(0).getString(0)), 1200, 600, Color.RED);
        assertPicture(decode(sent.get(1).getString(0)), 300, 500, Color.BLUE);
        assertEquals(0, sent.get(1).getInt(1));
        assertPicture(decode(sent.get(2).getString(0)), 640, 480, Color.GREEN);
        assertEquals(-1, sent.get(2).getInt(1));
    }

    @Test
    public void cancelledCameraAndPickerSendNothing() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();

        bridge(page).replaceHead("{\"data\":{\"index\":\"0\"}}");
        idle();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        bridge(page).multiplePicUploads("{\"data\":{\"index\":\"0\"}}");
        idle();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();

        // Nothing queued means neither cancel led to a cropper or another screen.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, calls(page, "transmitBase64").size());
    }

    @Test
    public void saveImageToPhotosStoresThePictureOrSaysItFailed() throws Exception {
        FirstDegWebViewActivity page = PayPage.open(FirstDegWebViewActivity.class, url).get();
        Bitmap poster = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        poster.eraseColor(Color.YELLOW);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG's base64 without line breaks, behind a data:image/jpeg;base64, prefix, is the
        // form base64String carries.
        String base64 = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);

        bridge(page).saveImageToPhotos(new JSONObject().put("key", "key3")
                .put("data", new JSONObject().put("base64String", base64)).toString());
        bridge(page).saveImageToPhotos("{\"key\":\"key4\",\"data\":{\"base64String\":\"data:image/png;base64,\"}}");
        idle();

        List<JSONArray> answers = calls(page, "appCallback");
        assertEquals("key3", answers.get(0).getString(0));
        assertEquals("0", new JSONObject(answers.get(0).getString(1)).getString("code"));
        // The most recent broadcast is the media scanner request for the saved file, and its data
        // path names that file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        // Saved pictures go straight into FileUtil's image cache directory.
        assertTrue(saved.getParent().equals(FileUtil.getImgCachePath()));
        assertPicture(BitmapFactory.decodeFile(saved.getPath()), 120, 80, Color.YELLOW);

        assertEquals("key4", answers.get(1).getString(0));
        JSONObject failed = new JSONObject(answers.get(1).getString(1));
        assertEquals("-1", failed.getString("code"));
        assertEquals("file storage failed", failed.getString("msg"));
    }

    /** Plays the system cropper: cuts the middle square of the picture it is given to outputX x outputY. */
    private void crop(Activity page) throws Exception {
        idle();
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap source = BitmapFactory.decodeFile(fileOf(crop.getData()).getPath());
        // For the 400 by 200 camera picture, side is 200 and the square starts at x 100, y 0; for
        // the 200 by 500 gallery picture it starts at x 0, y 150.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // A missing outputX or outputY reads as 0, which Bitmap.createScaledBitmap rejects, so
        // such a crop intent fails the test here.
        Bitmap cut = Bitmap.createScaledBitmap(square, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
        try (FileOutputStream out = new FileOutputStream(fileOf(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            cut.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data, so the cut reaches the app only through the file at the
        // output URI.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** The file behind a file: uri or a uri of the app's FileProvider (res/xml/file_paths.xml). */
    private File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        List<String> parts = uri.getPathSegments();
        File root = "files".equals(parts.get(0)) ? app.getFilesDir()
                : "cache".equals(parts.get(0)) ? app.getCacheDir() : Environment.getExternalStorageDirectory();
        return new File(root, uri.getPath().substring(parts.get(0).length() + 2));
    }

    private static void assertPicture(Bitmap bitmap, int width, int height, int color) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        int pixel = bitmap.getPixel(width / 2, height / 2);
        // Sizes must match exactly, but the centre pixel may differ by under 40 per channel since
        // JPEG shifts colours; the pixel in hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40);
    }
}
