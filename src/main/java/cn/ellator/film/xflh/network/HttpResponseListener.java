package cn.ellator.film.xflh.network;

/**
 * 请求成功失败回调接口
 */

public interface HttpResponseListener {
    /**
     * 请求结果处理成功
     */
    static final String RESPONSE_SUCCESS = "0";

    /**
     * 请求结果处理失败
     */
    static final String RESPONSE_FAIL = "-1";

    /**
     * 访问请求成功
     */
    void onSuccess(BaseResponse response , int requestId);

    /**
     * 访问请求失败
     */
    void onFailed(int requestId, String code, String msg);

    /**
     * 请求完成
     */
    void onFinished();
}
