/*
 * Tests the two customer-service screens, which host a platform WebView (web_view_custom), by
 * calling their WebChromeClient's file chooser as a page's file input would and answering the
 * screens they start with results. Before each test, setup empties the activity stack, reports
 * external storage as mounted, and registers MediaProvider under the MediaStore authority so a
 * camera's file output can be turned into a content address. Input records every answer a screen
 * gives, pick clicks a row of the chooser dialog, and file writes small files to hand back. A null
 * answer means the page was told no.
 */
package cn.ellator.film.xflh.web;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.activity.TestCustomActivity;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.widget.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service pages QiyuCustomActivity and TestCustomActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {

    /**
     * The address QiyuCustomActivity is opened with; the retry check appends "&p=2" to it.
     */
    private static final String SERVICE = "http://127.0.0.1:9/customerservice?u=10001";

    @Before
    public void clear() {
        AppManager.getActivityStack().clear();
        // Storage is mounted at the start of every test; the photo test later removes it to reach
        // the refusal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as the framework asks it here: for an app targeting API < 30 it
     * turns a camera's file:// output into a content:// address ("scan_file").
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The path of the last scan request, kept statically so the test can write the "photo"
         * into that file and compare the answer with it.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The framework passes the file's path as arg, so this records where the camera is
            // told to write.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // The answer is a content address whose id is the path's hash masked to 16 bits, from
            // 0 to 65535, so different paths usually get different addresses.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (arg.hashCode() & 0xffff)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** What a page's file input hands the app: the accepted type, and the callback that collects the answers. */
    private static final class Input implements ValueCallback<Uri[]> {
        /**
         * Each answer, null included, is appended, so answers.get(n) is the reply to the nth
         * request made through this Input.
         */
        final List<Uri[]> answers = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }

        /**
         * The params report MODE_OPEN and exactly the given types, an empty array when none are
         * passed; idling afterwards lets the screen show its dialog or permission request.
         */
        void choose(Activity page, String... types) {
            WebView web = page.findViewById(R.id.web_view_custom);
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, this, new WebChromeClient.FileChooserParams() {
                @Override public int getMode() { return MODE_OPEN; }
                @Override public String[] getAcceptTypes() { return types; }
                @Override public boolean isCaptureEnabled() { return false; }
                @Override public CharSequence getTitle() { return null; }
                @Override public String getFilenameHint() { return null; }
                @Override public Intent createIntent() { return null; }
            });
            Page.idle();
        }
    }

    private static File file(String name) throws Exception {
        // Files go under the app's files directory with three bytes, so a picked Uri points at a
        // real, non-empty file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Picks an item of the chooser dialog showing now. */
    private static void pick(int item) {
        // Only works while the latest dialog is an appcompat AlertDialog whose list rows are
        // already laid out. In these tests row 0 leads to the camera and row 1 to the album.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(item), item, item);
        Page.idle();
    }

    @Test
    public void serviceFileChooserAndRetry() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QiyuCustomActivity.class)
                .putExtra("url", SERVICE).putExtra("title", "在线客服").putExtra("topBarStyle", "0");
        QiyuCustomActivity page = Page.open(QiyuCustomActivity.class, start);
        assertEquals("在线客服", ((android.widget.TextView) page.findViewById(R.id.header_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_view_custom);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(SERVICE, shadow.getLastLoadedUrl());
        // Both screens refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // a denied camera and storage permission tells the page no
        Input denied = new Input();
        denied.choose(page, "image/*");
        // -1 is PERMISSION_DENIED for every requested permission.
        int[] no = new int[PermissionUtil.PERMISSION_CAMERA_STORAGE.length];
        Arrays.fill(no, -1);
        page.onRequestPermissionsResult(10003, PermissionUtil.PERMISSION_CAMERA_STORAGE, no);
        // Denial answers the pending input with null.
        assertNull(denied.answers.get(0));
        // The offered settings screen is taken off the queue so the next read finds the album
        // intent.
        shadowOf(page).getNextStartedActivityForResult(); // the app's settings, offered

        // an image: the camera and storage permission first, then camera or album; the album's pick goes to the page
        Input images = new Input();
        images.choose(page, "image/*");
        assertEquals(Arrays.asList(PermissionUtil.PERMISSION_CAMERA_STORAGE),
                Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions));
        // Permissions are granted both in the shadow application and, as zeros, in the result,
        // after which the chooser dialog shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PERMISSION_CAMERA_STORAGE);
        page.onRequestPermissionsResult(10003, PermissionUtil.PERMISSION_CAMERA_STORAGE, new int[PermissionUtil.PERMISSION_CAMERA_STORAGE.length]);
        Page.idle();
        pick(1);
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File photo = file("seat.png");
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo), images.answers.get(0)[0]);
        // an album item with no file path behind it is answered with nothing
        images.choose(page, "image/*");
        pick(1);
        // A content address with no file path behind it gets a null answer, stored as the second
        // reply to this Input.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(images.answers.get(1));

        // a video comes from the file picker; a cancelled pick answers nothing
        Input videos = new Input();
        videos.choose(page, "video/*");
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // The started intent wraps the actual request in EXTRA_INTENT, and that inner intent
        // carries the video type.
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", inner.getType());
        File clip = file("trailer.mp4");
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(Uri.fromFile(clip), videos.answers.get(0)[0]);
        videos.choose(page, "video/*");
        // A cancelled pick with no data answers null.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(videos.answers.get(1));
        Input other = new Input();
        // An unsupported type is answered null at once, and so is an input with no accepted types
        // at all.
        other.choose(page, "application/pdf");
        assertNull(other.answers.get(0));
        other.choose(page);
        assertNull(other.answers.get(1));

        // a failed load offers a retry, which loads the failing address again
        shadow.getWebViewClient().onReceivedError(web, -2, "failed", SERVICE + "&p=2");
        Page.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.load_fail_layout).getVisibility());
        MessageDialog retry = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.okconnect), ((android.widget.TextView) retry.findViewById(R.id.tv_message)).getText().toString());
        // In this dialog the view with id cancel is the one that retries; it reloads the failed
        // address and hides the failure view.
        retry.findViewById(R.id.cancel).performClick();
        assertEquals(SERVICE + "&p=2", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.load_fail_layout).getVisibility());
    }

    /** TestCustomActivity serves an image input from the camera. */
    @Test
    public void testPageTakesAPhoto() throws Exception {
        // No url extra is given, so the loaded address is the screen's own.
        TestCustomActivity page = Page.open(TestCustomActivity.class, new Intent().putExtra("title", "客服_service/test"));
        WebView web = page.findViewById(R.id.web_view_custom);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://qiyukf.com/client?"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Input images = new Input();
        images.choose(page, "image/*");
        pick(0);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing bytes into the scanned file plays the camera taking the photo; the result
        // carries no data, so the screen answers with its own file's path.
        try (FileOutputStream out = new FileOutputStream(MediaProvider.scanned)) {
            out.write(new byte[]{9, 9});
        }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(MediaProvider.scanned), images.answers.get(0)[0]);
        assertTrue(MediaProvider.scanned.getPath().endsWith(".png"));
        images.choose(page, "image/*");
        pick(1);
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled album pick answers null.
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertNull(images.answers.get(1));
        Input noPath = new Input(); // an album item with no file path behind it
        noPath.choose(page, "image/*");
        pick(1);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(noPath.answers.get(0));

        // This Input already holds two answers, so the video refusal is its third.
        images.choose(page, "video/*");
        assertNull(images.answers.get(2));

        // an older WebView's input: a second image request takes the pending one's place; other types are told no
        List<String> told = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The older single-Uri entry point is reached by reflection on the client's own class.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        for (String input : new String[]{"first", "second", "third"}) {
            open.invoke(chrome, (ValueCallback<Uri>) uri -> told.add(input + " " + uri), "image/*");
        }
        open.invoke(chrome, (ValueCallback<Uri>) uri -> told.add("pdf " + uri), "application/pdf");
        // Each new image request answers the pending one with null, so first and second are told
        // no while third stays waiting; the pdf request is refused at once.
        assertEquals(Arrays.asList("first null", "second null", "pdf null"), told);

        // without storage the page is told no, and the user why
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        images.choose(page, "image/*");
        pick(0);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertNull(images.answers.get(3));
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());

        // back from the camera to a screen made anew (its process had gone): no photo name, no page waiting
        Page.open(TestCustomActivity.class, new Intent()).onActivityResult(1, Activity.RESULT_OK, null);
    }
}
