/*
 * Serializable response model whose body reports a cancel status, order number and sign as public
 * fields; the body is reachable only through getBody.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

public class CancelPay extends HeadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private CancelPaybody body;// 一级节点

    public CancelPaybody getBody() {
        return body;
    }

    public class CancelPaybody {
        // 返回具体参数
        public int cancelStatus;
        public String orderNo;
        public String sign;
    }

}
