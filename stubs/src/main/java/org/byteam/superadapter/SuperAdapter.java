// Stand-in for SuperAdapter's org.byteam.superadapter.SuperAdapter (not served by any registry here):
// a BaseSuperAdapter whose subclasses fill each item row in onBind, and whose list changes (add, addAll,
// set, remove, replaceAll) redraw the rows they touch. Item positions count from the first item.
package org.byteam.superadapter;

import android.content.Context;

import java.util.List;

public abstract class SuperAdapter<T> extends BaseSuperAdapter<T> {

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    /**
     * Fills the row at adapter position layoutPosition (header rows included) with its item.
     */
    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        if (!isHeaderView(position)) {
            onBind(holder, getItemViewType(position), position, getItem(position - headers.size()));
        }
    }

    public void add(T item) {
        data.add(item);
        notifyItemInserted(headers.size() + data.size() - 1);
    }

    public void addAll(List<T> items) {
        int start = headers.size() + data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void set(int position, T item) {
        data.set(position, item);
        notifyItemChanged(headers.size() + position);
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    /**
     * Shows the given items instead of the current ones; null shows none.
     */
    public void replaceAll(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }
}
