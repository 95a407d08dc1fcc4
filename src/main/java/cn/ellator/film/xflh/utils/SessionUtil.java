/*
 * Holds the session id in an eagerly created singleton, gated by a saved-status flag, and builds
 * two monitoring text lines. The title line gathers user, version, SIM and network data from
 * ShareUtil, VersionUtil and MobileUtil. The content line records page timings together with the
 * last rate computed by MobileUtil.getNetSpeed.
 */
package cn.ellator.film.xflh.utils;

import cn.ellator.film.xflh.XfkApplicationLike;

public class SessionUtil {

    /**
     * Created at class load, so getInstance never returns null and every caller shares the same id
     * and flag.
     */
    private static SessionUtil session = new SessionUtil();

    private String session_id = null;
    private boolean session_save_status = false; //session 是否存在标志

    public static SessionUtil getInstance() {
        return session;
    }

    /**
     * Returns null whenever the flag is false, even if an id was stored; the flag must be set to
     * true for the id to be visible.
     */
    public String getSession_id() {
        if (!session_save_status) return null; //设置需要登录时传的session_save_status值为true
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public boolean isSession_save_status() {
        return session_save_status;
    }

    public void setSession_save_status(boolean session_save_status) {
        this.session_save_status = session_save_status;
    }

    /**
     * Clears only the flag and keeps the stored id, so setting the flag back to true exposes the
     * old id again.
     */
    public void resetSession() {
        this.session_save_status = false;
    }

    /**
     * 获取标题信息
     *
     * @return
     */
    public static String getMonitorTitle() {
        StringBuilder titleBuilder = new StringBuilder();
        // Each field is appended as "; name:value", with fixed fallbacks such as "null", "-1" and
        // "address is null" when a preference is absent; the line ends with a newline.
        titleBuilder.append("first time:" + FormatUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        titleBuilder.append("; user:" + ShareUtil.getString(XfkApplicationLike.getContext(), ShareUtil.Key.mobile, "null"));
        titleBuilder.append("; userId:" + ShareUtil.getString(XfkApplicationLike.getContext(), ShareUtil.Key.userId, "-1"));
        titleBuilder.append("; Version:V" + VersionUtil.getVersionName(XfkApplicationLike.getContext()));
        titleBuilder.append("; simType:" + MobileUtil.getSimType(XfkApplicationLike.getContext()));
        titleBuilder.append("; simPhoneNum:" + MobileUtil.getNativePhoneNumber(XfkApplicationLike.getContext()));
        titleBuilder.append("; netWork:" + MobileUtil.getNetWorkStandard(XfkApplicationLike.getContext()));
        titleBuilder.append("; address:" + ShareUtil.getString(XfkApplicationLike.getContext(), ShareUtil.Key.locationAddress, "address is null"));
        titleBuilder.append("\n");
        LogUtil.i("标题信息", "title:" + titleBuilder.toString());
        return titleBuilder.toString();
    }

    /**
     * 获取页面监控内容
     *
     * @param activityName 页面名称
     * @param startRequest 第一次起始请求
     * @param durationResponse           第一次请求结束时间
     * @param durationCloseLoad         第一次接受数据或者失败接口
     * @param loadingDuration        加载过程持续时间
     * @param completeDuration 页面加载完成时间
     * @return
     */
    public static String getMonitorContent(String activityName, long startRequest, long durationResponse
            , long durationCloseLoad, long loadingDuration, long completeDuration) {
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("pageName:" + activityName);

        // Reads the static rate as it stands, so the value is whatever the latest getNetSpeed call
        // left, or 0 if none has run.
        contentBuilder.append("; netWorkSpeed:" + MobileUtil.speed + "kb/s");

        contentBuilder.append("; startRequest:" + FormatUtil.formatTime(startRequest, "yyyy-MM-dd HH:mm:ss:SSS"));

        contentBuilder.append("; durationResponse:" + durationResponse + "ms");

        contentBuilder.append("; durationCloseLoad:" + durationCloseLoad + "ms");

        contentBuilder.append("; loadingDuration:" + loadingDuration + "ms");

        contentBuilder.append("; completeDuration:" + completeDuration + "ms");

        contentBuilder.append("\n");
        LogUtil.i("content信息", "content:" + contentBuilder.toString());
        return contentBuilder.toString();
    }
}
