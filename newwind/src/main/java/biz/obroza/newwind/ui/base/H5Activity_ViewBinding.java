/*
 * Connects H5Activity's toolbar and title fields to views found by id in the activity's layout.
 * unbind nulls both fields and throws if it is called again.
 */
package biz.obroza.newwind.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class H5Activity_ViewBinding<T extends H5Activity> implements Unbinder {
    protected T target;

    @UiThread
    public H5Activity_ViewBinding(T target, View source) {
        this.target = target;

        // Both ids must exist with the expected types, or findRequiredViewAsType throws while the
        // activity binds.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.toolbar_title = null;

        this.target = null;
    }
}
