package cn.ellator.film.xflh.network.thread;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;

/**
 * The shared run of the network threads: the blocking request (NetWorkImplement) on this thread,
 * the JSON parsed with Gson, and the listener answered on the main thread, where callers show
 * dialogs and toasts.
 */
abstract class NetResultThread<T extends HeadInfo> extends Thread {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Class<T> resultClass;
    private final ThreadFinishListener listener;

    NetResultThread(String name, Class<T> resultClass, ThreadFinishListener listener) {
        super(name);
        this.resultClass = resultClass;
        this.listener = listener;
    }

    /**
     * 发起请求，返回响应JSON（失败时为null）
     */
    abstract String request() throws Exception;

    @Override
    public void run() {
        T result = null;
        try {
            String json = request();
            if (!FormatUtil.isEmpty(json)) {
                result = new Gson().fromJson(json, resultClass);
                // A reply without "head" cannot tell success from failure.
                if (result != null && result.getHeadInfo() == null) {
                    LogUtil.e(getName(), "no head in response: " + json);
                    result = null;
                }
            }
        } catch (JsonParseException e) {
            LogUtil.e(getName(), "parse error: " + e);
        } catch (Exception e) {
            LogUtil.e(getName(), "request error: " + e);
        }
        final T finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    listener.threadFinish(finalResult);
                } finally {
                    listener.threadFinally();
                }
            }
        });
    }
}
