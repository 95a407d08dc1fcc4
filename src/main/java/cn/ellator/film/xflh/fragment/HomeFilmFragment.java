/*
 * Builds the film home screen: a banner carousel of ad images above a two-page pager with the
 * hot-playing and coming-soon list fragments, all inside a swipe-to-refresh layout. initView
 * creates the views and the pager pages, and initData creates the banner URL list and the API,
 * then requests ads for the stored city. Every ad response, whether it succeeds or fails, goes
 * through initBanner, which replaces the banner images and falls back to a local default image.
 * The radio buttons and the pager drive each other, and changing to the second page reloads ads
 * and both lists through changeCity. Banner clicks and a pending activity URL from MainActivity
 * open a web page or a video player through openPage.
 */
package cn.ellator.film.xflh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.activity.PlayVideoActivity;
import cn.ellator.film.xflh.activity.QiyuCustomActivity;
import cn.ellator.film.xflh.adapter.FilmListPagerAdapter;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.data.BannerMsg;
import cn.ellator.film.xflh.bean.eventbus.UserEvent;
import cn.ellator.film.xflh.imageload.DefaultBannerImageLoader;
import cn.ellator.film.xflh.imageload.ImageLoader;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.utils.EventBusManager;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;
import cn.ellator.film.xflh.widget.HotAndComingFilmIndicator;

import com.google.android.material.appbar.AppBarLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import org.xutils.common.Callback.Cancelable;

import java.util.ArrayList;

/**
 * 电影首页 Fragment
 */
public class HomeFilmFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnBannerListener {

    private static final String TAG = "HomeFilmFragment";
    // 指定请求码
    private static final int FIRST_REQUEST_CODE = 1;
    private RadioGroup rg_film_List;
    private RadioButton rb_hot_playing, rb_will_playing;
    private Banner vp_film_banner;
    /**
     * Image URLs the banner shows. The list is created in initData and refilled by initBanner, and
     * index i is the image of bannerList entry i whenever ads were loaded.
     */
    private ArrayList<String> mBannerUrl;
    private ViewPager vp_film_list;
    private FilmListPagerAdapter mFilmListAdapter;
    private HotFilmListFragment mHotFilmListFragment;
    private ComingFilmListFragment mComingFilmListFragment;
    /**
     * Handle of the latest ad request; each getAdList call overwrites it.
     */
    private Cancelable mCancelable;
    /**
     * City used by getAdList, read from the "setlectedCityNo" preference with
     * Constants.defaultAreaNo as fallback; it is refreshed by initData and changeCity.
     */
    private String cityNo;
    private BaseApi mBaseApi;
    private String actUrl;
    /**
     * 热卖影片和即将上映栏目切换
     */
    private HotAndComingFilmIndicator hotAndComingFilmIndicator;
    /**
     * Ads from the last successful response, or null after a failure or an empty body;
     * OnBannerClick maps a banner position to an ad through it.
     */
    private ArrayList<BannerMsg.BannerBean.AdListBean> bannerList;
    String selectedCityNo;

    @Override
    public int getLayoutResID() {

        return R.layout.fragment_film_home;
    }

    @Override
    public void initView() {

        // Reads the same preference key as cityNo, but with an empty-string default instead of the
        // default area number.
        selectedCityNo = ShareUtil.getString(activity, "setlectedCityNo", "");

        vp_film_banner = findView(R.id.vp_film_banner);
        hotAndComingFilmIndicator = findView(R.id.hot_tab_bg);
        vp_film_list = findView(R.id.vp_film_list);
        rg_film_List = findView(R.id.rg_film_List);
        rb_hot_playing = findView(R.id.rb_hot_playing);
        rb_will_playing = findView(R.id.rb_will_playing);
        rg_film_List.setVisibility(View.VISIBLE);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);
        swipeRefreshLayout.setOnRefreshListener(HomeFilmFragment.this);
        swipeRefreshLayout.setCanScroll(false);
        vp_film_banner.setImageLoader(new DefaultBannerImageLoader());
        //设置图片点击事件
        vp_film_banner.setOnBannerListener(HomeFilmFragment.this);
        vp_film_banner.setBannerAnimation(Transformer.Default);
        // Pages are added in this order, so hot films are page 0 and coming films are page 1;
        // onPageSelected and onCheckedChanged rely on these indexes.
        mFilmListAdapter = new FilmListPagerAdapter(getChildFragmentManager());
        mHotFilmListFragment = new HotFilmListFragment();
        mComingFilmListFragment = new ComingFilmListFragment();
        mFilmListAdapter.addFragment(mHotFilmListFragment,
                TextUtil.getString(R.string.hot_playing));
        mFilmListAdapter.addFragment(mComingFilmListFragment,
                TextUtil.getString(R.string.will_play));
        vp_film_list.setAdapter(mFilmListAdapter);
        hotAndComingFilmIndicator.setupWithViewPager(vp_film_list);
        // Starts on the hot tab, matching page 0 of the pager.
        rb_hot_playing.setChecked(true);

    }

    /**
     * A null response, which onFailed passes, or any non-BannerMsg response leaves mBannerUrl
     * empty, so the default image is used. For example, a response with 3 ads gives 3 URLs and
     * sets bannerList, while a failure gives one local URL and leaves bannerList null.
     */
    private void initBanner(BaseResponse response) {

        // Clear first so that each load replaces the banner images and their ads instead of
        // appending to them. mBannerUrl is created in initData, so this must run after initData.
        mBannerUrl.clear();
        bannerList = null;

        if (response instanceof BannerMsg) {
            LogUtil.i("getAdList BannerMsg=" + response.toString());

            BannerMsg.BannerBean body = ((BannerMsg) response).getBody();

            if ((body != null) && (body.getAdList() != null)) {
                // Keeps the ad list so that a banner click at position i finds the ad whose image
                // was added at index i.
                bannerList = (ArrayList<BannerMsg.BannerBean.AdListBean>) body.getAdList();
                for (BannerMsg.BannerBean.AdListBean bean : bannerList) {
                    mBannerUrl.add(bean.getNewADImgUrl());
                }
            }
        }

        // Ensures the banner never gets an empty list; a local resource URI for bg_default_banner
        // is shown instead.
        if (mBannerUrl.size() == 0) {
            //本地banner图
            mBannerUrl.add(ImageLoader.resourceIdToUri(XfkApplicationLike.getContext(),
                    R.drawable.bg_default_banner).toString());
        }

        vp_film_banner.update(mBannerUrl);
    }

    /**
     * Rereads the stored city, then reloads the ads and both lists. Hot films are requested with
     * isFirst true, so the hot list shows its loading overlay; the coming list does not.
     */
    public void changeCity() {

        cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
                Constants.defaultAreaNo);
        getAdList();
        mHotFilmListFragment.getHotFilms(true);
        mComingFilmListFragment.getComingFilms(false);
    }

    /**
     * mBannerUrl must exist before getAdList, because its callbacks reach initBanner, which clears
     * and fills this list.
     */
    @Override
    public void initData() {

        mBannerUrl = new ArrayList<>();
        mBaseApi = BaseApi.getInstance().setTag(getClass().getSimpleName());
        cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
                Constants.defaultAreaNo);
        getAdList();
    }

    /**
     * 获取首页Banner的图片地址数据
     */
    private void getAdList() {
        // On success and on failure, the banner is rebuilt, and a failure shows the default image.
        // onFinished runs in both cases and stops the refresh spinner that onRefresh leaves
        // running.
        mCancelable = mBaseApi.getAdList(cityNo, "", new HttpResponseListener() {
            @Override
            public void onSuccess(BaseResponse response, int tradeId) {
                LogUtil.i("tradeId = " + tradeId + ",onSuccess=" + response.toString());
                initBanner(response);
            }

            @Override
            public void onFailed(int tradeId, String errorCode, String msg) {
                LogUtil.i("getAdList onFailed tradeId = " + tradeId + ", errorCode=" + errorCode);
                initBanner(null);
            }

            @Override
            public void onFinished() {
                LogUtil.i("getAdList onFinished");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads params[0] to params[2] as url, title and top bar style, so callers must pass at least
     * three values; the fourth value callers pass is not read.
     */
    @Override
    protected void openPage(String... params) {

        Intent intent = new Intent();
        intent.putExtra("url", params[0]);
        intent.putExtra("title", params[1]);
        intent.putExtra("topBarStyle", params[2]);
        // A URL containing "videoPlay" opens the video player; every other URL opens the web view
        // page.
        if (params[0].contains("videoPlay")) {
            intent.setClass(getActivity(), PlayVideoActivity.class);
        } else {
            intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        }
        // Started with request code 1; onActivityResult below only logs the result.
        startActivityForResult(intent, FIRST_REQUEST_CODE);
        LogUtil.i("startActivityForResult FIRST_REQUEST_CODE = " + FIRST_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        LogUtil.i("onDestroy ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {

        super.onStop();
        LogUtil.i("onStop");
    }

    /**
     * Does nothing while the inherited webView is null.
     */
    @Override
    public void loadUrl(String url) {

        if (webView == null) {
            return;
        }

        webView.xfkLoadUrl(url);
    }

    /**
     * Always reports no back history, so goBack is only a log call.
     */
    @Override
    public boolean canGoBack() {

        LogUtil.i("canGoBack");

        return false;
    }

    @Override
    public void goBack() {

        LogUtil.i("goBack");
    }

    /**
     * Clears isFirstPush before opening, so the check in onResume does not open the same activity
     * page again when this fragment resumes.
     */
    private void jumpToActDetail(String actUrl) {

        MainActivity.isFirstPush = false;
        openPage(actUrl, "", "0", "");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        LogUtil.i("onSaveInstanceState=" + outState.toString());
    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void onResume() {

        super.onResume();

        // Banner auto-play follows the fragment lifecycle: it starts here, stops in onPause, and
        // is toggled in onHiddenChanged.
        vp_film_banner.startAutoPlay();
        LogUtil.i("onResume");
        // Assumes the host activity is MainActivity; a non-empty URL is opened only while
        // MainActivity.isFirstPush is still true.
        actUrl = ((MainActivity) activity).getActUrl();

        if (!TextUtil.isStrEmpty(actUrl) && MainActivity.isFirstPush) {
            jumpToActDetail(actUrl);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Guards against the banner not yet having been looked up by initView.
        if (vp_film_banner != null){
            vp_film_banner.stopAutoPlay();
        }
        LogUtil.i("onPause");
    }

    /**
     * Called when the fragment is shown or hidden among sibling fragments; a hidden fragment stops
     * its banner from auto-playing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        LogUtil.i("onHiddenChanged=" + hidden);
        super.onHiddenChanged(hidden);

        if (vp_film_banner == null) {
            return;
        }

        if (hidden) {
            vp_film_banner.stopAutoPlay();
        } else {
            vp_film_banner.startAutoPlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult");
    }

    @Override
    public void initListener() {

        ((AppBarLayout) findView(R.id.app_bar)).addOnOffsetChangedListener(
                new AppBarLayout.OnOffsetChangedListener() {

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                        // An offset of 0 means the app bar is fully expanded. Pull-to-refresh is
                        // enabled only then, so a downward swipe while the bar is collapsed
                        // scrolls instead of refreshing.
                        if (verticalOffset >= 0) {
                            swipeRefreshLayout.setEnabled(true);//设置手势效果
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }
                    }
                });

        vp_film_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 checks the hot button; any other page checks the coming button and calls
                // changeCity, so each move to page 1 reloads ads and both lists.
                switch (position) {
                    case 0:
                        rb_hot_playing.setChecked(true);
                        break;
                    default:
                        rb_will_playing.setChecked(true);
                        changeCity();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Maps each radio button to its pager page, which keeps taps on the tabs in step with
        // swipes.
        rg_film_List.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_hot_playing:
                        vp_film_list.setCurrentItem(0);
                        break;
                    case R.id.rb_will_playing:
                        vp_film_list.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reloads ads and both lists without the loading overlays and posts a SIGN_POINT user event.
     * The spinner is stopped by getAdList's onFinished.
     */
    @Override
    public void onRefresh() {

        LogUtil.i("onRefresh");
        getAdList();
        mHotFilmListFragment.getHotFilms(false);
        mComingFilmListFragment.getComingFilms(false);
        EventBusManager.post(new UserEvent(UserEvent.SIGN_POINT));
    }

    @Override
    public void refreshNotify() {
        super.refreshNotify();
        LogUtil.i("refreshNotify");
    }

    @Override
    public void onClick(View v) {

        // Ignores a click that UiUtils.isFastDoubleClick reports as a fast double click, so a
        // double tap does not start two activities or reloads.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_test:
                startActivity(new Intent(activity, QiyuCustomActivity.class));
                break;

            case R.id.reload_btn:
                //加载失败 刷新所有界面
                ((MainActivity) getActivity()).refreshAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Ignores the click when there is no matching ad. For example, after a failed ad request
        // one default image is shown and bannerList is null, so tapping position 0 does nothing.
        if ((bannerList == null)||(bannerList.isEmpty())||(position >= bannerList.size())){
            return;
        }
        BannerMsg.BannerBean.AdListBean bean = bannerList.get(position);

        // Fills the banner_url string format with HttpRequest.HOME_URL and the ad id, in that
        // order.
        String url = String.format(TextUtil.getString(R.string.banner_url), HttpRequest.HOME_URL,bean.getAdId());

        openPage(url, "", "0", "");
    }
}
