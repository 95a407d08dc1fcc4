/*
 * Home screen that combines a pull-to-refresh web view with two child fragments, a film list and a
 * cinema list, which a radio group swaps in one container. On view creation it binds the top bar,
 * registers for event-bus events and adds the film fragment. It then shows a one-time guide, marks
 * the sign-in icon from this month's record, may offer to switch to the located city, and applies
 * the saved city by loading an area-cookie URL. The city number and name live in shared
 * preferences, and cityNameView mirrors currentCityName. Sign-in, login and city events all re-run
 * these same refreshes.
 */
package cn.ellator.film.xflh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.PlayVideoActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.BaseX5WebViewClient;
import cn.ellator.film.xflh.bean.data.SignRecordMsg;
import cn.ellator.film.xflh.bean.eventbus.UserEvent;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.utils.DeviceUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.EventBusManager;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.SessionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.GuideDialog;
import cn.ellator.film.xflh.widget.MyGifView;

import com.handmark.pulltorefresh.library.X5WebView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = HomeAppFragment.class.getSimpleName();
	/* 首页用户点击签到跳转时携带的请求码 */
	private static final int FIRST_REQUEST_CODE = 1;
	/**
	 * Tagged with this class's simple name in initData; every sign-in record request goes through
	 * it.
	 */
	private BaseApi mBaseApi;
	/*** 影院还是电影 切换 */
	private RadioGroup filmCinemaChange;
	/* 选择城市等 */
	protected LinearLayout leftBackLayout;
	protected TextView cityNameView;
	private RelativeLayout rightBtnIconLayout;
	private ViewGroup topBarColorBg;
	protected ImageView headerRightIcon;
	/**
	 * advUrl is a substring; in shouldOverrideUrlLoading any URL containing it is consumed and
	 * never loaded.
	 */
	private String actUrl, advUrl = "dreamfull.cn";
	/**
	 * Holds the preference value read before showGuideDialog stores true, so it is true only if
	 * the guide was already shown on an earlier creation.
	 */
	private boolean isShowGuide;
	/**
	 * Read from preferences in initView and compared with the located city in promtSwitchCity.
	 */
	String selectedCityNo;
	/**
	 * Last city name put in the title; onResume compares the saved name with it so the title is
	 * only rewritten when the name changed.
	 */
	private String currentCityName;
	private JSONObject indexObject;
	protected ImageView topBarDivideLine;
	/* 电影 影院 页面 */
	private CinemaListFragment mCinemaListFragment;
	private HomeFilmFragment mHomeFilmFragment;
	private FragmentManager mFragmentManager;
	/**
	 * "0" while the film tab is shown, "1" while the cinema tab is shown; set in onCheckedChanged.
	 */
	private String currentIndex = "0";
	private Button testBtn;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		// initView, initData and initListener must run in this order. initData uses views bound in
		// initView, such as cityNameView in setDefaultCity and headerRightIcon in the sign-in
		// record callback.
		rootView = inflater.inflate(getLayoutResID(), container, false);
		initView();
		initData();
		initListener();
		return rootView;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_app_home;
	}

	@Override
	public void initView() {
		// webView is set here; loadUrl returns early while it is still null.
		pullRefreshWebView = findView(R.id.pull_refresh_xwalkview);
		webView = pullRefreshWebView.getRefreshableView();
		// This resets the counter on each creation, and promtSwitchCity reads the same key later
		// in this pass.
		ShareUtil.putInt(activity, "isFirstSwitch", 0);
		// The key spelling "setlectedCityNo" must match every reader and writer of the preference.
		selectedCityNo = ShareUtil.getString(activity, "setlectedCityNo", "");
		statusBarView = findView(R.id.fake_status_bar);
		topBarDivideLine = findView(R.id.top_bar_divide_line);
		// The film tab is the default, so the divider starts hidden; onCheckedChanged shows it
		// only for the cinema tab.
		topBarDivideLine.setVisibility(View.GONE);
		loadingOverlay = findView(R.id.big_top_bar_layout);
		topBarColorBg = findView(R.id.top_bar_color_fl);
		topBarColorBg.setBackgroundResource(R.color.top_bar_layout_bg);
		leftBackLayout = findView(R.id.left_back_layout);
		leftBackLayout.setOnClickListener(this);
		cityNameView = findView(R.id.back_bt);
		cityNameView.setOnClickListener(this);
		filmCinemaChange = findView(R.id.film_cinema_change);
		filmCinemaChange.setVisibility(View.VISIBLE);
		filmCinemaChange.setOnCheckedChangeListener(this);
		rightBtnIconLayout = findView(R.id.header_right_layout);
		rightBtnIconLayout.setOnClickListener(this);
		headerRightIcon = findView(R.id.ib_header_right_layout);
		headerRightIcon.setOnClickListener(this);
		contentLayout = findView(R.id.ll_common_header);
		contentLayout.setVisibility(View.VISIBLE);
		testBtn = findView(R.id.btn_test);
		testBtn.setOnClickListener(this);
	}

	@Override
	public void initListener() {

	}

	/**
	 * Scheduled by writeNetMonitor every 2000 ms. A java.util.TimerTask can be scheduled only
	 * once, and onDestroy cancels it and clears the field.
	 */
	TimerTask netSpeedTask = new TimerTask() {
		@Override
		public void run() {
			MobileUtil.getNetSpeed();
		}
	};

	/**
	 * 存入網速監控日誌
	 */
	private void writeNetMonitor() {
		// 获取到写入的内容
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "xfklog" + File.separator + "monitorlog.txt";
		// A non-empty log is deleted, and the header is rewritten only if the delete succeeded. An
		// empty or missing log gets the header written directly.
		String originalContent = FileUtil.getStringFromBuffer(sdPath);
		LogUtil.i("--》", "内容：" + originalContent);

		if (!TextUtil.isStrEmpty(originalContent)) {
			// 如过不为空删除之前的文件
			boolean isDelete = FileUtil.deleteFile(new File(sdPath));
			// 如过删除成功 写入新的头部文件
			if (isDelete) {
				FileUtil.writeContent("monitorlog.txt", SessionUtil.getMonitorTitle());
			}
		} else {
			// 如果为空 直接写入
			FileUtil.writeContent("monitorlog.txt", SessionUtil.getMonitorTitle());
		}
		// 获取本App的所有接收字节数
		MobileUtil.lastTotalRxBytes = MobileUtil.getTotalRxBytes();
		// 记下初始时间戳
		MobileUtil.lastTimeStamp = System.currentTimeMillis();
		// The Timer is not kept in a field, so stopping the sampling relies on cancelling
		// netSpeedTask.
		Timer netSpeedTimer = new Timer();
		netSpeedTimer.schedule(netSpeedTask, 0, 2000); // 延迟0ms，每隔2000ms执行一次run
	}

	@Override
	public void initData() {
		EventBusManager.register(this);
		mBaseApi = BaseApi.getInstance().setTag(getClass().getSimpleName());
		mFragmentManager = getFragmentManager();
		mHomeFilmFragment = new HomeFilmFragment();
		mCinemaListFragment = new CinemaListFragment();
		// Only the film fragment is added here. The cinema fragment is added the first time its
		// tab is checked, so other code checks isAdded before touching it.
		mFragmentManager.beginTransaction()
				.add(R.id.film_and_cinema_container, mHomeFilmFragment).commitAllowingStateLoss();
		LogUtil.i(TAG, "宽度:" + MobileUtil.getScreenWidth());
		// showGuideDialog must run before promtSwitchCity because it sets isShowGuide.
		// setDefaultCity runs last, so the title and cookie URL reflect the saved city.
		showGuideDialog();
		signPointHistoryRecord();
		promtSwitchCity();
		setDefaultCity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.i(TAG, "onActivityResult");
		// Only the sign-in page is started for a result (see openPage). Its return always
		// refreshes the signed state, whatever the resultCode.
		if (requestCode == FIRST_REQUEST_CODE) {
			signPointHistoryRecord();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThred(UserEvent event) {
		// 0 and 1 are login and logout, and 2 is a city change; any other number is ignored.
		switch (event.num) {
		case 0:
		case 1:// 登录和退出时
			// 获取当前签到状态
			signPointHistoryRecord();
			LogUtil.i("onEventMainThred", "signPointHistoryRecord");
			break;
		case 2:// 切换城市
			mHomeFilmFragment.changeCity();
			// The cinema list is refreshed only once it has been added, since it is attached
			// lazily.
			if (mCinemaListFragment.isAdded()) {
				mCinemaListFragment.getCinemas();
			}
			LogUtil.i("onEventMainThred", "changeCity");
			break;
		}
	}

	/**
	 * 积分 & 签到 接口
	 */
	public void signPointHistoryRecord() {
		// Falls back to an empty user id when none is stored, and the request is still sent.
		String userId = ShareUtil.getString(XfkApplicationLike.getContext(), "userId", "");
		String year = FormatUtil.getCurrentTime("yyyy");
		String month = FormatUtil.getCurrentTime("M");
		// 获取当月签到状态
		mBaseApi.signPointHistoryRecord(userId, year, month, new HttpResponseListener() {
			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(BaseResponse response, int requestCode) {
				if (response instanceof SignRecordMsg) {
					// The server returns the signed days as one comma-separated string of day
					// numbers.
					String pointRecord = ((SignRecordMsg) response).getBody().getThePoints();
					String[] record = pointRecord.split(",");

					// Today's day is compared as text. For example, a record of "3,5,12" on day
					// "5" selects the icon, but "05" would not match "5".
					String currentDay = FormatUtil.getCurrentTime("d");
					// Cleared first so that a selection left from a previous user or day is
					// removed when today is not in the record. Failed requests leave the icon as
					// it was.
					headerRightIcon.setSelected(false);
					for (String e : record) {
						// 说明今天已签到
						if (currentDay.equals(e)) {
							headerRightIcon.setSelected(true);
						}
					}
				}
			}

			@Override
			public void onFailed(int requestCode, String errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * 影院／电影 的 radioButton 点击来切换页面
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.film_rb:
			currentIndex = "0";
			topBarDivideLine.setVisibility(View.GONE);
			mFragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.activity_close_enter,
							R.anim.activity_close_exit).show(mHomeFilmFragment)
					.hide(mCinemaListFragment).commitAllowingStateLoss();
			break;
		case R.id.cinema_rb:
			currentIndex = "1";
			topBarDivideLine.setVisibility(View.VISIBLE);
			// The first switch to cinemas adds the fragment and hides the film one in a single
			// transaction; later switches only show and hide.
			if (!mCinemaListFragment.isAdded()) {
				mFragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.activity_open_enter,
								R.anim.activity_open_exit)
						.add(R.id.film_and_cinema_container, mCinemaListFragment)
						.show(mCinemaListFragment).hide(mHomeFilmFragment)
						.commitAllowingStateLoss();
			} else {
				mFragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.activity_open_enter,
								R.anim.activity_open_exit).show(mCinemaListFragment)
						.hide(mHomeFilmFragment).commitAllowingStateLoss();
			}
			break;
		}

	}

	/**
	 * 打开给定url的页面：url、可选标题、可选顶栏样式
	 */
	@Override
	protected void openPage(String... jumpToUrl) {
		Intent intent = new Intent();
		// At least one argument is required: index 0 is the URL, and the title and top-bar style
		// are copied only when passed.
		intent.putExtra("url", jumpToUrl[0]);
		if (jumpToUrl.length > 1) {
			intent.putExtra("title", jumpToUrl[1]);
		}
		if (jumpToUrl.length > 2) {
			intent.putExtra("topBarStyle", jumpToUrl[2]);
		}
		// Any URL containing "videoPlay" goes to the video player; all others open in the web page
		// activity.
		if (jumpToUrl[0].contains("videoPlay")) {
			intent.setClass(getActivity(), PlayVideoActivity.class);
		} else {
			intent.setClass(getActivity(), FirstDegWebViewActivity.class);
		}
		// SIGN_IN is rebuilt in onClick just before openPage is called with it, so this match
		// holds for that click and the result comes back as FIRST_REQUEST_CODE.
		if (HttpRequest.SIGN_IN.equals(jumpToUrl[0])) {
			startActivityForResult(intent, FIRST_REQUEST_CODE);
			LogUtil.i(TAG, "startActivityForResult FIRST_REQUEST_CODE = "
					+ FIRST_REQUEST_CODE);
		} else {
			startActivity(intent);
			LogUtil.i(TAG, "startActivity");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy ");
		// Cancelling stops further runs of the speed sampler; nulling it makes a repeated call
		// skip this block.
		if (netSpeedTask != null) {
			netSpeedTask.cancel();
			netSpeedTask = null;
		}
		EventBusManager.unregister(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}

	@Override
	public void loadUrl(String url) {
		if (null == webView) {
			return;
		}
		webView.xfkLoadUrl(url);
	}

	@Override
	public boolean canGoBack() {
		LogUtil.i(TAG, "canGoBack");
		// Always false, so this fragment's web view never consumes a back press; goBack only logs.
		return false;
	}

	@Override
	public void goBack() {
		LogUtil.i(TAG, "goBack");
	}

	/**
	 * 加载app优惠活动
	 *
	 * @param actUrl
	 */
	private void jumpToActDetail(String actUrl) {
		// Cleared before opening, so onResume does not open the same activity page again when the
		// user returns.
		MainActivity.isFirstPush = false;
		openPage(actUrl, "", "0", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// The host is cast to MainActivity, so this fragment must live in that activity. The
		// activity page opens only while the first-push flag is still set.
		actUrl = ((MainActivity) activity).getActUrl();
		if (!TextUtil.isStrEmpty(actUrl) && MainActivity.isFirstPush) {
			jumpToActDetail(actUrl);
		}
		// The choose-city page can store a new name. For example, going from the default to
		// another city updates the title on return, while an unchanged name is skipped.
		String setlectedCityName = ShareUtil.getString(activity, "setlectedCityName", "");
		// 切换城市
		if (!TextUtil.isStrEmpty(setlectedCityName)
				&& !setlectedCityName.equals(currentCityName)) {
			changeCityName(setlectedCityName);
		}
	}

	private void changeCityName(String setlectedCityName) {
		currentCityName = setlectedCityName;
		cityNameView.setText(setlectedCityName);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");

	}

	@Override
	public void onRefresh() {
		LogUtil.i(TAG, "onRefresh");

	}

	/**
	 * Records load timings in fields of the base client. startTime is set when a URL is
	 * intercepted, startResponseTime at the next page start, endTime when the page becomes visible
	 * and finishEndTime when it finishes. For example, with 1000, 1300 and 1800 ms,
	 * durationResponse is 300, loadTime 800 and durationCloseLoad 500.
	 */
	public class MyWebViewClient extends BaseX5WebViewClient {
		public MyWebViewClient(Activity activity, RelativeLayout loadingOverlay,
				MyGifView progress, LinearLayout errorLayout, ImageView errorImage,
				TextView errorText) {
			super(activity, loadingOverlay, progress, errorLayout, errorImage, errorText);
		}

		/**
		 * 在这个回调中的URL跳转中可以来拦截页面
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("HomeAppFragment shouldOverrideUrlLoading", "url==" + url);
			isStartResponseTime = true;
			startTime = System.currentTimeMillis();
			LogUtil.i(TAG,
					"startTime = " + FormatUtil.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			LogUtil.i(TAG,
					"总内存："
							+ MobileUtil.formatFileSize(
									MobileUtil.getTotalMemorySize(HomeAppFragment.this.activity), false)
							+ ",可用内存:"
							+ MobileUtil.formatFileSize(
									MobileUtil.getAvailableMemory(HomeAppFragment.this.activity), false));
			// Available memory before the load. In debug builds onPageCommitVisible subtracts the
			// available memory after it, so 500 MB before and 480 MB after gives 20 MB used.
			loadUsedMemory = MobileUtil.getAvailableMemory(HomeAppFragment.this.activity);
			// URLs containing "https" go straight to the base client, unless they are _target=blank
			// or advUrl links.
			if (url != null && url.contains("https") && !url.contains("_target=blank") && !url.contains(advUrl)) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			// Returning true stops the web view from loading null, empty or about:blank URLs.
			if (url == null || "".equals(url) || "about:blank".equals(url)) {
				return true;
			} else {
				// The second-level page opens in a new activity, and this web view stays where it is.
				if (url.contains("_target=blank")) { // 跳转到二级页面
					openPage(url, "", "0", "");
					return true;
				}
				// advUrl links are swallowed: nothing is opened and the current page stays.
				if (url.contains(advUrl)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageCommitVisible(WebView view, String url) {
			endTime = System.currentTimeMillis();
			LogUtil.i(TAG, "endTime = " + FormatUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			loadTime = endTime - startTime;
			durationCloseLoad = endTime - startResponseTime;
			if (Constants.DEBUG) {
				loadUsedMemory -= MobileUtil.getAvailableMemory(HomeAppFragment.this.activity);
				LogUtil.i(TAG, "onPageCommitVisible,耗时:" + loadTime + "ms" + "\n使用内存："
						+ MobileUtil.formatFileSize(loadUsedMemory, false));
				DialogUtil.showToastMsg(HomeAppFragment.this.activity, "耗时:" + loadTime + "ms,使用内存:"
						+ MobileUtil.formatFileSize(loadUsedMemory, false));
			}
			super.onPageCommitVisible(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i(TAG, "onPageStarted url=" + url);
			LogUtil.i(TAG, "onPageStarted time = " + System.currentTimeMillis());
			// The flag is set in shouldOverrideUrlLoading, so only the first page start after an
			// interception records the response time.
			if (isStartResponseTime) {
				startResponseTime = System.currentTimeMillis();
				durationResponse = startResponseTime - startTime;
				isStartResponseTime = false;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			finishEndTime = System.currentTimeMillis();
			LogUtil.i(TAG,
					"finishEndTime = "
							+ FormatUtil.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			LogUtil.i(TAG, "finishEndTime = " + finishEndTime);
			// Measured from the interception time, so it includes the response wait as well as
			// rendering.
			finishLoadTime = finishEndTime - startTime;
			LogUtil.i(TAG, "onPageFinished,耗时:" + finishLoadTime + "ms");
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.i(TAG, "onSaveInstanceState=" + outState.toString());
	}

	@Override
	public void refreshNotify() {
		super.refreshNotify();
		LogUtil.i(TAG, "refreshNotify");
	}

	/**
	 * 设置默认的城市信息
	 */
	public void setDefaultCity() {
		// 设置默认的城市编码和名称
		String areaName = ShareUtil.getString(XfkApplicationLike.getContext(),
				"setlectedCityName", "南京市");
		// When nothing is saved, the default name and Constants.defaultAreaNo are used, and the
		// web view still gets the area cookie URL.
		String areaNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
				Constants.defaultAreaNo);
		JSONObject object = new JSONObject();
		try {
			object.put("areaNo", areaNo);
			object.put("areaName", areaName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ShareUtil.putString(getActivity(), object.toString(), areaNo, areaName);// 用于htm页面获取city信息
		changeCityName(areaName);
		// The area number is appended as a query parameter to the area cookie URL, and the result
		// is loaded into this fragment's web view.
		String url = HttpRequest.AREA_COOKIE + "&areaNo=" + areaNo;
		loadUrl(url);
	}

	/**
	 * 设置定位城市信息信息
	 */
	public void setLocationCity() {
		// Uses the located city, with empty defaults. Unlike setDefaultCity, it also makes both
		// child lists reload for the new city.
		String areaNo = ShareUtil.getString(getActivity(), "locationCityNo", "");
		String areaName = ShareUtil.getString(getActivity(), "locationCityName", "");
		JSONObject object = new JSONObject();
		try {
			object.put("areaNo", areaNo);
			object.put("areaName", areaName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ShareUtil.putString(getActivity(), object.toString(), areaNo, areaName);// 用于htm页面获取city信息
		changeCityName(areaName);
		String url = HttpRequest.AREA_COOKIE + "&areaNo=" + areaNo;
		loadUrl(url);
		mHomeFilmFragment.changeCity();
		if (mCinemaListFragment.isAdded()) {
			mCinemaListFragment.getCinemas();
		}
	}

	/**
	 * 提示切换城市
	 */
	private void promtSwitchCity() {
		// 用于判断是否是第一次切换城市
		int first = ShareUtil.getInt(getActivity(), "isFirstSwitch", 0);
		LogUtil.i(TAG, "first= " + first + ",change city");
		LogUtil.i(TAG, "setlectedCityNo=" + selectedCityNo);
		LogUtil.i(TAG,
				"setlectedCityName=" + ShareUtil.getString(getActivity(), "setlectedCityName", ""));
		LogUtil.i(TAG,
				"locationCityNo=" + ShareUtil.getString(getActivity(), "locationCityNo", ""));
		LogUtil.i(TAG,
				"locationCityName=" + ShareUtil.getString(getActivity(), "locationCityName", ""));
		// first is read after initView reset the counter. The prompt also needs the guide to have
		// been shown on an earlier creation.
		if (first < 1 && isShowGuide) {
			final String locationCityNo = ShareUtil.getString(getActivity(), "locationCityNo", "");
			final String locationCityName = ShareUtil.getString(getActivity(), "locationCityName",
					"");
			// 判断定位城市是否与已选城市不同
			if (!FormatUtil.isEmpty(locationCityNo) && !FormatUtil.isEmpty(selectedCityNo)
					&& !selectedCityNo.equals(locationCityNo)) {
				DialogUtil.showAlertDialogDefaultTitle(
						activity,
						String.format(TextUtil.getString(R.string.switchCityTip),
								locationCityName), TextUtil.getString(R.string.cancel),
						TextUtil.getString(R.string.changecity));
				// The right button switches the city the same way setLocationCity does, but with
				// the values captured when the prompt was built.
				DialogUtil
						.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

							@Override
							public void onClick() {
								JSONObject object = new JSONObject();
								try {
									object.put("areaNo", locationCityNo);
									object.put("areaName", locationCityName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								changeCityName(locationCityName);// 用于改变顶部城市名称
								ShareUtil.putString(getActivity(), object.toString(),
										locationCityNo, locationCityName);// 用于htm页面获取city信息
								String url = HttpRequest.AREA_COOKIE + "&areaNo="
										+ locationCityNo;
								loadUrl(url);
								mHomeFilmFragment.changeCity();
								if (mCinemaListFragment.isAdded()) {
									mCinemaListFragment.getCinemas();
								}
							}
						});
				// The counter grows when the prompt is shown, whether or not the user switches.
				ShareUtil.putInt(getActivity(), "isFirstSwitch", first + 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap within the fast-double-click window is dropped, so a page is not opened
		// twice.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_bt:
			openPage(HttpRequest.CHOSE_CITY);
			break;
		case R.id.header_right_layout:
		case R.id.ib_header_right_layout:
			// The sign-in URL is rebuilt on each tap with the two device values, and openPage
			// matches against it to start the page for a result.
			HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index&appOnlyFlag="
					+ DeviceUtil.getDeviceInfoId(XfkApplicationLike.getContext())
					+ "&appOnlyEncrypt="
					+ DeviceUtil.getDeviceInfoIdAes(XfkApplicationLike.getContext());
			openPage(HttpRequest.SIGN_IN);
			break;
		case R.id.reload_btn:
			((MainActivity) getActivity()).refreshAll();
			break;
		case R.id.btn_test:
			startActivity(new Intent(activity, QiyuCustomActivity.class));
			break;
		}
	}

	private void setRedDotMsg(int redDotType, boolean isShow) {
		((MainActivity) activity).showRed(redDotType, isShow);
	}

	/**
	 * 显示第一次引导页
	 */
	private void showGuideDialog() {
		// The stored flag is read before it is written, so the guide appears only once across
		// creations.
		isShowGuide = ShareUtil.getBoolean(activity, "isShowGuide", false);
		if (isShowGuide) {
			return;
		}
		new GuideDialog(activity).show();
		ShareUtil.putBoolean(activity, "isShowGuide", true);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.i(TAG, "onHiddenChanged=" + hidden);
		// When shown, the placeholder view is set to the real status bar height. Its layout params
		// are cast to LinearLayout's, so its parent must be a LinearLayout.
		if (!hidden) {
			statusBarView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusBarView
					.getLayoutParams();
			statusParams.height = StatusBarUtil.getStatusBarHeight(getActivity());
			statusBarView.setLayoutParams(statusParams);
		}
		// Forwarded to the film fragment even when the cinema tab is the visible one.
		mHomeFilmFragment.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The child fragments are removed with the view because initData creates and adds new
		// instances each time the view is created. The cinema fragment is removed only if it was
		// added.
		FragmentTransaction transaction = mFragmentManager.beginTransaction().remove(mHomeFilmFragment);
		if (mCinemaListFragment.isAdded()) {
			transaction.remove(mCinemaListFragment);
		}
		transaction.commitAllowingStateLoss();
	}
}
