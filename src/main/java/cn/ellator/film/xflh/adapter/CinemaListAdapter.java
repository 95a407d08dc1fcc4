/*
 * Binds cinema entries into rows showing name, address, distance, service badges, discount labels
 * and a collapsible horizontal film strip. The final position uses a separate view type and
 * layout, and binding skips it. Each cinema bean carries its own film list, CinemaFilmsAdapter and
 * expanded flag, so a recycled row is rebuilt from the bean. Expanding a cinema whose films were
 * never fetched hands the load to the owning CinemaListFragment. Taps on the discount label and on
 * films open FirstDegWebViewActivity through openWebPage.
 */
package cn.ellator.film.xflh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.activity.BaseActivity;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.bean.data.CinemaMsg;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;
import cn.ellator.film.xflh.fragment.CinemaListFragment;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CinemaListAdapter extends BaseRecyclerViewAdapter {

    /**
     * The owning fragment loads films for a row, shows the loading dialog and supplies the adapter
     * to refresh after a collapse.
     */
    private CinemaListFragment cinemaListFragment;

    @Override
    protected void onBindDataToView(CommonViewHolder holder, Object cinemas, int position) {
        // Every entry in this adapter's list is a CinemaMsg.BodyBean.Cinemas.
        bindCinemaItem(holder, (CinemaMsg.BodyBean.Cinemas) cinemas, position);
    }

    public CinemaListAdapter(Context context, List<CinemaMsg.BodyBean.Cinemas> cinemas, CinemaListFragment fragment) {
        super(context, cinemas);
        cinemaListFragment = fragment;
    }

    protected void bindCinemaItem(final CommonViewHolder holder, final CinemaMsg.BodyBean.Cinemas cinemas, final int position) {
        // The last position uses the item_not_more_layout footer (see getItemViewType), which has
        // none of the cinema views, so binding stops here.
        if (position == mBeans.size() - 1) {
            //  不处理
            return;
        }
        holder.setText(R.id.tv_cinema_item_name, cinemas.getCinemaName());
        if (cinemas.getOftenGoTo() > 0) {
            //  是常去影院
            holder.getView(R.id.iv_cinema_item_type).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_cinema_item_type).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_cinema_item_address, cinemas.getAddress());
        // Each badge is set in both branches because rows are recycled. Any value other than 1
        // hides it.
        if (cinemas.getIsBack() == 1) {
            //  支持退票
            holder.getView(R.id.tv_tui).setVisibility(View.VISIBLE);
        } else {
            //  不支持退票
            holder.getView(R.id.tv_tui).setVisibility(View.GONE);
        }
        if (cinemas.getIsChange() == 1) {
            //  支持改签
            holder.getView(R.id.tv_refund).setVisibility(View.VISIBLE);
        } else {
            //  不支持改签
            holder.getView(R.id.tv_refund).setVisibility(View.GONE);
        }
        if (cinemas.getIsSnacks() == 1) {
            //  支持预定小吃
            holder.getView(R.id.tv_goods).setVisibility(View.VISIBLE);
        } else {
            //  不支持预定小吃
            holder.getView(R.id.tv_goods).setVisibility(View.GONE);
        }
        setDistance(holder, cinemas);
        final View moreInfo = holder.getView(R.id.ll_cinema_item_switch);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreInfo.getLayoutParams();
        // The margin is reset to x200 first so that a recycled row that showed labels does not
        // keep x290. Either label, or both, raises it to x290.
        layoutParams.topMargin = TextUtil.getDimensionPx(R.dimen.x200);
        if ("1".equals(cinemas.getDiscountFlag())) {
            //  会员折扣标签
            holder.getView(R.id.tv_vip_label).setVisibility(View.VISIBLE);
            // Double.parseDouble throws NumberFormatException if discountMoney is not numeric.
            holder.setText(R.id.tv_vip_label, String.format(TextUtil.getString(R.string.vip_discount),
                    FormatUtil.formatFloat_1(Double.parseDouble(cinemas.getDiscountMoney()))));
            layoutParams.topMargin = TextUtil.getDimensionPx(R.dimen.x290);
        } else {
            holder.getView(R.id.tv_vip_label).setVisibility(View.GONE);
        }
        if (!TextUtil.isStrEmpty(cinemas.getActivityId())) {
            //  活动优惠标签
            holder.getView(R.id.tv_discount_label).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_discount_label, String.format(TextUtil.getString(R.string.movie_discount),
                    FormatUtil.formatFloat_1(Double.parseDouble(cinemas.getActivityPrice()))));
            layoutParams.topMargin = TextUtil.getDimensionPx(R.dimen.x290);
        } else {
            holder.getView(R.id.tv_discount_label).setVisibility(View.GONE);
        }
        // The margin is applied once, after both labels have decided it.
        moreInfo.setLayoutParams(layoutParams);
        holder.getView(R.id.tv_discount_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                // The page title is empty and the style is "0". The fourth argument is never read
                // by openWebPage, which uses only the first three.
                String url = String.format(TextUtil.getString(R.string.discount_url), HttpRequest.HOME_URL, cinemas.getActivityId());
                openWebPage(url, "", "0", "");
            }
        });
        final View filmListLayout = holder.getView(R.id.fl_film_list);
        final RecyclerView filmListView = holder.getView(R.id.rv_cinema_film_list);
        CinemaFilmsAdapter filmsAdapter;
        // The first bind creates an empty film list and adapter and stores both on the bean. Later
        // binds reuse that adapter and only refresh it.
        if (cinemas.getFilmAdapter() == null) {
            //  影片适配器
            List<HotFilmMsg.BodyBean.FilmsInfo> films = new ArrayList<>();
            cinemas.setFilms(films);
            filmsAdapter = new CinemaFilmsAdapter(mContext, films);
            filmsAdapter.setOnClickItemListener(new OnClickItemListener() {
                @Override
                public void onItemClick(int position) {
                    if (UiUtils.isFastDoubleClick()) {
                        return;
                    }
                    //  场次列表
                    String cinemaNo = cinemas.getCinemaNo();
                    // Here position is the film's index in the inner adapter, not the cinema row.
                    String filmNo = cinemas.getFilms().get(position).getFilmNo();
                    String url = String.format(HttpRequest.SCHEDULE_LIST, cinemaNo, filmNo);
                    // Only a URL is passed, so no title or style extras are set.
                    openWebPage(url);
                }
            });
            cinemas.setFilmAdapter(filmsAdapter);
        } else {
            filmsAdapter = cinemas.getFilmAdapter();
            filmsAdapter.notifyDataSetChanged();
        }
        // Each bind gives the strip a new horizontal LinearLayoutManager before reattaching the
        // cached adapter.
        filmListView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        filmListView.setAdapter(filmsAdapter);

        final List films = cinemas.getFilms();
        final View nullFilm = holder.getView(R.id.tv_null_film);
        // The bean's flag restores the expanded or collapsed state. The empty-film notice appears
        // only when expanded with a null or empty list.
        if (cinemas.isVisible()) {
            filmListLayout.setVisibility(View.VISIBLE);
            filmListView.setVisibility(View.VISIBLE);
            if (films == null || films.isEmpty()) {
                nullFilm.setVisibility(View.VISIBLE);
            } else {
                nullFilm.setVisibility(View.GONE);
            }
            holder.setImage(R.id.iv_cinema_item_switch, R.drawable.ic_arrow_up);
        } else {
            filmListLayout.setVisibility(View.GONE);
            nullFilm.setVisibility(View.GONE);
            filmListView.setVisibility(View.GONE);
            holder.setImage(R.id.iv_cinema_item_switch, R.drawable.ic_arrow_down);
        }
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                // The toggle direction comes from the strip's current visibility, not from the
                // bean's flag.
                if (filmListView.getVisibility() == View.GONE) {
                    filmListLayout.setVisibility(View.VISIBLE);
                    // A cinema that has never fetched films and has an empty list asks the
                    // fragment to load them. The fragment records loadPosition, shows the dialog
                    // and calls getHotFilms. In this branch the strip, arrow and isVisible flag
                    // stay unchanged.
                    if (!cinemas.isGetFilms() && films.size() == 0) {
                        cinemaListFragment.loadPosition = position;
                        cinemaListFragment.showLoadingDialog();
                        cinemaListFragment.getHotFilms(cinemas.getCinemaNo());
                    } else {
                        filmListView.setVisibility(View.VISIBLE);
                        if (films == null || films.isEmpty()) {
                            nullFilm.setVisibility(View.VISIBLE);
                        } else {
                            nullFilm.setVisibility(View.GONE);
                        }
                        // The expanded state is stored on the bean so a later rebind keeps the row
                        // open.
                        cinemas.setVisible(true);
                        holder.setImage(R.id.iv_cinema_item_switch, R.drawable.ic_arrow_up);
                    }
                } else {
                    filmListLayout.setVisibility(View.GONE);
                    filmListView.setVisibility(View.GONE);
                    nullFilm.setVisibility(View.GONE);
                    cinemas.setVisible(false);
                    holder.setImage(R.id.iv_cinema_item_switch, R.drawable.ic_arrow_down);
                    // After collapsing, the row is rebound through the fragment's adapter so its
                    // height and views are refreshed.
                    cinemaListFragment.getCinemaListAdapter().notifyItemChanged(position);
                }
            }
        });
    }

    private void setDistance(CommonViewHolder holder, CinemaMsg.BodyBean.Cinemas cinemas) {
        // The distance is divided by 1000 before formatting. For example, 2350 becomes 2.35 before
        // formatFloat_1.
        double distance = cinemas.getDistance();
        holder.setText(R.id.tv_cinema_item_distance, String.format(TextUtil.getString(R.string.distance), FormatUtil.formatFloat_1(distance / 1000)));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1. With five entries, position 4 gives 1 and positions 0
        // to 3 give 0.
        if (position == mBeans.size() - 1) {
            return 1;
        }
        return 0;
    }

    /**
     * 新页面打开连接
     *
     * @param params 链接地址、标题、顶栏样式
     */
    protected void openWebPage(String... params) {
        // params[0] is required, so calling with no arguments throws
        // ArrayIndexOutOfBoundsException. The title and style extras are added only when enough
        // arguments are given.
        Intent intent = new Intent();
        intent.putExtra("url", params[0]);
        if (params.length > 1) {
            // 标题
            intent.putExtra("title", params[1]);
        }
        if (params.length > 2) {
            // 样式
            intent.putExtra("topBarStyle", params[2]);
        }
        // mContext must be a BaseActivity, or the cast throws ClassCastException.
        intent.setClass(mContext, FirstDegWebViewActivity.class);
        ((BaseActivity) mContext).startActivity(intent);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        // View type 0 gets the cinema row, and any other type gets the footer layout.
        return viewType == 0 ? R.layout.item_cinema_list : R.layout.item_not_more_layout;
    }
}
