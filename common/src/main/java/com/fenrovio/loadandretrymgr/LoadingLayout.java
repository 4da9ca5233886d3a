/*
 * Takes the target view's place in its parent and holds it as the content, together with the
 * loading, retry and empty views inflated from the given layouts (none for a layout id of 0).
 * show makes one of them visible and hides the rest.
 */
package com.fenrovio.loadandretrymgr;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadingLayout extends FrameLayout {

    View contentView;
    View loadingView;
    View retryView;
    View emptyView;

    LoadingLayout(View target, int loadingLayoutId, int retryLayoutId, int emptyLayoutId) {
        super(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(this, index, params);

        contentView = target;
        addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = inflate(loadingLayoutId);
        retryView = inflate(retryLayoutId);
        emptyView = inflate(emptyLayoutId);
        show(contentView);
    }

    public View getRetryView() {
        return retryView;
    }

    /**
     * 替换空数据布局
     */
    public void setEmptyLayout(@LayoutRes int layoutId) {
        boolean showing = emptyView != null && emptyView.getVisibility() == VISIBLE;
        removeView(emptyView);
        emptyView = inflate(layoutId);
        if (showing) {
            show(emptyView);
        }
    }

    void show(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }

    private View inflate(@LayoutRes int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }
}
