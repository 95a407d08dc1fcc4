/*
 * Serializable response model for a cancelled order, exposing order number, price, status and sign
 * as public fields of a non-static inner body class; the body has a getter only.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

public class CancelCoupon extends HeadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private CancelCouponbody body;// 一级节点

    public CancelCouponbody getBody() {
        return body;
    }

    public class CancelCouponbody {
        // 返回具体参数
        public String orderNo;
        public float orderPrice;
        public int orderStatus;
        public String sign;
    }
}
