/*
 * Helpers shared by the pay and picture tests. open starts a page container and runs the looper,
 * and page reaches the PageRecorder shadow behind its X5 web view. bridge then gives the appBridge
 * object, through which a test acts as the web page, and calls reads back what the app loaded into
 * the page as javascript: URLs. idle or idleUntil must run between acting and reading so that
 * posted work has happened. The rest make and read picture files and collect on-screen text.
 */
package cn.ellator.film.xflh.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ellator.film.xflh.Interface.WebAppBridgeInterface;
import cn.ellator.film.xflh.R;

import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What a page sees of a page container: its appBridge and the javascript: calls loaded into it. */
final class PayPage {

    private PayPage() {
    }

    /** Starts a page container the way openNewPage does: url, title and topBarStyle extras. */
    static <T extends Activity> ActivityController<T> open(Class<T> container, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), container);
        intent.putExtra("url", url);
        intent.putExtra("title", "loading..._user/pay");
        intent.putExtra("topBarStyle", "0");
        // setup() takes the activity through create, start and resume, and the idle after it runs
        // whatever those steps posted before the caller touches the page.
        ActivityController<T> controller = Robolectric.buildActivity(container, intent).setup();
        idle();
        return controller;
    }

    /** The inner platform WebView's shadow of the container's X5 web view. */
    static PageRecorder page(Activity container) {
        PullToRefreshX5WebView pull = container.findViewById(R.id.pull_refresh_xwalkview);
        // Shadow.extract yields a PageRecorder only because the tests register it with
        // @Config(shadows = PageRecorder.class); without that the assignment fails.
        return Shadow.extract(pull.getRefreshableView().getView());
    }

    static WebAppBridgeInterface bridge(Activity container) {
        return (WebAppBridgeInterface) page(container).getJavascriptInterface("appBridge");
    }

    /** The arguments of each webBridge.<function>(...) call loaded into the page, in order. */
    static List<JSONArray> calls(Activity container, String function) throws JSONException {
        String prefix = "javascript:webBridge." + function + "(";
        List<JSONArray> calls = new ArrayList<>();
        for (String url : page(container).loaded) {
            if (url.startsWith(prefix)) {
                // A URL such as javascript:webBridge.appCallback("key5","{...}") loses the prefix
                // and its last character, the closing parenthesis, and the rest is wrapped in
                // brackets and parsed, giving ["key5","{...}"].
                calls.add(new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]"));
            }
        }
        return calls;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with short real sleeps until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each of up to 100 turns advances the looper clock 100 ms and sleeps 100 ms of real time,
        // so other threads can post back; if the condition never holds the loop just ends and the
        // caller's assertions report it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A real picture file of one colour. */
    static File picture(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours a little, so the tests compare picture colours
            // with a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            // Each TextView's text is followed by '|' and children are visited in order, so a
            // title A above a button B gives "A|B|".
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
