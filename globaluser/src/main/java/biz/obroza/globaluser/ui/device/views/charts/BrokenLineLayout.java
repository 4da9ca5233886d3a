/*
 * Scrollable line chart: an inflated layout stacks a row of x-axis labels, a BrokenLineView and a
 * row of clickable transparent overlay columns, each itemWidth wide. onAttachedToWindow derives
 * itemWidth from the screen width so that six columns fit, then builds the label and overlay
 * views. setXVals and setData may arrive before or after that and are replayed once the width is
 * known. The highlighted overlay is stored as the tag of floatLayout and each overlay's own tag is
 * its column index; clicks and setData use these to move the highlight and report x and y to the
 * SelectionListener.
 */
package biz.obroza.globaluser.ui.device.views.charts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图布局：包括x轴标签和数据点选择层
 *
 */
public class BrokenLineLayout extends HorizontalScrollView implements View.OnClickListener {
    private BrokenLineView chartView;
    private LinearLayout labelLayout;
    private LinearLayout floatLayout;
    private SelectionListener listener;

    /**
     * Kept so notifyListener can look up values by column and onAttachedToWindow can reapply them.
     */
    List<Integer> xValues;
    List<Integer> yValues;
    int visibleCount = 6;
    ArrayList<String> xLabels = new ArrayList<>();
    int itemWidth;
    /**
     * Column to highlight; set by setData and restored from saved state.
     */
    int selectedIndex = -1;
    /**
     * White with partial alpha, used as the background of the highlighted overlay column.
     */
    int selectedColor = Color.parseColor("#4Affffff");
    int contentWidth;
    int contentHeight;
    
    public BrokenLineLayout(Context context) {
        super(context);
        initViews();
    }

    public BrokenLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrokenLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrokenLineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Reports -9999 for a coordinate whose list is null or too short for newIndex, so the listener
     * is still called for columns without data.
     */
    private void notifyListener(int newIndex) {
        if (listener != null) {
            int xVal = -9999;
            int yVal = -9999;
            if (xValues != null) {
                if (newIndex < xValues.size()) {
                    xVal = xValues.get(newIndex);
                }
            }
            if (yValues != null) {
                if (newIndex < yValues.size()) {
                    yVal = yValues.get(newIndex);
                }
            }
            listener.onSelected(xVal, yVal);
        }
    }

    void initViews() {
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.view_broken_line_layout, this);
        labelLayout = (LinearLayout) childView.findViewById(R.id.xValLayout);
        chartView = (BrokenLineView) childView.findViewById(R.id.brokenView);
        floatLayout = (LinearLayout) childView.findViewById(R.id.floatLayout);
    }

    public void setData(List<Integer> xValues, List<Integer> yValues) {
        chartView.setData(xValues, yValues);
        this.xValues = xValues;
        this.yValues = yValues;
        // Picks the last index of the longer list, e.g. 7 x values and 5 y values give 6; an index
        // left at -1 becomes 0.
        if (xValues != null) {
            selectedIndex = xValues.size() - 1;
        }
        if (yValues != null) {
            selectedIndex = (selectedIndex > yValues.size() - 1) ? selectedIndex : yValues.size() - 1;
        }
        selectedIndex = (selectedIndex == -1) ? 0 : selectedIndex;
        // If no overlay exists at that index yet, getChildAt returns null and the resulting
        // exception is caught, skipping highlight, callback and scroll; onAttachedToWindow calls
        // setData again once overlays are built.
        try {
            View selectedView = floatLayout.getChildAt(selectedIndex);
            selectedView.setBackgroundColor(selectedColor);
            // The previously highlighted overlay is cleared only when it is a different view, so
            // reselecting the same column keeps its color.
            View unselectedView = (View) floatLayout.getTag();
            if (unselectedView != null && unselectedView != selectedView) {
                unselectedView.setBackgroundColor(Color.TRANSPARENT);
            }
            floatLayout.setTag(selectedView);
            if (listener != null) {
                notifyListener(selectedIndex);
            }
            scrollToSelected();
        } catch (Exception e) {
        }
    }

    public void scrollToSelected() {
        // With visibleCount 6 the half is 3, so scrolling happens only for indexes above 3 and at
        // most labels minus 3. Example: index 5 of 10 labels with itemWidth 170 scrolls right by
        // (5 - 2) * 170 = 510 px from the current position.
        if (selectedIndex > visibleCount / 2 && selectedIndex <= xLabels.size() - visibleCount / 2) {
            smoothScrollBy((selectedIndex - 2) * itemWidth, 0);
        }
    }

    void addItemViews() {
        // The chart gets the column width and count even for an empty label list, before the early
        // return leaves the existing rows untouched.
        chartView.setItemWidth(itemWidth);
        chartView.setItemSize(xLabels.size());
        if (xLabels.isEmpty()) return;
        labelLayout.removeAllViews();
        floatLayout.removeAllViews();
        ViewGroup.LayoutParams params = labelLayout.getLayoutParams();
        // Makes the label row as wide as all columns, e.g. 10 * 170 = 1700 px, which gives the
        // scroll view something to scroll.
        params.width = xLabels.size() * itemWidth;
        labelLayout.setLayoutParams(params);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.width = itemWidth;

        LinearLayout.LayoutParams floatParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        floatParams.width = itemWidth;

        for (int i = 0; i < xLabels.size(); i++) {
            String label = xLabels.get(i);
            TextView labelView = new TextView(getContext());
            labelView.setLayoutParams(labelParams);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            labelLayout.addView(labelView);

            View floatView = new View(getContext());
            floatView.setLayoutParams(floatParams);
            floatView.setBackgroundColor(Color.TRANSPARENT);
            floatView.setSelected(false);
            floatLayout.addView(floatView);
            floatView.setOnClickListener(this);
            // The index tag is read back in onClick and compared with the highlighted overlay's
            // tag.
            floatView.setTag(i);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Uses the full screen width, not a measured width, minus this view's padding and margins;
        // the cast requires a LinearLayout parent. Example: 1080 px with 30 px margins on each
        // side gives 1020 / 6 = 170 px per column.
        int width = metrics.widthPixels;

        int paddingWidth = getPaddingLeft() + getPaddingRight();
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) getLayoutParams();
        int parentWidth = parentParams.leftMargin + parentParams.rightMargin;
        contentWidth = width - paddingWidth - parentWidth;
        itemWidth = (int) (contentWidth / visibleCount);
        addItemViews();
        // Replays data that was set before attachment, now that the overlays exist.
        if (xValues != null) setData(xValues, yValues);
    }

    @Override
    public void onClick(View v) {
        View selectedView = (View) floatLayout.getTag();
        int viewPos = (int) v.getTag();
        if (selectedView == null) {
            // With no highlight yet, the clicked column is highlighted directly.
            v.setBackgroundColor(selectedColor);
            floatLayout.setTag(v);
        } else {
            int oldPos = (int) selectedView.getTag();
            if (oldPos == viewPos) return; //点击的就是当前选中区域，什么都不用做。
            selectedView.setBackgroundColor(Color.TRANSPARENT);
            v.setBackgroundColor(selectedColor);
            floatLayout.setTag(v);
        }
        // Reached on every change of highlight; a click on the already highlighted column returns
        // earlier and reports nothing.
        notifyListener(viewPos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getHeight();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State written by onSaveInstanceState is a Bundle wrapping the superclass state under
        // key_default; anything else goes straight to the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
        } else if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("key_choose_pos", -1);
            super.onRestoreInstanceState(bundle.getParcelable("key_default"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_default", super.onSaveInstanceState());
        //保存Position
        bundle.putInt("key_choose_pos", selectedIndex);
        return bundle;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelected(int xValue, int yValue);
    }

    public void setXVals(ArrayList<String> xLabels) {
        this.xLabels.clear();
        this.xLabels.addAll(xLabels);
        if (itemWidth > 0) { // 已添加到窗口（如在ViewPager中）：现在生成各列
            addItemViews();
        }
    }
}
