/*
 * Network thread that cancels a mobile payment for an order. NetResultThread.run calls request on
 * this thread and passes the parsed CancelPay, or null, to the listener on the main thread.
 */
package cn.ellator.film.xflh.network.thread;

import cn.ellator.film.xflh.bean.data.CancelPay;
import cn.ellator.film.xflh.network.NetWorkImplement;

/**
 * 取消中移（和包）支付（cancelCmccPay），结果为CancelPay
 */
public class CancelCmccPayThread extends NetResultThread<CancelPay> {

    private final String orderNo;
    private final String mobileNo;
    private final String sign;

    /**
     * @param orderNo  订单号
     * @param mobileNo 用户手机号
     * @param sign     签名：MD5(orderNo + mobileNo + KEY) 大写
     */
    public CancelCmccPayThread(String orderNo, String mobileNo, String sign, ThreadFinishListener listener) {
        super("CancelCmccPayThread", CancelPay.class, listener);
        this.orderNo = orderNo;
        this.mobileNo = mobileNo;
        this.sign = sign;
    }

    @Override
    String request() throws Exception {
        // A new NetWorkImplement is made for each request, and its blocking call runs on this
        // thread.
        return new NetWorkImplement().getCancelCmccPay(orderNo, mobileNo, sign);
    }
}
