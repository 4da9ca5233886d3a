/*
 * Adds swipe-open state to a SuperAdapter list. Subclasses fill rows in convert and call
 * itemManager.bindView for each row. bindView sets that row's SwipeLayout open or closed from the
 * state saved for its position, then records later swipes in openPositions. Each listener keeps
 * the position it was bound with, so remove renumbers the saved positions and rebinds the rows
 * after the removed one.
 */
package biz.obroza.newwind.views.swipe.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;

import biz.obroza.newwind.views.swipe.SwipeLayout;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 条目可左滑露出按钮的列表; 条目布局中有一个 SwipeLayout, 绑定条目时调用 itemManager.bindView,
 * 由它记住哪些位置的条目是展开的
 */
public abstract class BaseSwipeAdapter<T> extends SuperAdapter<T> {

    protected final ItemManager itemManager = new ItemManager();

    public BaseSwipeAdapter(Context context, List<T> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    /**
     * 条目中 SwipeLayout 的 id; 子类实现此方法或 getSwipeLayoutId 之一
     */
    @IdRes
    public int getSwipeViewId(int position) {
        return getSwipeLayoutId(position);
    }

    @IdRes
    public int getSwipeLayoutId(int position) {
        return getSwipeViewId(position);
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item) {
        convert(holder, viewType, layoutPosition, item);
    }

    /**
     * 填充条目; 子类实现此方法或 onBind 之一
     */
    public void convert(SuperViewHolder holder, int viewType, int position, T item) {
    }

    /**
     * 展开的条目位置
     */
    public List<Integer> getOpenItems() {
        // Returns a copy, so callers cannot change the saved state through it. The order is
        // undefined because the source is a HashSet.
        return new ArrayList<>(itemManager.openPositions);
    }

    public void closeAllItems() {
        // Clearing first means the listener callbacks from the closes below find nothing left to
        // remove.
        itemManager.openPositions.clear();
        for (SwipeLayout layout : itemManager.layouts) {
            if (layout.isOpened()) {
                layout.close();
            }
        }
    }

    /**
     * 删除条目, 并重新绑定其后的条目, 让它们记住的位置随之更新
     */
    @Override
    public void remove(int position) {
        super.remove(position);
        // The adapter position of the removed row: position plus however many more items
        // getItemCount() reports than getCount().
        int removed = getItemCount() - getCount() + position;
        Set<Integer> shifted = new HashSet<>();
        // Example: with open positions {1, 3, 5}, removing 3 gives {1, 4}: 3 is dropped, 5 moves
        // down, 1 stays.
        for (int open : itemManager.openPositions) {
            if (open != removed) {
                shifted.add(open > removed ? open - 1 : open);
            }
        }
        itemManager.openPositions.clear();
        itemManager.openPositions.addAll(shifted);
        // Rebinds from the removed row to the end, so every later row gets a listener that holds
        // its new position.
        notifyItemRangeChanged(getItemCount() - getCount() + position, getCount() - position);
    }

    /**
     * 重新绑定所有条目, 删除条目后位置随之更新
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public class ItemManager {

        private final Set<Integer> openPositions = new HashSet<>();
        private final Set<SwipeLayout> layouts = new HashSet<>();

        /**
         * 条目视图换了位置时按新位置展开或收起, 并记录它之后的展开收起
         */
        public void bindView(View itemView, final int position) {
            SwipeLayout layout = (SwipeLayout) itemView.findViewById(getSwipeLayoutId(position));
            // Keeps every SwipeLayout ever bound, so closeAllItems can reach the rows that are on
            // screen.
            layouts.add(layout);
            // Detaches the old listener first; otherwise the open or close below would report to
            // the listener of the position this view showed before and change that position's
            // saved state.
            layout.setOnSwipeListener(null);
            if (openPositions.contains(position)) {
                layout.open();
            } else {
                layout.close();
            }
            layout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onSwipe(SwipeLayout layout, boolean opened) {
                    if (opened) {
                        openPositions.add(position);
                    } else {
                        openPositions.remove(position);
                    }
                }
            });
        }

        public boolean hasOpenItems() {
            return !openPositions.isEmpty();
        }
    }
}
