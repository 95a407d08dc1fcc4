package cn.ellator.film.xflh.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * http接口类，接口内为对应的http接口
 */
public interface NetWorkDataInterFace {
    /**
     * 检测手机更新的http请求接口
     *
     * @param verCode 版本编号
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws IOException
     */
    public String checkUpdate(String verCode) throws JSONException, IOException;

    /**
     * 取消订单
     *
     * @param orderNo   订单号
     * @param orderType 订单类型
     * @param userId    用户ID
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    String getCancelOrder(
            String orderNo,
            String orderType,
            String userId) throws JSONException, UnsupportedEncodingException, IOException;

    /**
     * 优惠券退款
     * @param orderNo                       订单号
     * @param mobileNo                      用户手机号
     * @param sign                          签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    String getCancelDiscountTicket(String orderNo,String mobileNo,String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

    /**
     * 优惠券退款
     * @param orderNo                       订单号
     * @param userId                        用户ID
     * @param sign                          签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    String getCancelCouponTicket(String orderNo, String userId, String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

    /**
     * 中移和积分退款
     * @param orderNo                      订单号
     * @param mobileNo                     用户手机
     * @param sign                         签名
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    String getCancelCmccPay(String orderNo, String mobileNo, String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

    /**
     * 同步引导页和商城列表图片
     * @param syncTime      同步时间
     * @param imageSizeType 图片尺寸类型
     * @return 对应的Json字符串
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    String getAdsInfos(String syncTime,int imageSizeType)throws JSONException,UnsupportedEncodingException,IOException;

}
