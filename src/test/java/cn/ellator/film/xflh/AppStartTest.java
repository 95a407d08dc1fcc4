package cn.ellator.film.xflh;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.ellator.film.xflh.utils.ShareUtil;

import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Tinker application runs XfkApplicationLike.onCreate; the SDKs wait for the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void sdkInitWaitsForConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XfkApplication);
        assertSame(app, XfkApplicationLike.getContext());

        // Clears the SDK's static flag so the checks below reflect only these onCreate calls.
        ReflectionHelpers.setStaticField(SDKInitializer.class, "initialized", false);
        createLike(app);
        assertFalse(SDKInitializer.isInitialized());
        assertFalse(push(app).getBoolean("inited", false));

        ShareUtil.putInt(app, "showPrivacy", 1);
        createLike(app);
        assertTrue(SDKInitializer.isInitialized());
        assertTrue(push(app).getBoolean("inited", false));
    }

    private static void createLike(Application app) throws InterruptedException {
        new XfkApplicationLike(app, 0, false, 0L, 0L, new Intent()).onCreate();
        // the push setup runs on XfkApplicationLike.MyThread
        for (int i = 0; i < 50 && threadRunning(); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean threadRunning() {
        // Looks for any live thread of type MyThread, whatever its name.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof XfkApplicationLike.MyThread) {
                return true;
            }
        }
        return false;
    }

    private static android.content.SharedPreferences push(Context context) {
        return context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }
}
