/*
 * Implements each interface call the same way. It puts the arguments into a JSON body, reads the
 * call's trade ID from string resources, and passes both to getNetDataInfo. That method picks the
 * user or data server address, wraps the body with MakeRequestParams, posts it synchronously
 * through HttpRequest.requestDoPost, and returns the response text. Every call blocks on network
 * I/O, so on Android it must run off the main thread.
 */
package cn.ellator.film.xflh.network;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http接口的具体实现类
 */
public class NetWorkImplement implements NetWorkDataInterFace {
    public static final String TAG = "NetWorkImplement";


    /**
     * 获取网络连接后的数据
     *
     * @param tradeId 发送请求中的协议号
     * @param object  请求参数
     * @return 返回的数据结果
     */
    public String getNetDataInfo(String tradeId, JSONObject object) throws IOException {
        String tempUrl; //请求地址
        // Only a trade ID equal to an entry of USER_API, the checkUpdate string as declared in
        // HttpRequest, goes to the user address; every other ID goes to the data address.
        if (Arrays.asList(HttpRequest.USER_API).contains(tradeId)) {
            tempUrl = HttpRequest.HTTP_USER_LOGIN_ADDRESS;
        } else {
            tempUrl = HttpRequest.HTTP_DATA_ADDRESS;
        }
        // Compression is never requested here. requestDoPost returns null on a non-200 status or
        // caught I/O error, and that null is passed on to formatInputStreamToString.
        InputStream inputStream = HttpRequest.requestDoPost(tempUrl, MakeRequestParams.requestDataParam(tradeId, object),false);
        String response = FormatUtil.formatInputStreamToString(inputStream);
        LogUtil.i("getNetDataInfo response = " + response);
        return response;
    }

    @Override
    public String checkUpdate(String verCode) throws JSONException, IOException {
        JSONObject object = new JSONObject();
        object.put("verCode", verCode);
        // The trade ID string from resources decides both the endpoint and the header key pair.
        return getNetDataInfo(TextUtil.getString(R.string.checkUpdate), object);
    }

    @Override
    public String getCancelOrder(String orderNo, String orderType, String userId) throws JSONException, IOException {
        JSONObject object = new JSONObject();
        // org.json removes a key whose value is null, so a null argument is simply absent from the
        // body.
        object.put("orderNo", orderNo);
        object.put("orderType", orderType);
        object.put("userId", userId);
        return getNetDataInfo(TextUtil.getString(R.string.cancelOrder), object);
    }

    /**
     * 优惠券退款
     *
     * @param orderNo                       订单号
     * @param mobileNo                      用户手机
     * @param sign                          签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws IOException
     */

    @Override
    public String getCancelDiscountTicket(String orderNo, String mobileNo, String sign)
            throws JSONException, IOException {
        JSONObject object = new JSONObject();
        object.put("orderNo", orderNo);
        object.put("mobileNo", mobileNo);
        object.put("sign", sign);
        // Same body shape as getCancelCmccPay, but a different trade ID selects the server-side
        // operation.
        return getNetDataInfo(TextUtil.getString(R.string.canceldiscountTicketPay), object);

    }

    /**
     * 优惠券退款（积分）
     *
     * @param orderNo 订单号
     * @param userId  用户ID
     * @param sign    签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */

    @Override
    public String getCancelCouponTicket(String orderNo, String userId, String sign)
            throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject object = new JSONObject();
        object.put("orderNo", orderNo);
        object.put("userId", userId);
        object.put("sign", sign);
        return getNetDataInfo(TextUtil.getString(R.string.cancelCouponTicketPay), object);
    }

    /**
     * 中移和积分退款
     *
     * @param orderNo  订单号
     * @param mobileNo 用户手机
     * @param sign     签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws IOException
     */
    @Override
    public String getCancelCmccPay(String orderNo, String mobileNo, String sign) throws JSONException, IOException {
        JSONObject object = new JSONObject();
        object.put("orderNo", orderNo);
        object.put("mobileNo", mobileNo);
        object.put("sign", sign);
        return getNetDataInfo(TextUtil.getString(R.string.cancelCmccPay), object);
    }

    @Override
    public String getAdsInfos(String syncTime, int imageSizeType) throws JSONException, IOException {
        JSONObject object = new JSONObject();
        object.put("syncTime", syncTime);
        // imageSizeType is stored as a JSON number, not a string, unlike the other parameters.
        object.put("imageSizeType", imageSizeType);
        return getNetDataInfo(TextUtil.getString(R.string.syncAds), object);
    }
}
