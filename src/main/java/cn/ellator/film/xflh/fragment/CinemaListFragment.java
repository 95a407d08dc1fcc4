/*
 * Shows the cinemas of the selected city, often visited and nearest first, and fills in the films
 * on sale at the top cinema. getCinemas fetches the list, measures each cinema's distance from the
 * cached coordinates, sorts the list, appends a footer row and then calls getHotFilms, which
 * writes films into the row at loadPosition. The two requests share cinemaList, cityNo and
 * mBaseApi, so getHotFilms relies on getCinemas having run first. The location button reuses an
 * address cached less than 15 minutes ago, or starts a new location request whose listener updates
 * the address line.
 */
package cn.ellator.film.xflh.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.adapter.BaseRecyclerViewAdapter;
import cn.ellator.film.xflh.adapter.CinemaFilmsAdapter;
import cn.ellator.film.xflh.adapter.CinemaListAdapter;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.data.CinemaMsg;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;
import cn.ellator.film.xflh.location.LocationListener;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRCVLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 影院列表
 * @des CinemaListFragment
 */
public class CinemaListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Backing list of the adapter; after a successful load it holds the sorted cinemas plus one
     * empty footer entry at the end.
     */
    private ArrayList<CinemaMsg.BodyBean.Cinemas> cinemaList;
    private CinemaListAdapter cinemaListAdapter;
    private PullToRefreshRCVLinearLayout pullToRefreshRCVLinearLayout;
    private RecyclerView recyclerViewCinema;// 影院列表
    private ImageView iv_location_refresh;
    private TextView tv_location;
    private BaseApi mBaseApi;
    /**
     * Index of the cinema row that the next hot-film response is written into; set to 0 before
     * each reload so the films go to the first sorted cinema.
     */
    public int loadPosition;
    private Callback.Cancelable mCancelable;
    /**
     * Read on each getCinemas call and reused by getHotFilms, so both requests query the same
     * city.
     */
    private String cityNo;
    /**
     * Built in initListener and passed to the location API from the refresh button handler.
     */
    private LocationListener locationListener;
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_cinema_list;
    }

    public CinemaListAdapter getCinemaListAdapter() {
        return cinemaListAdapter;
    }

    @Override
    public void initView() {
        pullToRefreshRCVLinearLayout = findView(R.id.rcv_cinema_list);
        recyclerViewCinema = pullToRefreshRCVLinearLayout.getRefreshableView();
        loadingLayout = findView(R.id.load_bg);
        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailText = loadFailLayout.findViewById(R.id.tv_load_fail);
        tv_location = findView(R.id.tv_location);
        iv_location_refresh = findView(R.id.iv_location_refresh);
        reloadButton = loadFailLayout.findViewById(R.id.reload_btn);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        pullToRefreshRCVLinearLayout.setLayoutManager(manager);
        recyclerViewCinema.setHasFixedSize(true);
        recyclerViewCinema.setItemAnimator(null);
        pullToRefreshRCVLinearLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-to-refresh points loadPosition back at row 0, where the first cinema
                // lands after sorting.
                loadPosition = 0;
                getCinemas();
            }
        });
    }

    private void setAddress(String address) {
        // Removes the country label text from the address before inserting it into the location
        // format string.
        tv_location.setText(String.format(TextUtil.getString(R.string.location_info), address.replace(TextUtil.getString(R.string.china_label), "")));
    }

    @Override
    public void initListener() {
        // Uses cinemaListAdapter, which initData creates, so this must run after initData.
        cinemaListAdapter.setOnClickItemListener(new BaseRecyclerViewAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                // The last row is the footer added in getCinemas, which carries no cinema number.
                if (position == cinemaList.size() - 1) {
                    return;
                }
                LogUtil.i("-->", "click position=" + position);
                String cinemaNo = cinemaList.get(position).getCinemaNo();
                // Builds the schedule page URL from the cinema number, with an empty second
                // argument.
                String url = String.format(HttpRequest.SCHEDULE_LIST, cinemaNo, "");
                openPage(url);
            }
        });
        reloadButton.setOnClickListener(this);
        iv_location_refresh.setOnClickListener(this);

        // 设置定位监听
        locationListener = new LocationListener() {
            @Override
            public void locationString(String address) {
                // An empty result is ignored, and the refresh icon keeps spinning.
                if (TextUtils.isEmpty(address)) {
                    LogUtil.i("BaseFragment", "location address is empty");
                    return;
                }
                LogUtil.i("BaseFragment", "location address=" + address);
                setAddress(address);
                // Stops the rotation started in onClick once a usable address arrives.
                iv_location_refresh.clearAnimation();
            }

            @Override
            public void locationObject(JSONObject json) {
            }
        };
    }

    @Override
    protected void openPage(String... info) {
        // info[0] is the URL; an optional second and third value become the title and top bar
        // style extras.
        Intent intent = new Intent();
        intent.putExtra("url", info[0]);
        if (info.length > 1) {
            intent.putExtra("title", info[1]);
        }
        if (info.length > 2) {
            intent.putExtra("topBarStyle", info[2]);
        }
        intent.setClass(activity, FirstDegWebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        cinemaList = new ArrayList<>();
        // getCinemas changes cinemaList in place and then notifies this adapter, rather than
        // handing it a new list.
        cinemaListAdapter = new CinemaListAdapter(activity, cinemaList, this);
        recyclerViewCinema.setAdapter(cinemaListAdapter);
        // Shows the last cached address until the user asks for a fresh location.
        setAddress(ShareUtil.getString(XfkApplicationLike.getContext(), "locationAddress", ""));
        getCinemas();
        showProgressBar(true);
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void getCinemas() {
        // Tags the API with this class name; getHotFilms later uses the same instance.
        mBaseApi = BaseApi.setTag(this.getClass().getSimpleName());
        // The stored mobile number is sent as the card number.
        String cardNo = ShareUtil.getString(XfkApplicationLike.getContext(), "mobile", "");
        cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo", Constants.defaultAreaNo);
        mCancelable = mBaseApi.getCinemas(cityNo, "", cardNo, new HttpResponseListener() {
            @Override
            public void onSuccess(BaseResponse baseResponse, int tradeId) {
                if (baseResponse instanceof CinemaMsg) {
                    CinemaMsg msg = (CinemaMsg) baseResponse;
                    // The old rows, footer included, are dropped before the new response is copied
                    // in.
                    cinemaList.clear();
                    if (msg.getBody() != null && msg.getBody().getCinemas() != null) {
                        cinemaList.addAll(msg.getBody().getCinemas());
                    }
                    if (!cinemaList.isEmpty()) {
                        // Cached position; when nothing is cached, both values default to 0 and
                        // distances are measured from that point.
                        float lat = ShareUtil.getFloat(XfkApplicationLike.getContext(), "latitude", 0.0f);
                        float lng = ShareUtil.getFloat(XfkApplicationLike.getContext(), "longitude", 0.0f);
                        for (CinemaMsg.BodyBean.Cinemas cinema : cinemaList) {
                            // Each cinema's latlng must hold latitude, then longitude, separated
                            // by a comma; for example "31.2,121.5" gives latitude 31.2 and
                            // longitude 121.5.
                            String[] latlng = cinema.getLatlng().split(",");
                            double cinemaLat = Double.parseDouble(latlng[0]);
                            double cinemaLng = Double.parseDouble(latlng[1]);
                            double distance = DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(cinemaLat, cinemaLng));// 计算两点间的距离（米）
                            cinema.setDistance(distance);//计算出影院的距离
                        }

                        // Example: often visited cinema A at 5000 m and unvisited cinema B at 300
                        // m sort as A, B; two unvisited cinemas at 300 m and 5000 m sort nearest
                        // first. Equal distances compare as 0, and Collections.sort is stable, so
                        // such cinemas keep the server order.
                        Collections.sort(cinemaList, new Comparator<CinemaMsg.BodyBean.Cinemas>() {
                            @Override
                            public int compare(CinemaMsg.BodyBean.Cinemas o1, CinemaMsg.BodyBean.Cinemas o2) {
                                // An often visited cinema comes first, then the nearest.
                                if ((o1.getOftenGoTo() > 0) != (o2.getOftenGoTo() > 0)) {
                                    return o1.getOftenGoTo() > 0 ? -1 : 1;
                                }
                                double sub = o1.getDistance() - o2.getDistance();
                                if (sub > 0) {
                                    return 1;
                                } else if (sub < 0) {
                                    return -1;
                                }
                                return 0;
                        }
                        });
                        hideLoadFail();
                        cinemaList.add(new CinemaMsg.BodyBean.Cinemas());// 增加一个footer
                        // Placeholder appended after sorting so it stays last. Index 0 is
                        // therefore still the first real cinema, and the click handler skips the
                        // last row because it is this footer.
                        loadPosition = 0;
                        // Films for the first cinema are requested at once, and the response lands
                        // at loadPosition 0.
                        getHotFilms(cinemaList.get(0).getCinemaNo());//获取排在第一位影院的售票影片
                        recyclerViewCinema.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list hides the recycler and shows the empty-data message,
                        // passing false where onFailed passes true.
                        recyclerViewCinema.setVisibility(View.GONE);
                        showLoadFail(loadFailLayout, TextUtil.getString(R.string.dialog_empty_data), false);
                    }
                    // Runs in both branches, so the adapter reflects either the refilled or the
                    // cleared list.
                    cinemaListAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailed(int tradeId, String code, String message) {
                recyclerViewCinema.setVisibility(View.GONE);
                showLoadFail(loadFailLayout, message, true);
            }
            @Override
            public void onFinished() {
                // Runs after success or failure and ends both the initial progress bar and a
                // pull-to-refresh gesture.
                closeProgressBar();
                pullToRefreshRCVLinearLayout.onRefreshComplete();
            }
        });
    }

    public void getHotFilms(String cinemaNo) {
        // Reuses the mBaseApi and cityNo set by getCinemas, so this must not run before
        // getCinemas.
        mBaseApi.getHotFilms(cinemaNo, cityNo, new HttpResponseListener() {
            @Override
            public void onSuccess(BaseResponse baseResponse, int tradeId) {
                LogUtil.i("-->", "tradeId = " + tradeId + ",onSuccess=" + baseResponse.toString());
                if (baseResponse instanceof HotFilmMsg) {
                    HotFilmMsg msg = (HotFilmMsg) baseResponse;
                    // A missing body or film list leaves this empty, which clears the row's films
                    // below.
                    List<HotFilmMsg.BodyBean.FilmsInfo> hotFilmList = new ArrayList<>();
                    if (msg.getBody() != null && msg.getBody().getFilms() != null) {
                        hotFilmList.addAll(msg.getBody().getFilms());
                    }
                    // Stops the update when loadPosition no longer indexes a row, for example when
                    // a later getCinemas response has cleared the list.
                    if (loadPosition >= cinemaList.size()) {
                        return;
                    }
                    // The film list and its adapter are created once per cinema and then reused;
                    // later responses only replace the list contents.
                    if (cinemaList.get(loadPosition).getFilmAdapter() == null) {
                        ArrayList<HotFilmMsg.BodyBean.FilmsInfo> filmList = new ArrayList<>();
                        cinemaList.get(loadPosition).setFilms(filmList);
                        CinemaFilmsAdapter filmAdapter = new CinemaFilmsAdapter(activity, filmList);
                        cinemaList.get(loadPosition).setFilmAdapter(filmAdapter);
                    }
                    cinemaList.get(loadPosition).getFilms().clear();
                    cinemaList.get(loadPosition).getFilms().addAll(hotFilmList);
                    // Marks the row as loaded and expanded, then refreshes the inner film list and
                    // only this cinema row.
                    cinemaList.get(loadPosition).setVisible(true);
                    cinemaList.get(loadPosition).setGetFilms(true);
                    cinemaList.get(loadPosition).getFilmAdapter().notifyDataSetChanged();
                    cinemaListAdapter.notifyItemChanged(loadPosition);
                }
            }

            @Override
            public void onFailed(int tradeId, String code, String message) {
                LogUtil.i("-->", "tradeId = " + tradeId + ",onFailed=" + code);
            }

            @Override
            public void onFinished() {
                LogUtil.i("-->", "onFinished");
                // Hides the loading view whether or not the films arrived.
                closeLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                showProgressBar(true);
                // Same reset as pull-to-refresh, so the films go to the first sorted cinema.
                loadPosition = 0;
                getCinemas();
                break;
            case R.id.iv_location_refresh:
                iv_location_refresh.startAnimation(AnimationUtil.rotateAnimation());
                long currentTime = System.currentTimeMillis();
                long cacheLocationTime = ShareUtil.getLong(XfkApplicationLike.getContext(), "locationTime", 0);
                // Whole minutes since the cached fix: 600000 ms gives 10, which reuses the cache,
                // and 900000 ms gives 15, which starts a new location. A stored time of 0 means
                // nothing was cached, so a new location is always requested.
                long elapsedMinutes = (currentTime - cacheLocationTime) / (1000 * 60);
                if (cacheLocationTime > 0 && elapsedMinutes < 15) {
                    String cacheAddress = ShareUtil.getString(XfkApplicationLike.getContext(), "locationAddress", "");
                    setAddress(cacheAddress);
                    LogUtil.i("BaseFragment", "cache address=" + cacheAddress);
                    iv_location_refresh.clearAnimation();
                } else {//开始定位
                    // locationListener stops the rotation when a non-empty address comes back.
                    MapLocationUtils.getLocationApi(locationListener, MapLocationUtils.LOCATION_ADDRESS).startLocation();
                }
                break;
        }
    }

    @Override
    public void loadUrl(String url) {
    }

}
