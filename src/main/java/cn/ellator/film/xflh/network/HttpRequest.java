/*
 * Holds the server addresses, page URL templates, request keys and timeout, plus two blocking POST
 * helpers over HttpURLConnection. requestDoPost form-encodes a JSON string into zip and param
 * fields and returns the raw response stream on HTTP 200, or null otherwise. doPost sends its body
 * unchanged and returns the whole response text, or an empty string. Neither helper throws I/O
 * errors; they print the stack trace instead. The page URLs built from HOME_URL are concatenated
 * at class load, so reassigning HOME_URL later doesn't change them.
 */
package cn.ellator.film.xflh.network;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求类，以POST方式直接发起请求
 */
public class HttpRequest {

    public static final String TAG = "HttpRequest";

    //超时时间
    public static int CONNECTION_TIME_OUT = 30 * 1000;

    // 网络请求自定义错误码
    public static final int
            net_ConnectFailed = 10001,
            parse_Failed = 10002,
            response_Failed = 10003,
            request_Failed = 10004,
            connect_server_Failed = 10005;
    // -------------------------------------------请求参数借口---------------------------------------------

    /**
     * 使用用户请求头和用户请求地址的接口
     */
    public static String[] USER_API = new String[]{
            TextUtil.getString(R.string.checkUpdate)
    };
    //---------------------------内外网地址--------------------------------------------

    public static String IN_NET = "http://172.16.10.18";
    public static String OUT_NET = "http://staging.example";
    //被改变的地址
    public static String IN_OUT_CHANGE = "";
    //环境标志
    public static String FLAG_ENV = "R";
    /**
     * 请求域名
     */
    public static String DOMAIN = "cinema";
    // ---------------------------------http请求地址---------------------------------------------
    public static final String CINEMA_CARD_ADDRESS = "http://192.168.9.75:8080/portal/mobile/biz.do?";

    /**
     * 主页地址
     */
    public static String HOME_URL = "https://app.cinema.example/v4.0/index.php?";
    /**
     * 电影购票地址
     */
    public static String BUY_TICKET_URL = "https://app.cinema.example/?r=film/isplay";
    /**
     * 发现页
     */
    public static String ACT_URL = HOME_URL + "r=find/index";
    /**
     *xfkMall
     */
    public static String MALL_URL = "https://points.cinema.example/v4.0/index.php";
    /**
     * 用户中心地址
     */
    public static String MINE_URL = HOME_URL + "r=usermenu/mymenu";
    /**
     * 选择城市URl
     */
    public static String CHOSE_CITY = HOME_URL + "r=default/city";
    /**
     * 获取城市Cookie
     */
    public static String AREA_COOKIE = HOME_URL + "r=default/areanocookie";
    /**
     * 签到
     */
    public static String SIGN_IN = HOME_URL + "r=signin/index";
    /**
     * 电影详情
     */
    public static String FILM_DETAIL = HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
    /**
     * 影院列表
     */
    public static String CINEMA_LIST = HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";

    /**
     * 影院场次列表
     */
    public static String SCHEDULE_LIST = HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";

    /**
     * 商户购物车
     */
    public static String SHOP_CART = "https://app.cinema.example/v4.0/yspapp/app/web/index.php?r=cart/index&_target=blank";

    /**
     * 商户订单
     */
    public static String SHOP_ORDER = "https://app.cinema.example/v4.0/yspapp/app/web/index.php?r=order/list&_target=blank";

    /**
     * 皮肤
     **/
    public static String SKIN = HOME_URL + "r=default/getskin";
    /**
     * http 用户请求地址
     */
    public static String HTTP_USER_LOGIN_ADDRESS = "https://user.cinema.example:8030/API/ApiDoing.aspx";
    /**
     * USER_KEY_VALUE is sent as appKey in the user header, and USER_KEY is hashed with the
     * timestamp into validCode by MakeRequestParams.
     */
    public static String USER_KEY_VALUE = "YOUR_USER_APP_KEY";
    public static String USER_KEY = "YOUR_USER_KEY";

    /**
     * http 服务器请求地址
     */
    public static String HTTP_DATA_ADDRESS = "https://api.cinema.example:8023/Interface/MobileInterface.ashx";
    /**
     * The same pair used for every trade ID not listed in USER_API.
     */
    public static String KEY = "YOUR_KEY";
    public static String APP_KEY_VALUE = "YOUR_APP_KEY";

    /**
     * 模拟上网
     *
     * @param url   要请求的URL
     * @param data  请求参数JSON
     * @param isZip 是否压缩
     * @return InputStream流
     * 详情：
     * 1. 获取URL对象
     * 2. 获得HttpURLConnection对象
     * 3. 设置HttpURLConnection的输入输出
     * 4. 设置HttpURLConnection请求的方式
     * 5. 设置HttpURLConnection不使用缓存
     * 6. 设置发送的编码
     * 7. 设置长连接
     * 8. 设置连接的超时时间
     * 9. 将请求参数写入到HttpURLConnection的输出流
     * 10. 刷新+关闭输出流
     * 11. 获取状态码
     * 12. 判断状态码如果为200表示成功返回InputStream，否则返回null
     */
    public static InputStream requestDoPost(String url, String data, boolean isZip) {
        // Remains null unless the status is exactly 200, so callers must handle a null stream.
        InputStream inputStream = null;
        URL mURL;
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream;

        try {
            mURL = new URL(url);
            // In debug builds the system proxy settings apply; otherwise Proxy.NO_PROXY connects
            // directly.
            if (Constants.DEBUG) {
                httpURLConnection = (HttpURLConnection) mURL.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) mURL.openConnection(Proxy.NO_PROXY);
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // Only data is URL-encoded and isZip becomes "true" or "false", e.g. data {"a":1} with
            // isZip false gives zip=false&param=%7B%22a%22%3A1%7D.
            String params = "zip=" + isZip + "&" + "param=" + URLEncoder.encode(data, "UTF-8");
            LogUtil.i(TAG, "request url=" + url + "params>" + params);
            byte[] postData = params.getBytes("UTF-8");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // CONNECTION_TIME_OUT, 30 000 ms, bounds only connecting; no read timeout is set here.
            httpURLConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            // The body must be fully written and closed before getResponseCode, which completes
            // the request and reads the status.
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
            outputStream.close();
            int responseStatus = httpURLConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseStatus) {
                // The connection is left open because the returned stream reads from it; the
                // caller consumes the stream.
                inputStream = httpURLConnection.getInputStream();
            } else {
                // Any status other than 200, including redirects not followed automatically,
                // disconnects and yields null.
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the connection is released and null is returned, because
            // inputStream is assigned only as the last step of the try.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return inputStream;
    }


    /**
     * 模拟上网
     *
     * @param url  要请求的URL
     * @param data 请求参数JSON
     * @return String流
     */
    public static String doPost(String url, String data) {
        URL mURL;
        // Non-200 statuses and caught exceptions return this empty string, not null.
        String mResult = "";
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        LogUtil.d(TAG, "url>" + url);
        try {
            mURL = new URL(url);
            // Always uses the system proxy settings, unlike requestDoPost.
            httpURLConnection = (HttpURLConnection) mURL.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            LogUtil.i(TAG, "params>" + data);
            // The body is sent as given, not form-encoded. A null data throws
            // NullPointerException, which isn't caught here, though finally still disconnects.
            byte[] postData = data.getBytes("UTF-8");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
            outputStream.close();
            int responseStatus = httpURLConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseStatus) {
                // The whole body is read into a string before finally disconnects, so closing the
                // connection afterwards loses nothing.
                mResult = FormatUtil.formatInputStreamToString(httpURLConnection.getInputStream());
                LogUtil.i(TAG, "mResult>" + mResult);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return mResult;
    }


}
