/*
 * Gives subclasses a shared loading and error UI for an Android WebView. When a page starts, the
 * view is hidden and a GIF progress view is shown, and the two swap back when it finishes. On a
 * load error the view gets a failure background, and DialogUtil shows an alert dialog whose left
 * button reloads the failing URL. Subclasses must decide URL routing in shouldOverrideUrlLoading.
 */
package cn.ellator.film.xflh.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.widget.MyGifView;

public abstract class BaseWebViewClient extends WebViewClient {

	protected String TAG = getClass().getName();

	protected Activity mActivity;
	public MyGifView progressBar;
	public WebView baseWebView;
	public Handler mHandler;

	/**
	 * Takes mActivity from the web view, whose context is the Activity that shows it. The error
	 * dialog in onReceivedError needs it.
	 */
	public BaseWebViewClient(WebView baseWebView, MyGifView progressBar) {
		this.mActivity = (Activity) baseWebView.getContext();
		this.baseWebView = baseWebView;
		this.progressBar = progressBar;
	}

	/**
	 * Use this constructor when the web view's context is not the Activity, since the other
	 * constructor casts that context.
	 */
	public BaseWebViewClient(Activity mActivity, WebView baseWebView,
			MyGifView progressBar) {
		this.mActivity = mActivity;
		this.baseWebView = baseWebView;
		this.progressBar = progressBar;
	}

	@Override
	public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogUtil.i(TAG, "onPageStarted...url = " + url);
		// Only onPageFinished makes the page visible again, so a page that never finishes stays
		// hidden behind the progress view.
		view.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LogUtil.i(TAG, "onPageFinished...url = " + url);

		view.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			String description, final String failingUrl) {
		LogUtil.i(TAG, "-MyWebViewClient->onReceivedError()--" + "\n"
				+ " errorCode=" + errorCode + " " + "\n" + "description="
				+ description + " " + "\n" + "failingUrl=" + failingUrl);
		// 显示加载失败背景
		view.setBackgroundResource(R.drawable.load_fail);

		LogUtil.i(TAG, "description=" + description);
		LogUtil.i(TAG, "error code =" + errorCode);

		DialogUtil.showAlertDialog(mActivity,
				mActivity.getString(R.string.dialogmsg),
				mActivity.getString(R.string.yes),
				mActivity.getString(R.string.no),
				mActivity.getString(R.string.okconnect));

		// 设置左边按钮
		DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

			@Override
			public void onClick() {

				// Shows the progress view again before the reload; onPageStarted for the reloaded
				// URL also hides the web view.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// 重新加载页面
				view.loadUrl(failingUrl);
			}
		});
	}

}
