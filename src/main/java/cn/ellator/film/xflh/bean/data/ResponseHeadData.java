/*
 * Serializable response head: errCode "0" means success and errMsg carries the message; both are
 * null until set.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

/**
 * 响应头 head：errCode 为 "0" 表示成功，errMsg 为提示信息
 */
public class ResponseHeadData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String errCode;
    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
