/*
 * Binds a mixed list of upcoming films into three row kinds: date header rows, film rows and a
 * closing footer row. getItemViewType picks the kind from the position and the film's name,
 * getItemLayoutID maps that kind to a layout, and onBindDataToView passes each bean to
 * bindComingFilm, which fills the row and wires its taps. Taps on the discount, news and
 * buy-ticket areas open a web page through openWebPage. The like icon instead changes the bean in
 * place, rebinds the row and reports the new state with selfWantSee through the tagged BaseApi.
 */
package cn.ellator.film.xflh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.BaseActivity;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.data.ComingFilmMsg;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;

import java.net.URLEncoder;
import java.util.List;

public class ComingFilmsAdapter extends BaseRecyclerViewAdapter {

    /**
     * API handle obtained once in the constructor and used only by selfWantSee for the want-to-see
     * request.
     */
    private BaseApi baseApi;
    /**
     * Selected city number, overwritten from shared preferences on every buy-ticket tap just
     * before the cinema list URL is built.
     */
    private String cityNo;

    @Override
    protected void onBindDataToView(CommonViewHolder holder, Object bean, int position) {
        // Every bean in the list, footer included, must be a ComingFilm, because the cast runs
        // before the view type is checked.
        bindComingFilm(holder, (ComingFilmMsg.BodyBean.ComingFilm) bean, position);
    }

    public ComingFilmsAdapter(Context context, List data) {
        super(context, data);
        // Calls getInstance first, then keeps the instance returned by setTag with the fragment
        // name as its tag.
        BaseApi.getInstance();
        baseApi = BaseApi.setTag("ComingFilmListFragment");
    }

    protected void bindComingFilm(CommonViewHolder holder, ComingFilmMsg.BodyBean.ComingFilm item, int position) {
        // Date header rows get only the formatted date: the yyyy-MM-dd first date is reformatted
        // to MM-dd and followed by the week text from FormatUtil. Footer rows (-1) get nothing
        // bound.
        if (getItemViewType(position) == 1) {
            holder.setText(R.id.tv_film_date,
                    FormatUtil.formatTime(item.getFirstDate(), "yyyy-MM-dd", "MM-dd")+" "+FormatUtil.formatDateToWeek(item.getFirstDate()));
            return;
        } else if (getItemViewType(position) == -1) {
            return;
        }
        // Each optional part below sets its visibility in both branches, because holders are
        // recycled and a row would otherwise keep the state left by the film bound before it.
        holder.setImageFromInternet(R.id.iv_film, item.getThumbnail());
        holder.getView(R.id.iv_film_label).setVisibility(View.GONE);
        holder.setText(R.id.tv_film_name, item.getCName());
        holder.setText(R.id.tv_film_type, item.getShowType());
        holder.setText(R.id.tv_film_desc, item.getRemark());
        holder.setText(R.id.tv_film_group, item.getMainActors());
        // The want-to-see count is shown only when positive; zero or a negative value hides the
        // score text.
        if (item.getHobbyPrecent() > 0){
            holder.getView(R.id.tv_score).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_score, String.format(TextUtil.getString(R.string.film_see), item.getHobbyPrecent()));
        } else {
            holder.getView(R.id.tv_score).setVisibility(View.GONE);
        }
        // A film on sale shows the buy button in place of the like icon; otherwise the like icon
        // replaces it.
        if (item.isSale()){
            holder.getView(R.id.tv_buy_tickete).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_like).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.tv_buy_tickete).setVisibility(View.GONE);
            holder.getView(R.id.iv_like).setVisibility(View.VISIBLE);
        }

        if (TextUtil.isStrEmpty(item.getNewsTitle())) {
            holder.getView(R.id.v_news).setVisibility(View.GONE);
            holder.getView(R.id.ll_news).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.v_news).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_news).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_title, item.getNewsTitle());
        }

        if (item.isLike()){
            holder.getView(R.id.iv_like).setBackgroundResource(R.drawable.ic_like);
        }else {
            holder.getView(R.id.iv_like).setBackgroundResource(R.drawable.ic_like_null);
        }
        holder.getView(R.id.iv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is moved before the flag flips, so it matches the new state: with
                // count 10 and not liked, a tap gives 11 and liked, and a second tap goes back to
                // 10 and not liked.
                if (item.isLike()){
                    item.setHobbyPrecent(item.getHobbyPrecent() - 1);
                }else {
                    item.setHobbyPrecent(item.getHobbyPrecent() + 1);
                }
                item.setLike(!item.isLike());
                // Rebinding the row redraws the like icon and the count text from the changed
                // bean.
                notifyItemChanged(position);
                // Sends 1 when the film is now liked and 0 when it is not. The listener ignores
                // the result, so the local change stays as made whatever the server answers.
                selfWantSee(item.getFilmNo(), item.isLike() ? 1 : 0);
            }
        });

        // 是否有活动
        if (TextUtil.isStrEmpty(item.getActivityId())){
            holder.getView(R.id.rl_discount).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.rl_discount).setVisibility(View.VISIBLE);
            // The activity price must be a numeric string, since Double.parseDouble throws for
            // null or non-numeric text; formatFloat_1 formats it before it goes into the discount
            // text.
            holder.setText(R.id.tv_discount_desc, String.format(TextUtil.getString(R.string.movie_discount), FormatUtil.formatFloat_1(Double.parseDouble(item.getActivityPrice()))));
            holder.getView(R.id.rl_discount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UiUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The discount URL is built from the home URL and the activity id. openWebPage
                    // reads only the first three arguments, so the trailing empty string is not
                    // passed on.
                    String url = String.format(TextUtil.getString(R.string.discount_url), HttpRequest.HOME_URL, item.getActivityId());
                    openWebPage(url, "", "0", "");
                }
            });
        }

        // 电影新闻
        if (TextUtil.isStrEmpty(item.getNewsTitle())){
            holder.getView(R.id.v_news).setVisibility(View.GONE);
            holder.getView(R.id.ll_news).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.v_news).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_news).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_news_title, item.getNewsTitle());
            // Besides visibility and title, this block sets the tap handler that opens the news
            // page built from the home URL, the news id and the title image source.
            holder.getView(R.id.ll_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UiUtils.isFastDoubleClick()) {
                        return;
                    }
                    String url = String.format(TextUtil.getString(R.string.news_url), HttpRequest.HOME_URL, item.getNewsId(), item.getNewsTitleImgSrc());
                    openWebPage(url, "", "0", "");
                }
            });
        }

        holder.getView(R.id.tv_buy_tickete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                String filmNo = item.getFilmNo();
                // The city comes from the setlectedCityNo preference key and falls back to
                // Constants.defaultAreaNo when no city has been stored.
                cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo", Constants.defaultAreaNo);
                // The film name is URL-encoded so it can go into the query string, and the same
                // encoded value fills both the name and title slots of CINEMA_LIST.
                String filmName = URLEncoder.encode(item.getCName());
                String title = URLEncoder.encode(item.getCName());
                String cinemaListUrl = String.format(HttpRequest.CINEMA_LIST, filmNo, cityNo, filmName, title);
                openWebPage(cinemaListUrl);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int res;
        // The last position is always the footer (-1), whatever its bean holds. Other rows are
        // film rows (0) when the name is non-empty and date headers (1) otherwise. For beans
        // [header with empty name, film, film, placeholder] the types are 1, 0, 0, -1, so the data
        // list must end with a placeholder bean.
        int len = mBeans.size();
        if (position == len - 1){
            res = -1;
        } else {
            ComingFilmMsg.BodyBean.ComingFilm item = (ComingFilmMsg.BodyBean.ComingFilm) mBeans.get(position);
            if (!TextUtil.isStrEmpty(item.getCName())){
                res = 0;
            } else {
                res = 1;
            }
        }
        return res;
    }

    /**
     * Starts the web page activity with the url from the first argument and, when given, the title
     * from the second and topBarStyle from the third. A call with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void openWebPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        if (args.length > 1) {
            intent.putExtra("title", args[1]);
        }
        if (args.length > 2) {
            intent.putExtra("topBarStyle", args[2]);
        }
        // The adapter's context must be a BaseActivity, otherwise the cast on the next line throws
        // ClassCastException.
        intent.setClass(mContext, FirstDegWebViewActivity.class);
        ((BaseActivity) mContext).startActivity(intent);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        int layoutId;
        // Maps view type 0 to the film row, 1 to the date row, and any other value, such as the
        // footer's -1, to the no-more layout.
        if (viewType == 0){
            layoutId = R.layout.item_film_coming_list;
        } else if (viewType == 1){
            layoutId =  R.layout.item_film_coming_date_list;
        }else {
            layoutId = R.layout.item_not_more_layout;
        }
        return layoutId;
    }

    private void selfWantSee(String filmNo,int status){
        // User id and mobile come from shared preferences and fall back to empty strings when
        // absent. The request also carries the film number, the 0/1 status and the constant 3.
        String userId = ShareUtil.getString(XfkApplicationLike.getContext(), "userId", "");
        String mobile = ShareUtil.getString(XfkApplicationLike.getContext(), "mobile", "");
        baseApi.selfWantSee(userId, mobile, filmNo, status, 3, new HttpResponseListener() {
            @Override
            public void onSuccess(BaseResponse response, int tradeId) {
            }

            @Override
            public void onFailed(int tradeId, String errorCode, String msg) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
