/*
 * Connects TreeDetailFragment's toolbar, title and list fields to views found by id in the
 * inflated layout. unbind nulls them again and must be called at most once.
 */
package biz.obroza.newwind.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TreeDetailFragment_ViewBinding<T extends TreeDetailFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TreeDetailFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so the
        // layout must contain all three ids.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.toolbar_title = null;
        target.listView = null;

        this.target = null;
    }
}
