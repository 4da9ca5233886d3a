/*
 * Fills the view fields of a SchoolSearchActivity by resource id and wires its back button. bind
 * looks up and casts the autocomplete field, grade tag flow, class list and result layout, then
 * hooks the back image to the activity's onClick, so it must run before the activity reads those
 * fields. unbind nulls the fields again.
 */
package biz.obroza.globaluser.ui.school;

import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.View;
import android.widget.LinearLayout;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SchoolSearchActivity$$ViewBinder<T extends SchoolSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, so every one of these views must exist in the layout.
        view = finder.findRequiredView(source, R.id.et_search, "field 'autoComplete'");
        target.autoComplete = finder.castView(view, R.id.et_search, "field 'autoComplete'");
        view = finder.findRequiredView(source, R.id.schoolGradeTags, "field 'schoolGradeTags'");
        target.schoolGradeTags = finder.castView(view, R.id.schoolGradeTags, "field 'schoolGradeTags'");
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.listLayout, "field 'searchResultLayout'");
        target.searchResultLayout = finder.castView(view, R.id.listLayout, "field 'searchResultLayout'");
        view = finder.findRequiredView(source, R.id.backImg, "method 'onClick'");
        // The debouncing listener collapses rapid repeat taps on the back image into one onClick
        // call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.autoComplete = null;
        target.schoolGradeTags = null;
        target.listView = null;
        target.searchResultLayout = null;
    }
}
