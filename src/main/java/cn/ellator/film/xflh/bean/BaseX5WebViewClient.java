/*
 * Drives the loading and failure UI around a Tencent X5 WebView. A cover layout with a GIF
 * progress view fades out on the first of onPageCommitVisible or onPageFinished. A load error
 * reported with an error code swaps the page for about:blank and shows a failure layout whose icon
 * and text depend on the code. Other callbacks mostly log and defer to the SDK, while SSL errors
 * cancel the load and each page start flushes cookies.
 */
package cn.ellator.film.xflh.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.widget.MyGifView;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public abstract class BaseX5WebViewClient extends WebViewClient {
	protected Activity mActivity;
	protected MyGifView xWalkprogressBar;
	protected RelativeLayout load_bg;
	protected LinearLayout loadFailLayout;
	protected ImageView ivLoadFaild;
	protected TextView tvLoadFaild;
	/**
	 * Holds the runtime subclass name, so logs identify the concrete client.
	 */
	protected String TAGC = getClass().getName();

	public BaseX5WebViewClient(Activity mActivity, RelativeLayout load_bg, MyGifView xWalkprogressBar, LinearLayout loadFailLayout,
			ImageView ivLoadFaild, TextView tvLoadFaild) {
		this.mActivity = mActivity;
		this.load_bg = load_bg;
		this.xWalkprogressBar = xWalkprogressBar;
		this.loadFailLayout = loadFailLayout;
		this.ivLoadFaild = ivLoadFaild;
		this.tvLoadFaild = tvLoadFaild;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Hides the failure layout from a previous attempt before the new load; the blank page
		// that onReceivedError loads keeps it.
		if (loadFailLayout != null && !"about:blank".equals(url)) {
			loadFailLayout.setVisibility(View.GONE);
		}
		CookieManager.getInstance().flush();
		LogUtil.i("-->", "onPageStarted url==" + url);
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Lets network images load once the page has finished, undoing any earlier
		// setBlockNetworkImage(true) on this view's settings.
		view.getSettings().setBlockNetworkImage(false);
		LogUtil.i(TAGC, "---》onPageFinished");
		if (load_bg != null) {
			alphaGoneR(load_bg);
		}
	}

	@Override
	public void onPageCommitVisible(WebView webView, String s) {
		super.onPageCommitVisible(webView, s);
		LogUtil.i(TAGC, "---》onPageCommitVisible");
		if (load_bg != null) {
			// Both this callback and onPageFinished fade the cover; whichever runs first hides it,
			// and the visibility check in alphaGoneR makes the second call do nothing.
			alphaGoneR(load_bg);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView, String s) {
		LogUtil.i(TAGC, "shouldOverrideUrlLoading url==" + s);
		return super.shouldOverrideUrlLoading(webView, s);
	}

	@Override
	public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
		super.doUpdateVisitedHistory(webView, s, b);
		LogUtil.i(TAGC, "---》doUpdateVisitedHistory");
	}

	@Override
	public void onLoadResource(WebView webView, String s) {
		super.onLoadResource(webView, s);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.i(TAGC, "onReceivedError1");
		if (null != view) {
			// Replaces the engine's error page with a blank page beneath the failure layout.
			view.loadUrl("about:blank");
		}
		// View changes are posted to the UI thread; ivLoadFaild and tvLoadFaild are not
		// null-checked, so they must be given whenever loadFailLayout is.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (loadFailLayout != null) {
					loadFailLayout.setVisibility(View.VISIBLE);
					String tip;
					// -8: 超时, -2: 域名解析失败
					if (errorCode == -8 || errorCode == -2) {
						tip = TextUtil.getString(R.string.connect_time_out);
						ivLoadFaild.setImageDrawable(mActivity.getResources().getDrawable(
								R.drawable.ic_time_out));
					} else {
						tip = TextUtil.getString(R.string.okconnect);
						ivLoadFaild.setImageDrawable(mActivity.getResources().getDrawable(
								R.drawable.load_fail));
					}
					LogUtil.i("TAG", "error tip:" + tip);
					tvLoadFaild.setText(tip);
				}
			}
		});
	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		super.onReceivedError(webView, webResourceRequest, webResourceError);
		// This request-based overload only logs; the failure layout is shown only by the errorCode
		// overload above.
		LogUtil.i(TAGC, "onReceivedError2");
	}

	@Override
	public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
		super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
		LogUtil.i(TAGC, "onReceivedHttpError");
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
		// Cancels the load on any SSL error without calling the superclass, so the page does not
		// proceed.
		sslErrorHandler.cancel();
		LogUtil.i(TAGC, "onReceivedSslError");
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
		super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
		LogUtil.i(TAGC, "onReceivedHttpAuthRequest host=" + s + "realm =" + s1);
	}

	@Override
	public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
		super.onReceivedClientCertRequest(webView, clientCertRequest);
		LogUtil.i(TAGC, "onReceivedClientCertRequest host=" + clientCertRequest.getHost() + "getPort =" + clientCertRequest.getPort());
	}

	/**
	 * Acts only while the cover is not already GONE: it starts the fade animation, hides the cover
	 * and pauses the GIF; xWalkprogressBar is not null-checked, so it must be set whenever load_bg
	 * is.
	 */
	public void alphaGoneR(RelativeLayout load_bg) {
		if (load_bg.getVisibility() != View.GONE) {
			load_bg.startAnimation(AnimationUtil.alphaGone());
			load_bg.setVisibility(View.GONE);
			xWalkprogressBar.setPaused(true);
		}
	}
}
