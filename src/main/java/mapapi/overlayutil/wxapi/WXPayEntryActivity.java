/*
 * Receives WeChat SDK callbacks after a payment, turns the pay result into a small JSON record and
 * saves it through ShareUtil under "wxPayResult" for other code to read. onCreate creates an
 * IWXAPI and hands it the starting intent. onNewIntent hands it any intent delivered later. The
 * SDK then calls onReq or onResp. Only pay responses are handled, and after storing the record the
 * activity finishes itself.
 */
package mapapi.overlayutil.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
    api.handleIntent(getIntent(), this);
}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are not acted on; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.i(TAG, "onResp, errCode = " + resp.errCode);
		// Responses of any other type are dropped without storing a result or finishing the
		// activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			JSONObject jsonObject = new JSONObject();
			// Each branch writes code "0", a localized msg and a payResult. For example, errCode
			// -3 falls through to the -1 branch and is stored with payResult -1 and the failure
			// text. An errCode matching no case leaves the object empty, so "{}" is stored.
			switch (resp.errCode) {
			case -5: //不支持
				try {
					jsonObject.put("code", "0");
					jsonObject.put("msg", TextUtil.getString(R.string.wx_code_unsupport));
					jsonObject.put("payResult", -5);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -4://认证被否决
                try {
					jsonObject.put("code", "0");
					jsonObject.put("msg", TextUtil.getString(R.string.wx_code_auth_denied));
					jsonObject.put("payResult", -4);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case -3:
			case -1://支付失败
                try {
					jsonObject.put("code", "0");
					jsonObject.put("msg", TextUtil.getString(R.string.wx_code_fail));
					jsonObject.put("payResult", -1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2://取消了支付
                try {
					jsonObject.put("code", "0");
					jsonObject.put("msg", TextUtil.getString(R.string.wx_code_cancel));
					jsonObject.put("payResult", -2);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0://支付成功
                ShareUtil.getString(getApplicationContext(), "pay_type", "");

                try {
					jsonObject.put("code", "0");
					jsonObject.put("msg", TextUtil.getString(R.string.wx_code_success));
					jsonObject.put("payResult", 0);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// The record is saved through the application context before finish(), so it is
			// already in place once this activity closes.
			ShareUtil.putString(XfkApplicationLike.getContext(), "wxPayResult", jsonObject.toString());
			LogUtil.i(TAG, "payResult:"+jsonObject.toString());
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
