package cn.ellator.film.xflh.network.thread;

/**
 * 网络线程结束回调，在主线程调用
 */
public interface ThreadFinishListener {

    /**
     * 请求结束
     *
     * @param object 解析后的响应对象；网络失败、非200、解析失败或没有响应头时为null
     */
    void threadFinish(Object object);

    /**
     * threadFinish之后调用（无论成功与否）
     */
    void threadFinally();
}
