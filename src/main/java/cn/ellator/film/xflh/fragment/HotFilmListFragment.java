/*
 * Lists the hot-playing films for the stored city and opens a film's detail page in the web view
 * activity. initView sets up the RecyclerView and the load-fail views, initData creates the film
 * list and adapter and sends the first request, and initListener wires item and reload clicks.
 * getHotFilms refills the list the adapter shares, flags some films for sale, appends an empty
 * placeholder row, posts the list on the event bus and notifies the adapter. When the request
 * fails or returns no films, the list is hidden and the load-fail layout is shown instead.
 */
package cn.ellator.film.xflh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.adapter.BaseRecyclerViewAdapter;
import cn.ellator.film.xflh.adapter.HotFilmsAdapter;
import cn.ellator.film.xflh.api.BaseApi;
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

import org.xutils.common.Callback.Cancelable;

import java.util.ArrayList;

/**
 * 热映影片 Fragment
 */
public class HotFilmListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView refresh_content_view; // 內容区域
    private BaseApi mBaseApi; // API
    /**
     * The same list instance is given to the adapter, so getHotFilms refills it in place. When it
     * is not empty, its last element is an empty placeholder row.
     */
    private ArrayList<HotFilmMsg.BodyBean.FilmsInfo> filmList;
    private HotFilmsAdapter hotFilmsAdapter;
    private Cancelable mCancelable;
    private String cityNo;

    @Override
    public int getLayoutResID() {

        return R.layout.fragment_film_list;
    }

    @Override
    public void loadUrl(String url) {

    }

    /**
     * Looks up the inherited load-fail views that showLoadFail and the reload click use.
     */
    @Override
    public void initView() {

        cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
                Constants.defaultAreaNo);

        refresh_content_view = findView(R.id.refresh_content_view);
        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailText = loadFailLayout.findViewById(R.id.tv_load_fail);
        reloadButton = loadFailLayout.findViewById(R.id.reload_btn);

        refresh_content_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        refresh_content_view.setHasFixedSize(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        LogUtil.i("onSaveInstanceState=" + outState.toString());
    }

    @Override
    public void initListener() {

        // Uses hotFilmsAdapter, which initData creates, so initData has to run before this method.
        hotFilmsAdapter.setOnClickItemListener(new BaseRecyclerViewAdapter.OnClickItemListener() {

            @Override
            public void onItemClick(int position) {

                if (UiUtils.isFastDoubleClick()) {
                    return;
                }

                // 最后一项是列表尾部占位
                if (position == filmList.size() - 1) {
                    return;
                }

                String filmNo = filmList.get(position).getFilmNo();
                // Rereads the city at click time, so a city changed after the list loaded is used
                // in the detail URL.
                cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo",
                        Constants.defaultAreaNo);
                // FILM_DETAIL is filled with film number, the constant 1, and city, in that
                // order.
                String url = String.format(HttpRequest.FILM_DETAIL, filmNo, 1, cityNo);
                openPage(url);
            }
        });
        reloadButton.setOnClickListener(this);
    }

    /**
     * Only the URL is required; title and top bar style are added when the caller passes them. The
     * page is started through the host activity, with no result requested.
     */
    @Override
    protected void openPage(String... params) {

        Intent intent = new Intent();
        intent.putExtra("url", params[0]);

        if (params.length > 1) {
            intent.putExtra("title", params[1]);
        }

        if (params.length > 2) {
            intent.putExtra("topBarStyle", params[2]);
        }

        intent.setClass(activity, FirstDegWebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        filmList = new ArrayList<>();
        // Hands the adapter the same list that getHotFilms later refills.
        hotFilmsAdapter = new HotFilmsAdapter(activity, filmList);
        refresh_content_view.setAdapter(hotFilmsAdapter);
        mBaseApi = BaseApi.getInstance().setTag(getClass().getSimpleName());
        getHotFilms(true);
    }

    /**
     * 获取热影影片
     */
    public void getHotFilms(boolean isFirst) {

        // The loading overlay is shown only for first loads and reloads; onFinished closes it.
        if (isFirst) {
            showLoading();
        }

        String selectCityNo =
                ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo", Constants.defaultAreaNo);
        // Before initData, mBaseApi is null and no request is sent.
        if (mBaseApi == null) {
            return;
        }

        mCancelable = mBaseApi.getHotFilms("", selectCityNo, new HttpResponseListener() {

            @Override
            public void onSuccess(BaseResponse response, int tradeId) {

                LogUtil.i("tradeId = " + tradeId + ",onSuccess=" + response.toString());

                if (response instanceof HotFilmMsg) {
                    HotFilmMsg filmMsg = (HotFilmMsg) response;

                    // Clearing first makes each response replace the old films. If the body or its
                    // film list is null, the list stays empty and the empty-data message is shown.
                    filmList.clear();

                    if ((filmMsg.getBody() != null) && (filmMsg.getBody().getFilms() != null)) {
                        filmList.addAll(filmMsg.getBody().getFilms());
                    }

                    String currentTime = FormatUtil.getCurrentTime("yyyy-MM-dd");
                    for (HotFilmMsg.BodyBean.FilmsInfo info : filmList) {
                        // Compares today against each film's first date in yyyy-MM-dd format; a
                        // result of -1 marks the film with setSale(true).
                        int compare = FormatUtil.timeCompare(currentTime, info.getFirstDate(), "yyyy-MM-dd");
                        if (compare == -1) {
                            info.setSale(true);
                        }
                    }

                    // The placeholder is appended only when there is at least one film. For
                    // example, 5 films make a list of 6, and clicking index 5 is ignored by
                    // onItemClick.
                    if (filmList.size() > 0) {
                        filmList.add(new HotFilmMsg.BodyBean.FilmsInfo());
                        hideLoadFail();
                        refresh_content_view.setVisibility(View.VISIBLE);
                    } else {
                        refresh_content_view.setVisibility(View.GONE);
                        showLoadFail(loadFailLayout, TextUtil.getString(R.string.dialog_empty_data),
                                false);
                    }

                    // Subscribers get the list including the trailing placeholder row.
                    EventBusManager.post(new HotFilmListEvent(filmList));

                    hotFilmsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int tradeId, String errorCode, String msg) {

                // Hides the list and shows the failure message, passing true here, while the
                // empty-data case above passes false.
                refresh_content_view.setVisibility(View.GONE);
                showLoadFail(loadFailLayout, msg, true);
            }

            @Override
            public void onFinished() {

                closeLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Reload is protected against double taps and requests again with the loading overlay.
            case R.id.reload_btn:

                if (UiUtils.isFastDoubleClick()) {
                    return;
                }

                getHotFilms(true);
                break;

            default:
                break;
        }
    }
}
