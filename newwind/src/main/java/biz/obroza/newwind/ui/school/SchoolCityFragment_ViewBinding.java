/*
 * The constructor looks up the tag layout, the city label and the close view in source, and fails
 * with the quoted field or method name when one is missing. unbind can run only once per binding.
 */
package biz.obroza.newwind.ui.school;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects the fragment's fields and close method to the views in its layout. unbind undoes every
 * connection.
 */
public class SchoolCityFragment_ViewBinding<T extends SchoolCityFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View viewOnClose;

    @UiThread
    public SchoolCityFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tagflow, "field 'mTagFlowLayout'", TagFlowLayout.class);
        target.schoolCityCurrTv = Utils.findRequiredViewAsType(source, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.schoolCityClose, "method 'onClose'");
        viewOnClose = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so onClose is not called
        // twice for one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTagFlowLayout = null;
        target.schoolCityCurrTv = null;

        viewOnClose.setOnClickListener(null);
        viewOnClose = null;
        this.target = null;
    }
}
