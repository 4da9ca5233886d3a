/*
 * Shows one child view per indicator item in a horizontal row and marks the current item as
 * selected. setAdapter registers an observer, so the adapter's notifyDataSetChanged reruns
 * updateItems. updateItems reuses, replaces, adds or trims children to match the adapter's count,
 * then applies the selection again.
 */
package biz.obroza.newwind.views.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 横排的页面指示器, 各项都显示在视图内
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    /**
     * 各项等分宽度
     */
    public static final int SPLIT_METHOD_EQUALS = 0;
    /**
     * 各项按自身宽度排列
     */
    public static final int SPLIT_METHOD_WRAP = 1;

    private IndicatorItemAdapter adapter;
    private int splitMethod = SPLIT_METHOD_EQUALS;
    /**
     * Kept so that rebuilt children get the selection again; it is not limited to the item count.
     */
    private int currentItem;

    public FixedIndicatorView(Context context) {
        super(context);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        // With the children gone, updateItems passes null as cachedView, so the adapter builds
        // every item view again under the new split method.
        removeAllViews();
        updateItems();
    }

    @Override
    public void setAdapter(IndicatorItemAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateItems();
            }
        });
        updateItems();
    }

    @Override
    public void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    private void updateItems() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View cachedView = getChildAt(i);
            View view = adapter.getView(i, cachedView, this);
            // Replaces the child at i only when the adapter returned a different view; a reused
            // view keeps its place.
            if (view != cachedView) {
                if (cachedView != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            if (splitMethod == SPLIT_METHOD_EQUALS) {
                // The cast relies on the view already being a child of this LinearLayout, which
                // gives it LinearLayout params. A width of 0 with a weight of 1 splits the row
                // equally.
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
        }
        // Example: 5 children and a count of 3 removes children 3 and 4.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        setCurrentItem(currentItem);
        requestLayout();
    }
}
