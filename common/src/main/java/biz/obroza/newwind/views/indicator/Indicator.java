/*
 * Defines a page indicator and the adapter that supplies one view per page. An indicator calls
 * setObserver from its setAdapter, and after that the adapter's notifyDataSetChanged reaches it.
 */
package biz.obroza.newwind.views.indicator;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面指示器: 每页一项, 当前页的一项为选中状态
 */
public interface Indicator {

    void setAdapter(IndicatorItemAdapter adapter);

    void setCurrentItem(int position);

    abstract class IndicatorItemAdapter {

        /**
         * Holds only one observer, so a second setObserver replaces the first. Before any
         * setObserver call, notifyDataSetChanged does nothing.
         */
        private DataSetObserver observer;

        public abstract int getCount();

        /**
         * 第 position 项的 View, cachedView 为该位置原有的 View(没有时为 null)
         */
        public abstract View getView(int position, View cachedView, ViewGroup parent);

        /**
         * 页数或各项变化后调用, 指示器随之更新
         */
        public void notifyDataSetChanged() {
            if (observer != null) {
                observer.onChanged();
            }
        }

        void setObserver(DataSetObserver observer) {
            this.observer = observer;
        }
    }
}
