// Stand-in for SuperAdapter's org.byteam.superadapter.BaseSuperAdapter (not served by any registry here):
// a RecyclerView adapter over a list of items, each row inflated from one layout, with header rows above
// the items and a listener for row clicks. Positions of items (getItem) count from the first item; adapter
// positions (clicks, isHeaderView) count the header rows too.
package org.byteam.superadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    /**
     * View types of the header rows count down from this one.
     */
    private static final int TYPE_HEADER = -1;

    private final Context context;
    private final int layoutResId;
    final List<T> data = new ArrayList<T>();
    final List<View> headers = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;

    public BaseSuperAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        if (items != null) {
            data.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public boolean hasHeaderView() {
        return !headers.isEmpty();
    }

    public boolean isHeaderView(int position) {
        return position < headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderView(position) ? TYPE_HEADER - position : 0;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = viewType <= TYPE_HEADER ? headers.get(TYPE_HEADER - viewType)
                : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        final SuperViewHolder holder = new SuperViewHolder(itemView);
        // A header keeps its own click listener unless the adapter has one.
        if (onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, viewType, position);
                    }
                }
            });
        }
        return holder;
    }
}
