/*
 * Network thread that cancels an order: request runs the blocking call here, and NetResultThread
 * parses the reply into HeadInfo and passes it, or null, to the listener on the main thread.
 */
package cn.ellator.film.xflh.network.thread;

import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.network.NetWorkImplement;

/**
 * 取消订单（cancelOrder），结果为HeadInfo
 */
public class CancelOrderThread extends NetResultThread<HeadInfo> {

    private final String orderNo;
    private final String orderType;
    private final String userId;

    /**
     * @param orderNo   订单号
     * @param orderType 订单类型（1 卖品订单）
     * @param userId    用户ID
     */
    public CancelOrderThread(String orderNo, String orderType, String userId, ThreadFinishListener listener) {
        super("CancelOrderThread", HeadInfo.class, listener);
        this.orderNo = orderNo;
        this.orderType = orderType;
        this.userId = userId;
    }

    @Override
    String request() throws Exception {
        // Only the head matters for a cancel, so the result type is the bare HeadInfo.
        return new NetWorkImplement().getCancelOrder(orderNo, orderType, userId);
    }
}
