/*
 * Wraps xUtils HTTP calls: form GET and POST, multipart upload, resumable download, and a typed
 * POST that parses the JSON reply with Gson and reports to an HttpResponseListener. The POST
 * variants share createParams for the method, a 15-second connect timeout, the proxy rule and the
 * body fields. The typed POST tags every log line and listener call with a string resource id and
 * turns network exceptions into HttpRequest error codes. setCertificates builds a TLS socket
 * factory trusting one bundled certificate, returning null if any step fails.
 */
package cn.ellator.film.xflh.utils;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Title: XHttpUtil.java
 * Description:网络请求工具类
 * 
 */

public class XHttpUtil {

  /**
   * 网络后台-前台(get形式)
   * 
   * @param url
   * @param p
   * @param callback
   */
  public static <T> Callback.Cancelable doGet(String url, Map<String, String> p,
      Callback.CommonCallback<T> callback) {
    RequestParams params = new RequestParams(url);

    // A null map sends the URL unchanged; otherwise each entry becomes a query-string parameter.
    if (p != null) {
      for (Map.Entry<String, String> entry : p.entrySet()) {
        params.addQueryStringParameter(entry.getKey(), entry.getValue());
      }
    }
    LogUtil.i("params  ===>  " + params.toString());
    return x.http().get(params, callback);
  }
  
  /**
   * stringId serves both as a log label through TextUtil and as the request tag passed back in
   * onSuccess and onFailed; the object Gson builds from responseClass is handed to the listener as
   * a BaseResponse.
   */
  public static <T> Callback.Cancelable doPost(final String url, final int stringId, Map<String, String> p, final Class<? extends HeadInfo> responseClass, final HttpResponseListener listener) {
    RequestParams params = createParams(url, p); 
    LogUtil.i("request params  ===>  " + params.toString());
    return x.http().post(params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        LogUtil.i(TextUtil.getString(stringId) + " response params  ===>  " + result);
        try {
          Gson gson = new Gson();
          // Malformed JSON lands in the JsonSyntaxException branch and becomes an onFailed call
          // with the parse_Failed code and the parse_error text.
          BaseResponse response = gson.fromJson(result, responseClass);  
          listener.onSuccess(response, stringId);
        } catch (JsonSyntaxException e) {
          String errorMsg = TextUtil.getString(R.string.parse_error);
          String errorCode = String.valueOf(HttpRequest.parse_Failed);
          LogUtil.i(TextUtil.getString(stringId) + " error code =  " + errorCode + ",errorMsg=" + e.toString());
          listener.onFailed(stringId, errorCode, errorMsg);
        } catch (NullPointerException e) {
          // A NullPointerException raised while parsing or inside the listener's onSuccess is only
          // logged; the listener then gets neither onSuccess nor onFailed for this request.
          LogUtil.i("onSuccess errorMsg=" + e.toString());
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        int errorCode = exceptionCode(ex);
        String errorMsg = TextUtil.getString(R.string.net_error);
        // Only a socket read timeout, mapped to response_Failed, gets the timeout message; every
        // other code keeps the generic network-error text.
        if(errorCode == HttpRequest.response_Failed) {
          errorMsg = TextUtil.getString(R.string.connect_time_out);
        }
        
        LogUtil.i(TextUtil.getString(stringId) + " error code =  " + errorCode + ",errorMsg=" + ex.toString());
        listener.onFailed(stringId, String.valueOf(errorCode), errorMsg);
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
    	  LogUtil.i("onCancelled errorMsg=" + cex.toString());
      }

      @Override
      public void onFinished() {
          LogUtil.i(TextUtil.getString(stringId) + " onFinished!");
        // onCancelled only logs, so for a cancelled request this forwarded onFinished is the only
        // listener call made.
        listener.onFinished();
      }
      
      // 错误处理
      public int exceptionCode(Throwable cause) {
        /** 默认错误码10001 **/
        int errorCode = HttpRequest.net_ConnectFailed;
        // HttpException and other IOExceptions keep the default net_ConnectFailed; the timeout
        // checks come before the IOException branch because those exceptions are IOException
        // subclasses.
        if (cause instanceof HttpException) {
          /** HttpException 保持默认错误码10001 **/
        } else if (cause instanceof SocketTimeoutException) {
          /** SocketTimeoutException 错误码 10003 **/
          errorCode = HttpRequest.response_Failed;
        } else if (cause instanceof ConnectTimeoutException) {
          /** ConnectTimeoutException 错误码10004 **/
          errorCode = HttpRequest.request_Failed;
        } else if (cause instanceof UnknownHostException) {
          /** UnknownHostException错误码10005 **/
          errorCode = HttpRequest.connect_server_Failed;
        } else if (cause instanceof IOException) {

        }
        return errorCode;
      }
      
    });
  }
  
  /**
   * 网络后台-前台(post形式)
   * 
   * @param url
   * @param p
   * @param callback
   */
  public static <T> Callback.Cancelable doPost(String url, Map<String, String> p,
      Callback.CommonCallback<T> callback) {
    RequestParams params = createParams(url, p); 
    LogUtil.i("params  ===>  " + params.toString());
    return x.http().post(params, callback);
  }  
 
  public static <T> Callback.Cancelable doPost(String url, String cookie, Map<String, String>  p,
      Callback.CommonCallback<T> callback) {
    RequestParams params = createParams(url, p); 
    // The cookie string is sent as-is in a cookie header alongside the form fields from
    // createParams.
    params.setHeader("cookie", cookie);
    LogUtil.i("params  ===>  " + params.toString());
	return x.http().post(params, callback);
  }    
  
  
  /**
   * 上传文件(post形式)
   * 
   * @param url
   * @param p
   * @param callback
   * @return
   */
  public static <T> Callback.Cancelable doUpLoadFile(String url, Map<String, Object> p,
      Callback.CommonCallback<T> callback) {
    RequestParams params = new RequestParams(url);

    if (p != null) {
      for (Map.Entry<String, Object> entry : p.entrySet()) {
        params.addParameter(entry.getKey(), entry.getValue());
      }
    }
    // Multipart lets entry values such as files go as separate parts; a null map sends an empty
    // multipart POST.
    params.setMultipart(true);
    return x.http().post(params, callback);
  }

  /**
   * 下载文件(断点续传)
   * 
   * @param url
   * @param destFile
   *            保存文件的完整路径
   * @param callback
   * @return
   */
  public static <T> Callback.Cancelable doDownLoadFile(String url, String destFile,
      Callback.CommonCallback<T> callback) {
    RequestParams params = new RequestParams(url);
    // With auto-resume, a partial file already at destFile is continued rather than downloaded
    // again; the connect timeout is twice the one set in createParams.
    params.setAutoResume(true);// 设置是否在下载是自动断点续传
    params.setSaveFilePath(destFile);// 设置文件保存的完整路径

    int timeout = 30000; // 单位：毫秒
    params.setConnectTimeout(timeout);
    return x.http().get(params, callback);
  }

  /**
   * 生成表单数据RequestParams
   * 
   * @param url
   * @param p
   * @return
   */
  public static RequestParams createParams(String url, Map<String, String> p) {
    RequestParams params = new RequestParams(url); 
    params.setMethod(HttpMethod.POST);
    int timeout = 15000; // 单位：毫秒
    params.setConnectTimeout(timeout);
    // Outside debug builds the request bypasses any system proxy; debug builds keep the default
    // proxy selection.
    if(!Constants.DEBUG) {
      params.setProxy(Proxy.NO_PROXY);
    }
    // 使用系统默认的证书校验
    
    if (p != null) {
      for (Map.Entry<String, String> entry : p.entrySet()) {
        // Entries go in as body parameters because the method is POST; a null map yields a POST
        // with no fields.
        params.addParameter(entry.getKey(), entry.getValue());
      }
    }

    return params;
  }
  
  /**
   * 加载证书
   * @return
   */
  public static SSLSocketFactory setCertificates(){
    SSLSocketFactory factory = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      InputStream in = XfkApplicationLike.getContext().getAssets().open("*.omnijoi.cn.cer");// 这里直接写证书文件名
      KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      keystore.load(null, null);
      // The keystore starts empty, so the bundled certificate under alias "0" is the only trust
      // anchor for the resulting factory.
      keystore.setCertificateEntry(Integer.toString(0), cf.generateCertificate(in));
      
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      
      //信任管理器
      SSLContext sslcontext = SSLContext.getInstance("TLS");
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keystore);
      sslcontext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
      factory = sslcontext.getSocketFactory();
      return factory;
    }catch (Exception e) {
      // Any failure, including a missing asset, is printed and the method returns null, so callers
      // must check the result before using it.
      e.printStackTrace();
    }
    return factory;
  }
}
