/*
 * Holds stateless helpers for empty-string checks, date formatting and comparison, one-decimal
 * rounding, MD5 hex and reading streams as UTF-8. Each date helper builds its own SimpleDateFormat
 * with the Chinese locale on every call, so no formatter is shared between threads. Parse failures
 * are logged and turned into a fallback value instead of an exception.
 */
package cn.ellator.film.xflh.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、时间、数字格式化工具
 */
public class FormatUtil {

    private static final String TAG = "FormatUtil";

    /**
     * The array is indexed by Calendar.DAY_OF_WEEK minus one; Sunday is 1, so index 0 is Sunday.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 字符串是否为null或""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 按pattern格式化当前时间
     */
    public static String getCurrentTime(String pattern) {
        return formatTime(System.currentTimeMillis(), pattern);
    }

    /**
     * 按pattern格式化毫秒时间
     */
    public static String formatTime(long millis, String pattern) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 日期字符串换格式，如 ("2024-05-01","yyyy-MM-dd","MM-dd") -> "05-01"。
     * 解析失败时原样返回。
     */
    public static String formatTime(String date, String fromPattern, String toPattern) {
        if (isEmpty(date)) {
            return "";
        }
        try {
            // parse needs only a leading match, so extra text after a valid date is accepted and
            // ignored.
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
        } catch (ParseException e) {
            LogUtil.e(TAG, "formatTime " + e);
            return date;
        }
    }

    /**
     * "yyyy-MM-dd" 日期对应的星期，如 "周三"。解析失败时为""。
     */
    public static String formatDateToWeek(String date) {
        if (isEmpty(date)) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // A Wednesday has DAY_OF_WEEK 4, which gives index 3 and so 周三.
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            LogUtil.e(TAG, "formatDateToWeek " + e);
            return "";
        }
    }

    /**
     * 比较两个同格式的时间：time1早于time2为-1，相同为0，晚于为1。
     * 任一无法解析时为0。
     */
    public static int timeCompare(String time1, String time2, String pattern) {
        if (isEmpty(time1) || isEmpty(time2)) {
            return 0;
        }
        try {
            // One formatter parses both values, so both must follow the same pattern; with
            // "HH:mm", "09:30" against "10:00" gives -1.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            Date d1 = format.parse(time1);
            Date d2 = format.parse(time2);
            int result = d1.compareTo(d2);
            return result < 0 ? -1 : (result > 0 ? 1 : 0);
        } catch (ParseException e) {
            LogUtil.e(TAG, "timeCompare " + e);
            return 0;
        }
    }

    /**
     * 保留一位小数（四舍五入），如 2.345 -> "2.3"，25 -> "25.0"
     */
    public static String formatFloat_1(double value) {
        DecimalFormat format = new DecimalFormat("0.0");
        // HALF_UP rounds ties away from zero, so 2.25 gives "2.3", whereas DecimalFormat's default
        // HALF_EVEN would give "2.2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * 字符串的MD5：32位小写十六进制（UTF-8）。需要大写的调用方自行转换。
     */
    public static String formatStringToMD5(String str) {
        if (str == null) {
            // A null input is hashed as the empty string instead of throwing.
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte yields two lowercase hex digits, high nibble first; the 0xf mask drops
                // the sign extension of negative bytes, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; the exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 转大写
     */
    public static String formatStringUpper(String str) {
        // The English locale keeps the case mapping independent of the device language.
        return str == null ? null : str.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 读完输入流（UTF-8）并关闭。流为null（如HTTP非200）时返回null。
     */
    public static String formatInputStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(TAG, "formatInputStreamToString " + e);
            // Read errors also return null, so callers cannot tell them apart from a null stream.
            return null;
        } finally {
            try {
                // The stream is closed on every path, so callers must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "close " + e);
            }
        }
    }
}
