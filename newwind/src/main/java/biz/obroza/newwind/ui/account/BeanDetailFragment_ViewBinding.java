/*
 * Binds BeanDetailFragment's toolbar, title and list fields by id, and each lookup throws if the
 * view is missing or has the wrong type. unbind clears these fields and the target; a second call
 * throws IllegalStateException.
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

public class BeanDetailFragment_ViewBinding<T extends BeanDetailFragment> implements Unbinder {
    protected T target;

    @UiThread
    public BeanDetailFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.toolbar_title = null;
        target.listView = null;

        this.target = null;
    }
}
