/*
 * Adapts a list of rows, all inflated from one layout, followed by any number of footer views.
 * Positions 0 to data.size()-1 are rows with view type 0. Each later position is a footer whose
 * negative view type maps back to its view through the parallel footers and footerTypes lists.
 * Subclasses fill rows in convert; footers are shown as given and never bound. A click on a row
 * reaches the listener with the row's current adapter position.
 */
package biz.obroza.globaluser.views.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.globaluser.views.refresh.holder.RecyclerViewHolder;

import org.byteam.superadapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行由同一个布局填充的列表适配器, 数据行之后可以挂底部视图(加载更多, 加载失败)
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Footer types count down from here, so every footer type is at most TYPE_FOOTER and can never
     * collide with rows, which are typed 0.
     */
    private static final int TYPE_FOOTER = -1;

    private final Context context;
    private final int layoutId;
    /**
     * The adapter holds its own copy, so changing the list passed in does not change what is
     * shown.
     */
    private final List<T> data = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Kept index-aligned with footers: footerTypes.get(i) is the view type of footers.get(i).
     */
    private final List<Integer> footerTypes = new ArrayList<>();
    /**
     * Not reset by removeFooter, so a footer added after clearing gets a new, lower type.
     */
    private int nextFooterType = TYPE_FOOTER;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * 用 item 填充第 position 行
     */
    public abstract void convert(RecyclerViewHolder holder, int viewType, int position, T item);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getCount() {
        return data.size();
    }

    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        int start = data.size();
        data.addAll(items);
        // Rows are appended before the footers, so the inserted range starts at the old row count
        // and the footers move down.
        notifyItemRangeInserted(start, items.size());
    }

    public void addItem(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void removeItem(T item) {
        // Removes only the first row equal to item; if none matches, nothing happens.
        int position = data.indexOf(item);
        if (position >= 0) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        // Adding a view that is already a footer does nothing. With 10 rows, the first footer gets
        // type -1 and is inserted at position 10 + 1 - 1 = 10; a second footer gets -2 at position
        // 11.
        if (!footers.contains(footer)) {
            footers.add(footer);
            footerTypes.add(nextFooterType--);
            notifyItemInserted(data.size() + footers.size() - 1);
        }
    }

    /**
     * 去掉所有底部视图
     */
    public void removeFooter() {
        footers.clear();
        footerTypes.clear();
        // A full refresh is used because the positions of the removed footers are not tracked.
        notifyDataSetChanged();
    }

    /**
     * 在底部显示加载失败
     */
    public void showLoadMoreError() {
        TextView errorView = new TextView(context);
        errorView.setText("加载失败");
        errorView.setGravity(Gravity.CENTER);
        errorView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooter(errorView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 rows and footer types [-1, -2], position 11 gives footerTypes.get(11 - 10) = -2.
        return position < data.size() ? 0 : footerTypes.get(position - data.size());
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType <= TYPE_FOOTER) {
            // A footer holder wraps the footer view itself, found by the index of its type in
            // footerTypes.
            return new RecyclerViewHolder(footers.get(footerTypes.indexOf(viewType)));
        }
        final RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at creation, because the holder
                // is reused for other rows. NO_POSITION means the row is being removed or its
                // position is not settled yet.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, viewType, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Footer positions are skipped because their views are already complete.
        if (position < data.size()) {
            convert(holder, getItemViewType(position), position, data.get(position));
        }
    }
}
