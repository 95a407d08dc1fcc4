package cn.ellator.film.xflh.network;

/**
 * 网络请求BaseBean
 */
public interface BaseResponse {

    /**
     * 响应码，"0" 表示成功
     */
    String getErrCode();

    /**
     * 响应信息
     */
    String getErrMsg();
}
