package cn.ellator.film.xflh.maps;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.content.DatabaseHelper;
import cn.ellator.film.xflh.location.MapLocationUtils;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.X5WebView;
import com.zxing.camera.CameraManager;
import com.baidu.mapapi.SDKInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the maps, location and scan tests. */
final class Kit {

    private Kit() {
    }

    /** The app's singletons outlive a test in Robolectric's class loader: start each test afresh. */
    static void reset() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        MapLocationUtils.locationApi = null;
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the app runs once the user agreed to the privacy terms (XfkApplicationLike, MovieWelcomeActivity). */
    static void consent() {
        SDKInitializer.setAgreePrivacy(app(), true);
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.initialize(app());
    }

    static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /** A page container as the app opens one for url. */
    static FirstDegWebViewActivity page(String url) {
        return Robolectric.buildActivity(FirstDegWebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** The platform WebView inside the page's X5 view: it records what the app loads and holds "appBridge". */
    static ShadowWebView web(Activity page) {
        return shadowOf((WebView) x5(page).getView());
    }

    static X5WebView x5(Activity page) {
        return ((PullToRefreshX5WebView) page.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
    }

    /** The page calls appBridge.method(json) (on the WebView's own bridge thread, as in a browser). */
    static void js(Activity page, String method, String json) throws Exception {
        Object bridge = web(page).getJavascriptInterface("appBridge");
        Method call = bridge.getClass().getMethod(method, String.class);
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, json);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "JavaBridge");
        thread.start();
        thread.join(10000);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with real sleeps for the app's and SDKs' own threads, until done (up to 10 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's callback object of the given type that an SDK object holds (SDKs without a device or
     * network here never call back on their own; the test calls back as they would).
     */
    static <T> T callback(Object sdk, Class<T> type) {
        return find(sdk, type, 3);
    }

    private static <T> T find(Object o, Class<T> type, int depth) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    if (type.isInstance(v)) {
                        return type.cast(v);
                    }
                    if (depth > 0 && v != null && v.getClass().getName().startsWith("com.amap")) {
                        T found = find(v, type, depth - 1);
                        if (found != null) {
                            return found;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: skip
                }
            }
        }
        return null;
    }
}
