/*
 * Binds each film in a cinema's film list to a row of one fixed layout, setting the film name and
 * loading its thumbnail from its address. The base adapter inflates the rows and reports clicks.
 */
package cn.ellator.film.xflh.adapter;

import android.content.Context;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;

import java.util.List;

/**
 * One item per film: name and thumbnail, shown in the horizontal film row under a cinema.
 */
public class CinemaFilmsAdapter extends BaseRecyclerViewAdapter<HotFilmMsg.BodyBean.FilmsInfo> {
    public CinemaFilmsAdapter(Context context, List<HotFilmMsg.BodyBean.FilmsInfo> beans) {
        super(context, beans);
    }

    @Override
    protected void onBindDataToView(CommonViewHolder holder, HotFilmMsg.BodyBean.FilmsInfo filmsInfo, int position) {
        holder.setText(R.id.tv_cinema_item_film_name, filmsInfo.getCName());
        holder.setImageFromInternet(R.id.riv_cinema_item_film_img, filmsInfo.getThumbnail());
    }

    @Override
    public int getItemLayoutID(int viewType) {
        // There is only one row type, so viewType is not read.
        return R.layout.item_cinema_film_list;
    }
}
