/*
 * Lays out tag views from a TagAdapter in a wrapping row and tracks one selected position.
 * setAdapter registers the layout as the adapter's data observer, so onChanged, setAdapter,
 * setSelectedItem and state restore each rebuild every child through populateTags. populateTags
 * asks the adapter to style each view as selected or unselected. Taps go through TagClickListener,
 * which calls the listener and then moves the selection in place without a rebuild. selectedPos is
 * saved and restored with the view state.
 */
package biz.obroza.newwind.views.tagflow;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import biz.obroza.newwind.views.SafeClickListener;

import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;

public class TagFlowLayout extends FlexboxLayout implements TagAdapter.DataObserver {

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;
    /**
     * -1 means no tag is selected, because it matches no child index.
     */
    private int selectedPos = -1;

    public TagFlowLayout(Context context) {
        super(context);
        setupFlexLayout();
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFlexLayout();
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFlexLayout();
    }

    private void setupFlexLayout() {
        // row direction
        setFlexDirection(0);
        // wrap
        setFlexWrap(1);
    }

    private void clearViews() {
        removeAllViews();
    }

    /**
     * Rebuilds every child from scratch. With no adapter it only clears and leaves visibility as
     * it was, and an empty adapter hides the whole layout. Each child gets a click listener bound
     * to its loop index, so indices must match child order.
     */
    private void populateTags() {
        clearViews();
        TagAdapter adapter = this.adapter;
        if (adapter != null) {
            if (adapter.getCount() <= 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                final int size = adapter.getCount();
                for (int i = 0; i < size; i++) {
                    Object data = adapter.getItem(i);
                    final View tagView = adapter.getView(this, i, data);
                    tagView.setOnClickListener(new TagClickListener(this, i));
                    addView(tagView);
                    // Selection is reapplied on every rebuild, so a selectedPos set before the
                    // adapter arrives, or restored from state, takes effect here.
                    if (i == selectedPos) {
                        adapter.onSelected(this, tagView, i);
                    } else {
                        adapter.unSelected(this, tagView, i);
                    }
                }
            }
        }
    }

    @Override
    public void onChanged() {
        populateTags();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only the Bundle built by onSaveInstanceState carries the position; any other state goes
        // straight to the superclass.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            selectedPos = bundle.getInt("key_choose_pos", -1);
            parcelable = bundle.getParcelable("key_default");
        }
        super.onRestoreInstanceState(parcelable);
        // Rebuild so the restored position is drawn as selected.
        if (adapter != null) {
            populateTags();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_default", super.onSaveInstanceState());
        bundle.putInt("key_choose_pos", selectedPos);
        return bundle;
    }

    public void setAdapter(TagAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("TagAdapter can not be null");
        }
        this.adapter = adapter;
        this.adapter.setDataObserver(this);
        populateTags();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Sets the selection without calling the click listener; an index outside the adapter's range
     * leaves every tag unselected.
     */
    public void setSelectedItem(int i){
        selectedPos = i;
        if (adapter != null) {
            populateTags();
        }
    }

    static class TagClickListener extends SafeClickListener {

        WeakReference<TagFlowLayout> layoutRef;
        TagFlowLayout layout;
        int position;

        TagClickListener(TagFlowLayout layout, int position) {
            layoutRef = new WeakReference<>(layout);
            this.layout = layoutRef.get();
            this.position = position;
        }

        @Override
        public void onSafeClick(View v) {
            // Tapping the tag that is already selected does nothing.
            if (position != layout.selectedPos) {
                // The listener runs before the selection moves, so during the callback selectedPos
                // still holds the previous index.
                if (layout.onTagClickListener != null) {
                    layout.onTagClickListener.onTagClick(v, position);
                }
                // When selectedPos is -1, getChildAt returns null and no tag is unselected.
                View beforeView = layout.getChildAt(layout.selectedPos);
                if (beforeView != null) {
                    layout.adapter.unSelected(layout, beforeView, layout.selectedPos);
                }
                layout.adapter.onSelected(layout, v, position);
                layout.selectedPos = position;
            }
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }
}
