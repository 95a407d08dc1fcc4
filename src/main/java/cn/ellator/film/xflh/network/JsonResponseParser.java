/*
 * xUtils response parser that logs the request parameters before each request and the status code
 * after it. It then turns the response text into the caller's result type with Gson.
 */
package cn.ellator.film.xflh.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 自动解析网络请求返回数据
 */
@SuppressWarnings("all")
public class JsonResponseParser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
        LogUtil.d(request.getParams().toString());
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        LogUtil.d("response code:" + request.getResponseCode());
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        final Gson gson = new Gson();
        // For a List result, the element type is read from resultType and List<element> is rebuilt
        // with TypeToken, so List<Film> yields Film objects instead of generic maps.
        if (resultClass == List.class) {
            final Type classType = ParameterizedTypeUtil.getParameterizedType(resultType, List.class, 0);
            return gson.fromJson(result, TypeToken.getParameterized(List.class, classType).getType());
        } else {
            return gson.fromJson(result, resultType);
        }
    }
}
