/*
 * Keeps an Indicator in step with either a RecyclerViewPager or a ViewPager, whichever the
 * constructor was given. The constructor routes the pager's page-change callback into
 * onPageChanged. That method records the new page, selects it on the indicator, and tells the
 * listener when the page actually changed. setAdapter gives the pager its pages and the indicator
 * its items from one source, then selects the stored page again.
 */
package biz.obroza.newwind.views.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * 把指示器和翻页视图(RecyclerViewPager 或 ViewPager)连起来: 翻页时指示器跟着选中当前页, 并通知监听者
 */
public class IndicatorViewPager {

    private final Indicator indicator;
    /**
     * Only the pager field for the constructor that was used is set. Each setAdapter overload uses
     * its own pager field, so call the overload that matches the constructor.
     */
    private RecyclerViewPager recyclerViewPager;
    private ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    /**
     * Starts at 0 and changes only through page-change callbacks, so 0 is the first previousItem a
     * listener sees.
     */
    private int currentItem;

    public IndicatorViewPager(Indicator indicator, RecyclerViewPager recyclerViewPager) {
        this.indicator = indicator;
        this.recyclerViewPager = recyclerViewPager;
        recyclerViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                onPageChanged(newPosition);
            }
        });
    }

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    /**
     * 用于 RecyclerViewPager
     */
    public void setAdapter(IndicatorProvider provider) {
        recyclerViewPager.setAdapter(provider.getRecyclerAdapter());
        indicator.setAdapter(provider.getIndicatorProvider());
        // Applied after the indicator gets its items, so the stored page shows as selected even if
        // the items were just rebuilt.
        indicator.setCurrentItem(currentItem);
    }

    /**
     * 用于 ViewPager
     */
    public void setAdapter(final IndicatorFragmentAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Adapts the fragment adapter to the indicator: the count and tab views come straight from
        // it, so they match the pages the ViewPager shows.
        indicator.setAdapter(new Indicator.IndicatorItemAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public View getView(int position, View cachedView, ViewGroup parent) {
                return adapter.getViewForTab(position, cachedView, parent);
            }
        });
        indicator.setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    private void onPageChanged(int position) {
        int previousItem = currentItem;
        currentItem = position;
        // The indicator is updated even when the position is unchanged, but the listener is not.
        // Example: moving from page 0 to 2 calls onIndicatorPageChange(0, 2), and a repeated
        // callback for page 2 calls nothing.
        indicator.setCurrentItem(position);
        if (onIndicatorPageChangeListener != null && previousItem != position) {
            onIndicatorPageChangeListener.onIndicatorPageChange(previousItem, position);
        }
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int previousItem, int currentItem);
    }

    /**
     * RecyclerViewPager 的页面和指示器各项的来源
     */
    public interface IndicatorProvider {
        Indicator.IndicatorItemAdapter getIndicatorProvider();

        RecyclerView.Adapter getRecyclerAdapter();
    }

    /**
     * ViewPager 的页面(Fragment)和指示器各项的来源
     */
    public abstract static class IndicatorFragmentAdapter extends FragmentPagerAdapter {

        public IndicatorFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }
    }
}
