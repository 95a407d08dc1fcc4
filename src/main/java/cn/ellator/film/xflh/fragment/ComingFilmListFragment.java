/*
 * Lists the films coming soon, grouped under a header row for each release date, and marks those
 * already on sale. getComingFilms fetches the films and sorts them by first date. It flags each
 * film whose number appears in hotFilmList, then rebuilds filmList as headers, films and one
 * footer. hotFilmList arrives through an EventBus event registered in initData and only affects
 * the flags at the next fetch. onDestroyView cancels the last request and unregisters from the
 * bus.
 */
package cn.ellator.film.xflh.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.adapter.BaseRecyclerViewAdapter;
import cn.ellator.film.xflh.adapter.ComingFilmsAdapter;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.data.ComingFilmMsg;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;
import cn.ellator.film.xflh.bean.eventbus.HotFilmListEvent;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.utils.EventBusManager;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * @des 即将上映列表
 */
public class ComingFilmListFragment extends BaseFragment implements View.OnClickListener {
    private ArrayList<ComingFilmMsg.BodyBean.ComingFilm> filmList;
    /**
     * Films on sale, replaced whenever a HotFilmListEvent arrives; it is empty until then, so a
     * fetch that runs before the event flags no film as on sale.
     */
    private List<HotFilmMsg.BodyBean.FilmsInfo> hotFilmList = new ArrayList<>();
    private ComingFilmsAdapter comingFilmsAdapter;
    private RecyclerView refresh_content_view;
    private BaseApi mBaseApi;
    private Callback.Cancelable mCancelable;
    private String cityNo;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_film_list;
    }

    @Override
    public void initView() {
        // Initial city; the click handler reads it again before each use.
        cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo", Constants.defaultAreaNo);
        refresh_content_view = findView(R.id.refresh_content_view);
        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailText = loadFailLayout.findViewById(R.id.tv_load_fail);
        reloadButton = loadFailLayout.findViewById(R.id.reload_btn);
        refresh_content_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        refresh_content_view.setHasFixedSize(true);
        refresh_content_view.setItemAnimator(null);
    }

    @Override
    public void initListener() {
        comingFilmsAdapter.setOnClickItemListener(new BaseRecyclerViewAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                // Only film rows open a detail page; date headers and the footer are ignored.
                if (comingFilmsAdapter.getItemViewType(position) != 0) {
                    return;
                }
                LogUtil.i("-->", "click position=" + position);
                // position indexes filmList directly, with header rows and the footer counted.
                String filmNo = filmList.get(position).getFilmNo();
                // Re-read the city so the detail page uses the currently selected city.
                cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
                        Constants.defaultAreaNo);
                String url = String.format(HttpRequest.FILM_DETAIL, filmNo, 2, cityNo);
                openPage(url);
            }
        });
        reloadButton.setOnClickListener(this);
    }

    @Override
    protected void openPage(String... info) {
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
        // Registered before the first fetch so that a HotFilmListEvent can be received;
        // onDestroyView unregisters.
        EventBusManager.register(this);

        filmList = new ArrayList<>();
        comingFilmsAdapter = new ComingFilmsAdapter(activity, filmList);
        refresh_content_view.setAdapter(comingFilmsAdapter);

        BaseApi.getInstance();
        // Must be set before getComingFilms, which sends no request while mBaseApi is null.
        mBaseApi = BaseApi.setTag(this.getClass().getSimpleName());
        getComingFilms(true);
    }

    public void getComingFilms(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        if (mBaseApi == null) {
            return;
        }
        mCancelable = mBaseApi.getComingFilms(new HttpResponseListener() {
            @Override
            public void onSuccess(BaseResponse baseResponse, int tradeId) {
                LogUtil.i("-->", "tradeId = " + tradeId + ",onSuccess=" + baseResponse.toString());
                if (baseResponse instanceof ComingFilmMsg) {
                    ComingFilmMsg msg = (ComingFilmMsg) baseResponse;
                    List<ComingFilmMsg.BodyBean.ComingFilm> allFilmList = new ArrayList<>();
                    // Rows are rebuilt from scratch on every successful response.
                    filmList.clear();
                    if (msg.getBody() != null && msg.getBody().getFilms() != null) {
                        allFilmList.addAll(msg.getBody().getFilms());
                        // 将上映列表中，日期早的排在前面
                        Collections.sort(allFilmList, new Comparator<ComingFilmMsg.BodyBean.ComingFilm>() {
                            @Override
                            public int compare(ComingFilmMsg.BodyBean.ComingFilm o1, ComingFilmMsg.BodyBean.ComingFilm o2) {
                                // Dates are compared in yyyy-MM-dd form and the result is mapped
                                // to -1, 0 or 1; Collections.sort is stable, so films with the
                                // same date keep the server order.
                                int sub = FormatUtil.timeCompare(o1.getFirstDate(), o2.getFirstDate(), "yyyy-MM-dd");
                                if (sub > 0) {
                                    return 1;
                                } else if (sub < 0) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }

                    // Date of the most recent header row; a new header is added whenever a film's
                    // date differs from it.
                    String showedDate = "";
                    for (ComingFilmMsg.BodyBean.ComingFilm comingFilm : allFilmList) {
                        // Cleared first, then set only when a hot film has the same film number.
                        comingFilm.setSale(false);
                        // 判断即将上映中的影片是否已经售票
                        for (HotFilmMsg.BodyBean.FilmsInfo hotFilm : hotFilmList) {
                            if (comingFilm.getFilmNo().equals(hotFilm.getFilmNo())) {
                                comingFilm.setSale(true);
                                break;
                            }
                        }
                        // 按照上映列表列表显示每个上映日期
                        if (!showedDate.equals(comingFilm.getFirstDate())) {
                            ComingFilmMsg.BodyBean.ComingFilm date
                                    = new ComingFilmMsg.BodyBean.ComingFilm(comingFilm.getFirstDate());
                            filmList.add(date);
                            showedDate = comingFilm.getFirstDate();
                        }
                        filmList.add(comingFilm);
                    }
                    // filmList is non-empty only when at least one film arrived, because every
                    // film in allFilmList adds its own row.
                    if (filmList.size() > 0) {
                        filmList.add(new ComingFilmMsg.BodyBean.ComingFilm());// 增加一个footer
                        hideLoadFail();
                        refresh_content_view.setVisibility(View.VISIBLE);
                    } else {
                        refresh_content_view.setVisibility(View.GONE);
                        // An empty result shows the empty-data message, passing false where
                        // onFailed passes true.
                        showLoadFail(loadFailLayout, TextUtil.getString(R.string.dialog_empty_data), false);
                    }
                    comingFilmsAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailed(int tradeId, String code, String message) {
                refresh_content_view.setVisibility(View.GONE);
                showLoadFail(loadFailLayout, message, true);
            }
            @Override
            public void onFinished() {
                // Hides the loading view after success or failure.
                closeLoading();
            }
        });

    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                // Repeated fast taps are ignored, so each tap burst starts one request.
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                getComingFilms(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(HotFilmListEvent event) {
        // Only stores the list; the sale flags already shown change on the next getComingFilms
        // call.
        this.hotFilmList = event.hotFilmList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCancelable != null) {
            // Cancels the last coming-films request if one was started.
            mCancelable.cancel();
        }
        //解绑事件
        EventBusManager.unregister(this);
    }
}
