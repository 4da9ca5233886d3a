/*
 * Holds the tag list for a TagFlowLayout, builds each tag's view through getView, and marks
 * selection through onSelected and unSelected. setData replaces the list and tells the single
 * observer that the layout registered through setDataObserver.
 */
package biz.obroza.newwind.views.tagflow;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * TagFlowLayout 的标签数据和标签 View; 数据为 null 时没有标签
 */
public abstract class TagAdapter<T> {

    private List<T> tags;
    private DataObserver dataObserver;

    public TagAdapter(List<T> tags) {
        this.tags = tags;
    }

    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    public T getItem(int position) {
        // Unlike getCount, this expects a non-null list and a position below getCount().
        return tags.get(position);
    }

    /**
     * 换成新的标签, TagFlowLayout 随之重建标签
     */
    public void setData(List<T> tags) {
        this.tags = tags;
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
    }

    protected abstract View getView(ViewGroup parent, int position, T t);

    /**
     * By default only the view's selected state changes, so a selector drawable can style it;
     * override this to do more.
     */
    public void onSelected(TagFlowLayout parent, View view, int position) {
        view.setSelected(true);
    }

    public void unSelected(TagFlowLayout parent, View view, int position) {
        view.setSelected(false);
    }

    void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    public interface DataObserver {
        void onChanged();
    }
}
