// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush/JCore are served by no registry; there is
// no push server here). It keeps the push service's state in its preferences file "jpush_standin":
// "inited" (set by init only after JCollectionAuth consent, key "auth"), "resumed"/"paused" (the activity
// class last resumed or paused) with "resumeCount"/"pauseCount" for the page statistics, and "tags".
// setTags answers its callback on the main thread with code 0 and the tags kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    /**
     * Starts the push service, unless the user has not consented to collection.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("auth", false)) {
            Log.i(TAG, "init skipped: no collection consent");
            return;
        }
        prefs.edit().putBoolean("inited", true).apply();
        Log.i(TAG, "init");
    }

    /**
     * Page statistics of a started service: the activity that came to the front.
     */
    public static void onResume(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("inited", false)) {
            prefs.edit().putString("resumed", context.getClass().getName())
                    .putInt("resumeCount", prefs.getInt("resumeCount", 0) + 1).apply();
        }
    }

    /**
     * Page statistics of a started service: the activity that left the front.
     */
    public static void onPause(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("inited", false)) {
            prefs.edit().putString("paused", context.getClass().getName())
                    .putInt("pauseCount", prefs.getInt("pauseCount", 0) + 1).apply();
        }
    }

    /**
     * Replaces this device's tags (empty and null tags are dropped) and answers the callback on the
     * main thread with code 0 and the tags kept.
     */
    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> kept = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && tag.length() > 0) {
                    kept.add(tag);
                }
            }
        }
        prefs(context).edit().putStringSet("tags", new HashSet<>(kept)).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, Collections.unmodifiableSet(kept));
                }
            });
        }
    }
}
