/*
 * Small string and resource helpers: empty checks, setting HTML-formatted text, error toasts with
 * a fallback message, fullwidth-to-halfwidth conversion and bracket filtering. Resource lookups go
 * through the application context, so no Activity is needed.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextUtil {

    /**
     * 判断字符串是否为null或空字符串
     *
     * @param str
     * @return
     */
    public static boolean isStrEmpty(String str) {
        // Only null and "" return true; a string of whitespace is not treated as empty.
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    public static void setTextStr(Context context, int strResourceId, String text
            , TextView textView) {
        if (textView == null) return;
        // Substitutes text into the format resource first, then parses the result as HTML, so the
        // resource may carry markup; a null TextView makes the call a no-op.
        textView.setText(Html.fromHtml(String.format(context.getResources().getString(strResourceId)
                , text)));
    }

    /**
     * 错误信息显示输出
     *
     * @param context
     * @param msg
     */
    public static void showErrorMsg(Context context, String msg) {
        if (!isStrEmpty(msg))
            DialogUtil.showToastMsg(context, msg);
        else
            DialogUtil.showToastMsg(context, context.getResources().getString(R.string.requestfaild));
    }

    /**
     * 全角转半角的方法
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space U+3000 maps to an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Fullwidth forms U+FF01 to U+FF5E shift down by 65248 to ASCII 33 to 126, e.g.
            // fullwidth A at 65313 becomes 65.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 非法字符过滤方法
     */
    public static String StringFilter(String str) throws PatternSyntaxException {


        // Fullwidth brackets and the fullwidth exclamation mark become ASCII first; the regex then
        // removes both corner brackets, and the result is trimmed.
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");

        String illegalToken = "『』";

        String regEx = "[" + illegalToken + "]";

        Pattern p = Pattern.compile(regEx);

        Matcher m = p.matcher(str);

        String newStr = m.replaceAll("").trim();

        return newStr;

    }


    public static String getString(int id) {
        return XfkApplicationLike.getContext().getResources().getString(id);
    }

    /**
     * Resolves the argument resource to text, then formats it into the outer string resource.
     */
    public static CharSequence getString(int resId, int argResId) {
        return getString(resId, getString(argResId));
    }

    public static String getString(int resId, Object... args) {
        return XfkApplicationLike.getContext().getResources().getString(resId, args);
    }

    public static int getDimensionPx(@DimenRes int resId) {
        return XfkApplicationLike.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int colorId) {
        return XfkApplicationLike.getContext().getResources().getColor(colorId);
    }
}
