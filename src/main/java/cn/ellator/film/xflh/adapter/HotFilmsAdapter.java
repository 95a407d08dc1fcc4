/*
 * Binds the hot-film list, where every position except the last is a film row and the last is a
 * footer row. getItemViewType picks the kind and getItemLayoutID maps it to a layout. bindHotFilm
 * fills a film row and wires its discount, news and buy-ticket taps, each of which opens a web
 * page through openWebPage. Unlike the coming-film list, rows show a rating score and a badge
 * instead of a like control.
 */
package cn.ellator.film.xflh.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.BaseActivity;
import cn.ellator.film.xflh.activity.FirstDegWebViewActivity;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.UiUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class HotFilmsAdapter extends BaseRecyclerViewAdapter {
    /**
     * City number, refreshed from shared preferences on each buy-ticket tap before the cinema list
     * URL is built.
     */
    private String cityNo;

    @Override
    protected void onBindDataToView(CommonViewHolder holder, Object bean, int position) {
        // Every bean, footer included, must be a FilmsInfo, since the cast happens before the
        // footer check.
        bindHotFilm(holder, (HotFilmMsg.BodyBean.FilmsInfo) bean, position);
    }

    public HotFilmsAdapter(Context context, ArrayList<HotFilmMsg.BodyBean.FilmsInfo> data) {
        super(context, data);
    }

    protected void bindHotFilm(CommonViewHolder holder, HotFilmMsg.BodyBean.FilmsInfo item, int position) {
        // The footer row binds nothing.
        if (getItemViewType(position) == 1) {
            return;
        }
        holder.setImageFromInternet(R.id.iv_film, item.getThumbnail());
        // The badge is made visible first because a recycled holder may have had it hidden by an
        // earlier film.
        holder.getView(R.id.iv_film_label).setVisibility(View.VISIBLE);

        // The first row always gets the weekly-hot badge. Other rows get the best-praise badge
        // when isBest equals 1 and no badge otherwise.
        if (position == 0) {
            holder.setImage(R.id.iv_film_label, R.drawable.ic_week_hot);
        } else if (item.getIsBest() == 1){
            holder.setImage(R.id.iv_film_label, R.drawable.ic_best_praise);
        } else {
            holder.getView(R.id.iv_film_label).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_film_name, item.getCName());
        holder.setText(R.id.tv_film_type, item.getShowType());
        holder.setText(R.id.tv_film_desc, item.getRemark());
        holder.setText(R.id.tv_film_group, item.getMainActors());
        // Both branches set text, colour and background, so a recycled button never keeps the
        // style of the film bound before. A film on sale gets the ticket_sale text with a10
        // styling; other films get the buyTicket text with a5 styling.
        if (item.isSale()) {
            holder.setText(R.id.tv_buy_tickete, TextUtil.getString(R.string.ticket_sale));
            ((TextView)holder.getView(R.id.tv_buy_tickete)).setTextColor(TextUtil.getColor(R.color.a10));
            holder.getView(R.id.tv_buy_tickete).setBackgroundResource(R.drawable.shape_a10_stroke_not_solid);
        }else{
            holder.setText(R.id.tv_buy_tickete, TextUtil.getString(R.string.buyTicket));
            ((TextView)holder.getView(R.id.tv_buy_tickete)).setTextColor(TextUtil.getColor(R.color.a5));
            holder.getView(R.id.tv_buy_tickete).setBackgroundResource(R.drawable.shape_a5_stroke_not_solid);
        }

        // 是否有活动
        if (TextUtil.isStrEmpty(item.getActivityId())){
            holder.getView(R.id.rl_discount).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.rl_discount).setVisibility(View.VISIBLE);
            // The activity price must parse as a double or Double.parseDouble throws;
            // formatFloat_1 formats the result for the discount text.
            holder.setText(R.id.tv_discount_desc, String.format(TextUtil.getString(R.string.movie_discount), FormatUtil.formatFloat_1(Double.parseDouble(item.getActivityPrice()))));
            holder.getView(R.id.rl_discount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UiUtils.isFastDoubleClick()) {
                        return;
                    }
                    String url = String.format(TextUtil.getString(R.string.discount_url), HttpRequest.HOME_URL, item.getActivityId());
                    // openWebPage reads only url, title and topBarStyle, so the fourth empty
                    // argument is not used.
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
            // Tapping the news area opens the news page built from the home URL, the news id and
            // the title image source.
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

        // The average degree must parse as a float. formatFloat_1 formats it, it is placed into
        // the film_score string, and the result is read as HTML, so markup in that string resource
        // styles the score.
        holder.setText(R.id.tv_score, Html.fromHtml(String.format(TextUtil.getString(R.string.film_score), FormatUtil.formatFloat_1(Float.parseFloat(item.getAverageDegree())))));
        holder.getView(R.id.tv_buy_tickete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isFastDoubleClick()) {
                    return;
                }
                String filmNo = item.getFilmNo();
                // Falls back to Constants.defaultAreaNo when no city is stored under
                // setlectedCityNo.
                cityNo = ShareUtil.getString(XfkApplicationLike.getContext(), "setlectedCityNo", Constants.defaultAreaNo);
                // The name is URL-encoded for the query string and fills both the film name and
                // title slots.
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
        // Only the last position is the footer (1). For a list of four beans, positions 0 to 2 are
        // film rows and 3 is the footer, so the data must end with a placeholder bean.
        int len = mBeans.size();
        if (position == len - 1){
            res = 1;
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Starts the web page activity with the first argument as url and optional title and
     * topBarStyle. The context must be a BaseActivity, or the cast throws ClassCastException.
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
        intent.setClass(mContext, FirstDegWebViewActivity.class);
        ((BaseActivity) mContext).startActivity(intent);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        int layoutId;

        // Type 0 maps to the hot-film row and any other value to the no-more footer.
        if (viewType == 0){
            layoutId = R.layout.item_film_hot_list;
        } else {
            layoutId = R.layout.item_not_more_layout;
        }
        return layoutId;
    }
}
