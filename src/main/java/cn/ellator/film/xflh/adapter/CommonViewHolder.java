/*
 * Wraps one RecyclerView row and caches its child views by id, so repeated binds skip the view
 * lookup. getView is the single lookup path: every setter goes through it to reach a TextView or
 * ImageView, and network images are handed to ImageLoader with a placeholder drawable.
 */
package cn.ellator.film.xflh.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.imageload.ImageLoader;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to view, filled lazily by getView and kept for the holder's lifetime.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Holds the same row view passed to the superclass constructor.
     */
    public View itemView;
    public Context mHolderContext;

    public CommonViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        mHolderContext = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // The first call for an id runs findViewById and stores the result; later calls return the
        // cached view. A missing id stores null, so that lookup repeats on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: the caller's target type must match the real view, or a
        // ClassCastException occurs at the assignment.
        return (T) view;
    }

    public void setText(@IdRes int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
    }

    public void setImage(@IdRes int viewId, @DrawableRes int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    public void setImageFromInternet(@IdRes int viewId, String imgUrl) {
        ImageView view = getView(viewId);
        // Uses bg_default_film as the placeholder; the three-argument overload below takes a
        // custom one.
        ImageLoader.load(view, imgUrl, R.drawable.bg_default_film);
    }

    public void setImageFromInternetRadius(@IdRes int viewId, String imgUrl,int radius) {
        ImageView view = getView(viewId);
        ImageLoader.loadRadius(view, imgUrl, R.drawable.bg_default_film,radius);
    }

    public void setImageFromInternet(@IdRes int viewId, String imgUrl, @DrawableRes int defaultDrawable) {
        ImageView view = getView(viewId);
        ImageLoader.load(view, imgUrl, defaultDrawable);
    }


}
