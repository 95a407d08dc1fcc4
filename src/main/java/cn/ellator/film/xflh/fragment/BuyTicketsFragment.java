/*
 * Shows the ticket-buying web page in a pull-to-refresh X5 web view and keeps a native film/cinema
 * tab switch in step with that page. initView finds the views and calls initWebView, which
 * installs the inner page client and the JavaScript bridge. initData then builds the page URL into
 * strUrl, and both refresh paths reuse it. The selected tab lives in currentIndex: a radio change
 * or a finished page load pushes it to the page, and the page can push a choice back through
 * changeBuyTicketType. Bridge methods that touch views post their work to the UI thread first.
 */
package cn.ellator.film.xflh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.bean.BaseX5WebChromeClient;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.MyGifView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购票 Fragment
 */
@SuppressLint("SetJavaScriptEnabled")
public class BuyTicketsFragment extends BaseFragment implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener<X5WebView>{
	private static final String TAG = "BuyTicketsFragment";
	/**
	 * Passed to startActivityForResult in openPage; onActivityResult only logs the code it gets
	 * back.
	 */
	private static final int FIRST_REQUEST_CODE = 1;
	
    private ImageView divideLine;
    private ViewGroup topBarColorBg;
    private RadioGroup filmCinemaChange;
    private RadioButton cinemaRb;
    private RadioButton filmRb;
	
    /**
     * Sent to the page unchanged as the selectedSegmentIndex value, so it stays a string rather
     * than an int.
     */
    private String currentIndex = "0";//当前处于电影选择界面的哪一个Tab,值为0或者1

    /**
     * Built once in initData; onRefresh and refreshNotify call toString on it, so they throw
     * NullPointerException if they run before initData.
     */
    private StringBuffer strUrl;
    /**
     * Created lazily and reused, with its single key overwritten on each sync.
     */
    private JSONObject indexObject;

    

	@Override
	public void initView() {
		LogUtil.i(TAG, "initView");
		pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
		pullRefreshWebView.setOnRefreshListener(this);
		// Every later web view call goes through this inner view, not through the pull-to-refresh
		// wrapper.
		webView = pullRefreshWebView.getRefreshableView();
		loadingLayout = (RelativeLayout)findView(R.id.load_bg);
		progressGifView = findView(R.id.progressbar);
		progressGifView.setMovieResource(R.drawable.bg_progress_bar);
		loadFailLayout = findView(R.id.load_fail_layout);
		iconImageView = findView(R.id.load_fail_iv);
		loadFailText = findView(R.id.tv_load_fail);
		reloadButton = findView(R.id.reload_btn);
		reloadButton.setOnClickListener(this);
		divideLine = findView(R.id.top_bar_divide_line);
		divideLine.setVisibility(View.GONE);
		contentLayout = findView(R.id.ll_common_header);
		loadingOverlay = findView(R.id.big_top_bar_layout);
		topBarColorBg =  (ViewGroup) findView(R.id.top_bar_color_fl);
		topBarColorBg.setBackgroundResource(R.color.top_bar_layout_bg);
		emptyLayout = findView(R.id.left_back_layout);
		filmCinemaChange = findView(R.id.film_cinema_change);

		//通过动态获取屏幕宽度修改电影影院切换tab的宽度
		RelativeLayout.LayoutParams filmAndCinemaChangeLayoutParams = (RelativeLayout.LayoutParams) filmCinemaChange.getLayoutParams();
		// The tab switch takes a fixed share of the screen: on a 1080 px wide screen, 1080 / 2.5 =
		// 432 px.
		filmAndCinemaChangeLayoutParams.width = (int)(MobileUtil.getScreenWidth()/2.5);
		filmCinemaChange.setLayoutParams(filmAndCinemaChangeLayoutParams);

		filmRb = findView(R.id.film_rb);
		cinemaRb = findView(R.id.cinema_rb);
		filmCinemaChange.setVisibility(View.VISIBLE);
		filmCinemaChange.setOnCheckedChangeListener(this);
		emptyLayout.setVisibility(View.GONE);
		swipeRefreshLayout = findView(R.id.refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(null);
		RelativeLayout.LayoutParams  laParams =(RelativeLayout.LayoutParams)swipeRefreshLayout.getLayoutParams();
		// 70 dp is converted to pixels for the current density before it is used as the top
		// margin.
		laParams.topMargin = MobileUtil.dip2px(activity, 70.0F);
		swipeRefreshLayout.setLayoutParams(laParams);

		// Must run after webView is assigned above, because it installs clients on that view.
		initWebView();
	}

	@Override
	public void initData() {
		String temp = webView.getXfkUserAgent();
		// The guard keeps the version tag from being appended again each time initData runs on the
		// same view.
		if (!temp.contains("AppVersion")) {
			webView.setXfkUserAgent(temp + " AppVersion/" +versionName);
		}
		strUrl = new StringBuffer();
		// The page URL is the first constant followed directly by the second, with no separator
		// added.
		strUrl.append(HttpRequest.IN_OUT_CHANGE);
		strUrl.append(HttpRequest.BUY_TICKET_URL);
		String buyTicketPage = strUrl.toString();
		loadUrl(buyTicketPage);
		LogUtil.i(TAG ,"utl:" + buyTicketPage);
	}

	/**
	 * 初始化WebView
	 */
	public void initWebView() {
		LogUtil.i(TAG, "initWebView");
		// The client gets the loading and failure views so the base class can switch between them
		// while a page loads.
		webView.setXfkWebViewClient(new MyWebViewClient(getActivity(),loadingLayout,progressGifView, loadFailLayout, iconImageView, loadFailText));
		webView.setXfkWebChromeClient(new BaseX5WebChromeClient());
		webAppBridge = new WebAppInterface(getActivity(), webView, messageHandler, progressGifView);
		// "appBridge" is the global name the page's script uses to call the WebAppInterface
		// methods below.
		webView.xfkAddJavascriptInterface(webAppBridge, "appBridge");
	}


	/**
	 * 跳转到一级页面，带setResult
	 */
	@Override
	protected void openPage(String... strings) {
		// Expects at least four strings: url, title, topBarStyle and controllerType. Fewer throws
		// ArrayIndexOutOfBoundsException.
		Intent intent = new Intent();
		intent.putExtra("url", strings[0]);
		intent.putExtra("title", strings[1]);
		intent.putExtra("topBarStyle", strings[2]);
		intent.putExtra("controllerType", strings[3]);
		intent.setClass(getActivity(), FirstDegWebViewActivity.class);
		startActivityForResult(intent, FIRST_REQUEST_CODE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i(TAG, "onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy ");
		// Setting the field to null turns the null-guarded loadUrl, onResume and onPause into
		// no-ops after destruction.
		if (webView != null) {
			webView.destroyX5WebView();
			webView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.i(TAG, "onDestroyView");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.i(TAG, "onDetach");
	}

	@Override
	public void loadUrl(String url) {
		// Covers bridge and refresh calls that arrive after onDestroy has released the view.
		if (webView == null) return;
		webView.xfkLoadUrl(url);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		if (webView != null) {
			// Resumes the page timers that onPause paused.
			webView.xfkResumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		if (webView != null) {
			webView.xfkPauseTimers();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode);
	}

	@Override
	public boolean canGoBack() {
		// Reports no back history no matter what the web view holds.
		return false;
	}

    public class MyWebViewClient extends BaseX5WebViewClient{

        public MyWebViewClient(Activity activity, RelativeLayout loadBg, MyGifView progressGifView ,LinearLayout loadFailLayout , ImageView iconImageView , TextView loadFailHint) {
            super(activity, loadBg, progressGifView ,loadFailLayout ,iconImageView ,loadFailHint);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("BuyTicketFragment shouldOverrideUrlLoading", "url==" + url);
            // Starts a timing cycle: onPageStarted reads this flag and startTime, and
            // onPageFinished closes the cycle.
            isStartResponseTime = true ;
            startTime = System.currentTimeMillis();
            LogUtil.i(TAG ,"startTime = "+FormatUtil.formatTime(startTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            LogUtil.i(TAG, "总内存："+ MobileUtil.formatFileSize(MobileUtil.getTotalMemorySize(activity), false)+","+"可用内存:"+ MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(activity), false));
            loadUsedMemory= MobileUtil.getAvailableMemory(activity);
            // Checked first, so a URL containing both "loginview" and "_target=blank" goes to the
            // base class and does not open a new page.
            if (url.contains("loginview")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Opens the URL in FirstDegWebViewActivity with an empty title, style "0" and no
            // controller type; returning true stops this view from loading it.
            if (url.contains("_target=blank")) {
                openPage(url, "", "0","");
                return true;
            }
            // Any https URL, and any other non-empty URL except about:blank, goes to the base
            // class. Only "" and about:blank reach the final return true and are dropped.
            if (url.contains("https")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url != null && !"".equals(url) && !"about:blank".equals(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the first page start after a navigation is timed. For example, startTime 1000
            // and a page start at 1150 give durationResponse 150 ms; the flag is then cleared.
            if (isStartResponseTime) {
                //响应时间从收到加载认为开始
                startResponseTime = System.currentTimeMillis();
                durationResponse = startResponseTime - startTime;
                isStartResponseTime = false;
            }
            super.onPageStarted(view,url,favicon);
        }

        @Override
        public void onPageCommitVisible(WebView webView , String url){
            super.onPageCommitVisible(webView , url);
            // Stops the pull-to-refresh indicator as soon as content is visible, not waiting for
            // the finish event.
            pullRefreshWebView.onRefreshComplete();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            endTime = System.currentTimeMillis();
            LogUtil.i(TAG, "endTime = "+FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // loadTime runs from navigation to finish and durationCloseLoad from page start to
            // finish. loadUsedMemory becomes free memory before minus free memory after, so a
            // positive value means memory was consumed.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            loadUsedMemory = loadUsedMemory -MobileUtil.getAvailableMemory(activity);
            if(Constants.DEBUG){
                LogUtil.i(TAG, "onDocumentLoadedInFrame,耗时:"+loadTime+"ms\n使用内存："+ MobileUtil.formatFileSize(loadUsedMemory, false));
                DialogUtil.showToastMsg(activity, "耗时:"+loadTime+"ms,使用内存:"+ MobileUtil.formatFileSize(loadUsedMemory, false));
            }
            pullRefreshWebView.onRefreshComplete();
            super.onPageFinished(view,url);
            // Re-sends the current tab after every finished load, so a reloaded page shows the tab
            // selected natively.
            webBridgeSwichFilmCinema();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            //弹出提示框
            LogUtil.i(TAGC, "onReceivedError：errorCode="+errorCode+" ,description="+description+"\nfailingUrl="+failingUrl);
            // Shows the failure view, then a dialog whose left button retries and whose right
            // button gives up.
            if (loadFailLayout!=null) {
                loadFailLayout.setVisibility(View.VISIBLE);
            }
            DialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.dialogmsg), mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel),mActivity.getString(R.string.okconnect) );
            DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

                @Override
                public void onClick() {
                    // Retry hides the failure view, shows the loading view, restarts the progress
                    // animation, reloads the failed URL and asks MainActivity to refresh all
                    // pages.
                    loadFailLayout.setVisibility(View.GONE);
                    load_bg.setVisibility(View.VISIBLE);
                    xWalkprogressBar.setPaused(false);
                    view.loadUrl(failingUrl);
                    ((MainActivity) getActivity()).refreshAll();
                }
            });
            DialogUtil.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

                @Override
                public void onClick() {
                    // Cancel leaves the failure view showing and pauses the progress animation.
                    loadFailLayout.setVisibility(View.VISIBLE);
                    load_bg.setVisibility(View.GONE);
                    xWalkprogressBar.setPaused(true);
                }
            });
        }
    }
	
	@Override
    public void initListener() {
		initWebViewListener();
    }

	/**
	 * 初始化WebView的触摸监听
	 */
	private void initWebViewListener() {
		webView.setXfkOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtil.i(TAG, "ACTION_DOWN");
					// A second tap within the fast double-click window consumes the down event, so
					// the web view never receives it.
					if (UiUtils.isFastDoubleClick()) {
						//防止双击webView不断刷新
						return true;
					}
					break;

				case MotionEvent.ACTION_UP:
					LogUtil.i(TAG, "ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					// Tells the pull wrapper whether the content can still scroll up; this is true
					// whenever the page is not at its top.
					pullRefreshWebView.setWipeUp(view.canScrollVertically(-1));
					break;
				case MotionEvent.ACTION_CANCEL:
					LogUtil.i(TAG, "ACTION_CANCEL");
					break;
				default:
					break;
	            }
				// Returning false lets the web view handle the event as usual; only the fast
				// double tap above is consumed.
				return false;
			}
		});
		
	}
	
	/**
	 * 关闭加载进度条
	 */
	@Override
	public void closeProgressBar() {
		// Starts a fade-out animation on the progress view and then marks it GONE.
		progressGifView.startAnimation(AnimationUtil.alphaGone());
        progressGifView.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutResID() {
		return R.layout.common_fragment_activity_page;
	}

	@Override
	public void goBack() {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<X5WebView> refreshView) {
		// A pull reloads the same base page URL, not whatever page is showing now.
		loadUrl(strUrl.toString());
	}
	
	@Override
	public void refreshNotify() {
		super.refreshNotify();
		LogUtil.i(TAG, "onRefresh");
		loadUrl(strUrl.toString());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves currentIndex unchanged, but the current value is still sent to the
		// page.
		switch (checkedId) {
		case R.id.film_rb:
			currentIndex = "0";
			break;
		case R.id.cinema_rb:
			currentIndex = "1";
			break;
		}

		webBridgeSwichFilmCinema();
	}
	
	/**
	 * 发送消息给js，让其切换选择影院、电影界面
	 */
	private void webBridgeSwichFilmCinema() {
		// The JSON is turned into a script URL by JsFunctionsUtil and run through loadUrl, so it
		// does nothing once the view is destroyed.
		if (indexObject == null) {
			indexObject = new JSONObject();
		}
		try {
			indexObject.put("selectedSegmentIndex", currentIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadUrl(JsFunctionsUtil.switchFilmCinema(indexObject.toString()));
	}

	@Override
	public void onClick(View view) {
		// The reload button asks MainActivity to refresh all of its pages rather than just
		// reloading this one.
		if (view.getId() == R.id.reload_btn) {
			((MainActivity) getActivity()).refreshAll();
		}
	}

	public class WebAppInterface extends crosswalkWebAppBridge {
		protected final static String logTag = "BuyTicketsFragment";
		protected WebAppInterface(Activity context, X5WebView mxwalkView, Handler handler, MyGifView webProgressBar) {
			super(context, mxwalkView, handler, webProgressBar);
		}
		
		/**
		 * 回到项目首页
		 */
		@Override
		@JavascriptInterface
		public void popToSelectedController(String jsonString) throws JSONException {
			LogUtil.i(TAG, "popToSelectedController jsonString = " + jsonString);
			// Expects {"data":{"index":...}}. A missing data object makes getJSONObject throw, and
			// a missing index becomes "".
			JSONObject jsonObject = new JSONObject(jsonString);
			LogUtil.i(TAG, "key = " + jsonObject.optString("key"));
			JSONObject data = jsonObject.getJSONObject("data");
			String index = data.optString("index");
			LogUtil.i(TAG, "index = " + index);
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			intent.putExtra("index", index);
			// CLEAR_TOP brings an existing MainActivity forward, closes the activities above it
			// and hands it the index.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		

		/**
		 * 关闭当前页面
		 */
		@Override
		@JavascriptInterface
		public void close(String jsonString) throws JSONException {
			LogUtil.i(TAG, "close jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			LogUtil.i(TAG, "key = " + jsonObject.optString("key"));
			JSONObject data = jsonObject.getJSONObject("data");
			// Only "1" means root and does nothing. Any other value, including a missing one, goes
			// back one page if the history allows.
			String isRoot = data.optString("isRoot");
			if (!isRoot.equals("1")) {
				LogUtil.i(TAG, "返回上一个h5页面");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted to the UI thread because the bridge call arrives on another
						// thread and the web view must be driven from the UI thread.
						if (xwalkView.xfkCanGoBack()) xwalkView.xfkGoBack();
					}
				});
			}
		}
	 
		/**
		 * 按target在新页面或本页面打开url
		 */
		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException {
			LogUtil.i(TAG, "jsonString = " + jsonString);
			String controllerType = "";
			String title = "";
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.optString("key");
			JSONObject data = jsonObject.getJSONObject("data");
			// interceptUrl is stored on the bridge so it outlives this call.
			interceptUrl = data.optString("url");
			String target = data.optString("target");
			String style = "";
			if (data.has("param")) {
				JSONObject param = data.getJSONObject("param");
				title = param.optString("title");
				style = param.optString("style");
				 controllerType = param.optString("controllerType");
			}
			// A missing or empty style defaults to "0". A missing param object leaves title and
			// controllerType empty.
			if (FormatUtil.isEmpty(style)) {
				style = "0";
			}
			// optString never returns null, so in practice only "" or "self" stays on this page;
			// the handler receives OPENCURPAGE with the URL.
			if (target == null || target.equals("") || target.equals("self")) {
				//本页面打开
				LogUtil.i(TAG, "本页面打开" + interceptUrl);
				BuyTicketsFragment.this.messageHandler.obtainMessage(OPENCURPAGE, interceptUrl).sendToTarget();
			} else {
				//新页面打开
				openPage(interceptUrl, title, style,controllerType);
			}
		}
		

		/**
		 * 切换选择影院和选择电影的TabBar
		 */
		@JavascriptInterface
		public void changeBuyTicketType(String jsonString) throws JSONException {
			LogUtil.i(TAG, "jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject data = jsonObject.getJSONObject("data");
			// "1" selects the cinema tab and any other non-empty value selects the film tab; an
			// empty value is ignored.
			final String selectedIndex = data.optString("selectedSegmentIndex");
			LogUtil.i(TAG, "index = " + selectedIndex);

			if (!FormatUtil.isEmpty(selectedIndex)) {
	    		mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			    		// When checking a button changes the selection, onCheckedChanged runs,
			    		// updates currentIndex and sends it back to the page.
			    		if (selectedIndex.equals("1")) {
			    			cinemaRb.setChecked(true);
						} else {
							filmRb.setChecked(true);
						}
					}
				});
	    		
			}
		}

		/**
		 * 切换选择影院和选择电影的TabBar后，重新更新界面
		 */
		@JavascriptInterface
		public void updateBuyTicketInterfaceIfNecessary() throws JSONException {
			LogUtil.i(TAG, "updateBuyTicketInterfaceIfNecessary");
			//刷新影院页面
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Re-sends the current tab so the page redraws the matching view.
					webBridgeSwichFilmCinema();
				}
			});
			
		}

		/**
		 * 显示红点
		 */
		@JavascriptInterface
		public void showRedDot(String jsonString) throws JSONException {
			LogUtil.i(TAG, "showRedDot = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject data = jsonObject.getJSONObject("data");
			// Missing fields default to index 0 and false.
			final int index = data.optInt("index");
			final boolean show = data.optBoolean("show");
			setRedDotMsg(index, show);
		}
	}

	private void setRedDotMsg(int index, boolean show) {
		// Assumes the host is MainActivity, and the cast throws ClassCastException otherwise. The
		// update is posted because this runs on the bridge thread.
		MainActivity main = (MainActivity) activity;
		main.runOnUiThread(() -> main.showRed(index, show)); // off the page's JavaBridge thread
	}
}
