/*
 * Assigns the toolbar, title, publish-time label and tab bar of a MapMainFragment layout to its
 * fields and routes share-button clicks to clickShareBtn. Each view is looked up by id as required
 * and cast to the field's type. unbind nulls those fields, detaches the share listener and clears
 * the target, so a second call throws IllegalStateException.
 */
package biz.obroza.newwind.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MapMainFragment_ViewBinding<T extends MapMainFragment> implements Unbinder {

    protected T target;

    private View shareButton;

    @UiThread
    public MapMainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.publishTimeTv = Utils.findRequiredViewAsType(source, R.id.publishTimeTv, "field 'publishTimeTv'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.mapShareBtn, "method 'clickShareBtn'");
        shareButton = view;
        // The share button is kept in a field only so unbind can remove this listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShareBtn();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target signals that unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.toolbarTitle = null;
        target.publishTimeTv = null;
        target.tabLayout = null;

        shareButton.setOnClickListener(null);
        shareButton = null;

        this.target = null;
    }
}
