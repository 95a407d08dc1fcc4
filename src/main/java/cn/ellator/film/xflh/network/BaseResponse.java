package cn.ellator.film.xflh.network;

/**
 * 网络请求BaseBean
 */
public interface BaseResponse {
}
