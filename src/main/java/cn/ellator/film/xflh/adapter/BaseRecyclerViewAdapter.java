package cn.ellator.film.xflh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of beans. Subclasses give the row layout for each view type and
 * bind one bean to a row; this class inflates the rows, holds the list and reports row clicks.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * The context the adapter was created with. Subclasses cast it to BaseActivity to start pages.
     */
    protected Context mContext;
    /**
     * Kept by reference: callers change this same list and then call a notify method.
     */
    protected List<T> mBeans;
    protected LayoutInflater mInflater;
    private OnClickItemListener mOnClickItemListener;

    public BaseRecyclerViewAdapter(Context context, List<T> beans) {
        mContext = context;
        mBeans = beans;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(getItemLayoutID(viewType), parent, false);
        final CommonViewHolder holder = new CommonViewHolder(itemView, mContext);
        // Every row, the footer too, reports clicks; the listener decides which positions count.
        // The position is read at click time, so it stays right after items move.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnClickItemListener != null && position != RecyclerView.NO_POSITION) {
                    mOnClickItemListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        onBindDataToView(holder, mBeans.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mBeans == null ? 0 : mBeans.size();
    }

    /**
     * Binds the bean at position to the row held by holder.
     */
    protected abstract void onBindDataToView(CommonViewHolder holder, T bean, int position);

    /**
     * @param viewType the value getItemViewType gave for the row
     * @return the layout to inflate for that row type
     */
    public abstract int getItemLayoutID(int viewType);

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * 条目点击监听
     */
    public interface OnClickItemListener {
        void onItemClick(int position);
    }
}
