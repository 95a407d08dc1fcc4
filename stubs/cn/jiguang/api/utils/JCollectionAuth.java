// Stand-in for JCore's cn.jiguang.api.utils.JCollectionAuth (JPush/JCore are served by no registry): the
// user's consent to data collection, recorded in the push stand-in's preferences file "jpush_standin",
// where JPushInterface reads it before it starts. Withdrawing consent also stops a started service.
package cn.jiguang.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean auth) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putBoolean("auth", auth);
        if (!auth) {
            editor.putBoolean("inited", false);
        }
        editor.apply();
    }
}
