/*
 * Serves as the base for the app's pages: it holds shared view and state fields, turns off
 * transition animations and relays page actions and payment results to subclasses through loadUrl.
 * A main-looper Handler dispatches messages by code to load a URL, close the loading view, go back
 * in the web view, store a JS callback key or report an Alipay result. Each payment result becomes
 * a JSON object passed to javascript:webBridge.appCallback with payKey, the field shared by the
 * handler and wxCallBack. The WeChat result is read from shared preferences on each onResume
 * instead of arriving as a message.
 */
package cn.ellator.film.xflh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.bean.PayResult;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MFBaseActivity extends BaseActivity {

	public static final String TAG = "MFBaseActivity";

	/**
	 * 当前页面跳转
	 */
	public static final int CURRENTPAGE = 1;
	/**
	 * 关闭加载框
	 */
	public static final int CLOSELOADING = 2;
	/**
	 * 网页后退
	 */
	public static final int TRANSWEBVIEW = 3;

	/**
	 * 支付宝支付业务
	 */
	protected static final int SDK_PAY_FLAG = 4;

	/**
	 * 记录JS回调的key
	 */
	public static final int KEYJSCALLBACK = 5;

	/**
	 * 微信支付回调 
	 */
	protected static final int WX_PAY_FLAG = 6;
	 
	
	/**
	 * 当前页面跳转
	 */
	protected String pendingUrl;
	/**
	 * JS回调使用的key
	 */
	protected String payKey;
 
	
 
	protected PullToRefreshX5WebView webView;

	//标题
	protected TextView titleView;
	//返回按钮
	protected TextView backButton; 
	
	/**
	 * Looked up and wired by subclasses, as CinemaGdMapActivity does in initTopBar.
	 */
	protected LinearLayout leftBackLayout;

	// Views and values of the page containers' common layout, under the names the subclasses use.
	protected PullToRefreshX5WebView pullRefreshWebView;
	protected PullToRefreshX5WebView pullRefreshView;
	protected RelativeLayout loadingBgLayout;
	protected RelativeLayout loadBgLayout;
	protected LinearLayout loadFailLayout;
	protected ImageView loadFailIv;
	protected ImageView loadFailImage;
	protected TextView loadFailTv;
	protected TextView loadFailText;
	protected Button reloadBtn;
	protected Button reloadButton;
	protected View fakeStatusBar;
	protected LinearLayout headerLayout;
	protected LinearLayout commonHeaderLayout;
	protected LinearLayout topBarLayout;
	protected ImageView topBarDivideLine;
	protected ViewGroup bigTopBarLayout;
	protected ViewGroup topBarColorLayout;
	protected TextView backBt;
	protected TextView rightBt;
	protected TextView rightButton;
	protected TextView headerTitle;
	protected String middleTitle;
	protected String pageTitle;
	protected String titleText;
	protected String webTitle;
	protected String pagePathTitle;
	protected String topBarStyle;
	protected String topBarStyleExtra;
	protected String topBarStyleParam;
	protected String rightBtText;
	protected String rightButtonText;
	protected String controllerType;
	protected String backPressedKey;
	protected String pagePath = "";
	protected boolean isAppointPage;
	protected int backBtnState = 0;
	protected int topBarSolidState = 0;
	 
	/**
	 * Activity消息
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler messageHandler = new Handler(
			Looper.getMainLooper()) {
		// Bound to the main looper, so messages posted from any thread are handled on the UI
		// thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENTPAGE:
				// pendingUrl keeps the last URL requested through this message before it is
				// loaded.
				pendingUrl = (String) msg.obj;
				loadUrl(pendingUrl);
				break;
			case CLOSELOADING:
				closeProgressBar();
				break;
			case TRANSWEBVIEW:
				xWalkViewGoBack();
				break;
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				// A key carried in the payment result replaces the key stored earlier by
				// KEYJSCALLBACK or WX_PAY_FLAG; a result without one goes to the stored key.
				if (!FormatUtil.isEmpty(payResult.getKey())) {
					payKey = payResult.getKey();
				}
				// 获取支付宝支付结果
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				LogUtil.i(TAG, "resultInfo:" + resultInfo);
				LogUtil.i(TAG, "resultStatus:" + resultStatus);
				
				
				// Every branch sends code, msg and payResult; for status "9000" the object is
				// {"code":"0","msg":"success","payResult":"9000"}.
				JSONObject resultJson = new JSONObject();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// "支付成功";
					try {
						resultJson.put("code", "0");
						resultJson.put("msg", "success");
						resultJson.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(TextUtils.equals(resultStatus, "8000")){
					try {
						// "支付结果确认中" 
						resultJson.put("code", "0");
						resultJson.put("msg", TextUtil.getString(R.string.ali_code_validation));
						resultJson.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}else{
					// 其他resultStatus 按支付失败处理
					try { 
						// Unlike the other branches, code is the integer 0 here, so the JSON
						// carries 0 rather than "0".
						resultJson.put("code", 0);
						resultJson.put("msg", TextUtil.getString(R.string.wx_code_fail));
						resultJson.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				//回调js ，把json返回给js
				if(FormatUtil.isEmpty(payKey)){
					// The fallback is written back to the field, so later callbacks on this page
					// also use key0 until a new key arrives.
					payKey = "key0";
				}
				
				LogUtil.i(TAG, "SDK_PAY_FLAG->appCallback('"+payKey+"','"+resultJson+"')");
				// JSONObject.quote turns the key and the JSON text into escaped JavaScript string
				// literals, so quotes inside them cannot break the script; the page gets the
				// result as a string, such as appCallback("k1","{\"code\":\"0\",...}").
				loadUrl("javascript:webBridge.appCallback(" + JSONObject.quote(payKey) + ","
						+ JSONObject.quote(resultJson.toString()) + ")");
				break;
			case KEYJSCALLBACK:
				// Only stores the key; the result for it arrives later through SDK_PAY_FLAG or
				// wxCallBack.
				payKey = (String) msg.obj;
				LogUtil.i(TAG, "keyString:" + payKey);
				break;
			case WX_PAY_FLAG:
				// Same effect as KEYJSCALLBACK; the WeChat result itself is picked up by
				// wxCallBack when the page resumes.
				payKey = (String) msg.obj;
				LogUtil.i(TAG, "wxPay key:" + payKey);
				break;

			default:
				break;
			}
		}
	};
  
	
	protected RelativeLayout bottomLayout;
	protected RelativeLayout topLayout;
	
	
	public long durationResponse;
	public long startResponseTime;
	public boolean	 isStartResponseTime = false;
	
	public long startTime;
	public long endTime;
	public long loadTime;
	public long loadUsedMemory;
	
	public long finishEndTime;
	public long finishLoadTime;
	public long durationCloseLoad;

	
	 
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Passing 0, 0 right after the start disables the opening animation; startActivityForResult
	 * and finish below do the same.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}

	/**
	 * 当前页面跳转
	 * 
	 * @param url
	 */
	public abstract void loadUrl(String url);
	/**
	 * Invoked by the TRANSWEBVIEW message.
	 */
	protected abstract void xWalkViewGoBack(); 

	  
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	 

	protected String spareText;
	protected String spareValue;
	protected String spareLabel;
	protected String spareParam;
	protected String spareData;
	protected String spareInfo;
	protected String spareExtra; 
	
	protected TextView spareTextView;
	protected TextView auxTextView;
	
	protected LinearLayout spareLayout;
	protected LinearLayout auxLayout;
	
	protected ImageView spareImageView;
	protected ImageView auxImageView;
	
	protected ViewGroup spareContainer;
	protected ViewGroup auxContainer; 
	
	protected Button spareButton;
	
	protected boolean spareFlag;
	
	protected int spareCount = 0;
	protected String spareString = "";
	protected void onStringReady(String str){
		 
	}
	
	
	/**
	 * Each resume checks for a pending WeChat payment result, so the callback reaches the page
	 * once it is back in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
 		wxCallBack();
	}
	
	public void wxCallBack(){
		// The flag is cleared before reporting, so one result is reported once even if the page
		// resumes again.
		if(ShareUtil.getBoolean(getApplicationContext(), "isWxPay", false)){
			ShareUtil.putBoolean(getApplicationContext(),"isWxPay",false);
			String wxPayResult =ShareUtil.getString(XfkApplicationLike.getContext(), "wxPayResult", "");
			// A missing stored result becomes payResult "-20" with the wx_code_unknow message, so
			// the page still receives a callback.
			if(FormatUtil.isEmpty(wxPayResult)){
				JSONObject resultJson = new JSONObject();
				try {
					resultJson.put("code", "0");
					resultJson.put("msg", TextUtil.getString(R.string.wx_code_unknow));
					resultJson.put("payResult", "-20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				wxPayResult = resultJson.toString();
			}
			if(FormatUtil.isEmpty(payKey)){
				payKey = "key0";
			}

			LogUtil.i(TAG, "WebPay->appCallback('"+payKey+"','"+wxPayResult+"')");
			loadUrl("javascript:webBridge.appCallback(" + JSONObject.quote(payKey) + ","
					+ JSONObject.quote(wxPayResult) + ")");
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null drops every queued message and callback, so none reaches loadUrl after the
		// page is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}
	
}
