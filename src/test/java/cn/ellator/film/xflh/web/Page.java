package cn.ellator.film.xflh.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.ellator.film.xflh.R;

import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.X5WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page side of a web screen: the X5 view falls back to a platform WebView, whose shadow records
 * what the app loads and holds the object the app added as "appBridge". A page's call reaches that
 * object on a thread of its own ("JavaBridge"), as in a real WebView.
 */
final class Page {

    private Page() {
    }

    static X5WebView web(View root) {
        return ((PullToRefreshX5WebView) root.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
    }

    static ShadowWebView shadow(X5WebView web) {
        return shadowOf((android.webkit.WebView) web.getView());
    }

    static String last(X5WebView web) {
        return shadow(web).getLastLoadedUrl();
    }

    /**
     * Calls appBridge.method(args) the way the page does, then lets the main thread run what it posted.
     * The tests write the page's JSON with ' for ".
     */
    static void js(X5WebView web, String method, String... json) throws Exception {
        Object[] args = new Object[json.length];
        for (int i = 0; i < json.length; i++) {
            args[i] = json[i].replace('\'', '"');
        }
        Object bridge = shadow(web).getJavascriptInterface("appBridge");
        Method target = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                target = m;
            }
        }
        if (target == null) {
            throw new NoSuchMethodException("appBridge." + method);
        }
        Method call = target;
        call.setAccessible(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (InvocationTargetException e) {
                failure.set(e.getCause());
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "JavaBridge");
        thread.start();
        thread.join(10000);
        idle();
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /** The page sends the app to another address ("shouldOverrideUrlLoading"); true when the app took it. */
    static boolean navigate(X5WebView web, String url) {
        return shadow(web).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) web.getView(), url);
    }

    /** The page fails to load (old-style onReceivedError, as the X5 clients handle it). */
    static void fail(X5WebView web, int code, String url) {
        shadow(web).getWebViewClient().onReceivedError((android.webkit.WebView) web.getView(), code, "failed", url);
        idle();
    }

    /** A finger drags from (x, fromY) to (x, toY) and lifts. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        float dx = Math.signum(toX - fromX);
        float dy = Math.signum(toY - fromY);
        // a finger first creeps (the page sees these moves), then travels
        for (int i = 1; i <= 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + dx * i, fromY + dy * i, 0));
        }
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (i + 2) * 16, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 8, fromY + (toY - fromY) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * 16, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * A finger moves over the page. (The stand-in WebView takes no touch itself, so a drag on the
     * pull view never reaches the page's own touch listener.)
     */
    static void moveOver(X5WebView web) {
        long t = SystemClock.uptimeMillis();
        web.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 120, 0));
    }

    /** The activities started since the last call, the latest last; drops the rest. */
    static Intent started() {
        // Robolectric hands them out latest first
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /** Starts the screen an intent names, as the system would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The last webBridge.appCallback(key, json) the app loaded into the page, as [key, json]. */
    static Object[] callback(X5WebView web) throws org.json.JSONException {
        String url = last(web);
        String prefix = "javascript:webBridge.appCallback(";
        if (url == null || !url.startsWith(prefix)) {
            throw new AssertionError("no appCallback, last loaded: " + url);
        }
        org.json.JSONArray args = new org.json.JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
        return new Object[]{args.getString(0), new org.json.JSONObject(args.getString(1))};
    }

    /** Gives the view a colour background that notes, for each colour set, whether the UI thread set it. */
    static java.util.List<Boolean> paintedOnUi(View view) {
        java.util.List<Boolean> onUi = new java.util.ArrayList<>();
        view.setBackground(new android.graphics.drawable.ColorDrawable() {
            @Override
            public void setColor(int color) {
                onUi.add(Thread.currentThread() == Looper.getMainLooper().getThread());
                super.setColor(color);
            }
        });
        return onUi;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the page was sent a URL starting with prefix (up to 10 s). */
    static String await(X5WebView web, String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String url = last(web);
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(50);
        }
        return last(web);
    }
}
