/*
 * Base response holding the parsed head; getErrCode and getErrMsg read through it, so both throw
 * NullPointerException when the head was never set.
 */
package cn.ellator.film.xflh.bean.data;

import cn.ellator.film.xflh.network.BaseResponse;

/**
 * 响应头信息
 *
 */
public class HeadInfo implements BaseResponse {
	private ResponseHeadData head;

	public ResponseHeadData getHeadInfo() {
		return head;
	}

	@Override
	public String getErrCode() {
		return head.getErrCode();
	}

	@Override
	public String getErrMsg() {
		return head.getErrMsg();
	}

}
