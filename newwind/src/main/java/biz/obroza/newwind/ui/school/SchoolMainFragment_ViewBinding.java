/*
 * Connects SchoolMainFragment's fields and click methods to views found under the given root. The
 * city label, list, refresh layout and ad switcher are assigned to the fragment's fields. The city
 * label, back image, search layout and share button each get a DebouncingOnClickListener that
 * calls the matching fragment method. The clicked views are kept so that unbind can detach their
 * listeners, clear the fields, and then drop the target.
 */
package biz.obroza.newwind.ui.school;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class SchoolMainFragment_ViewBinding<T extends SchoolMainFragment> implements Unbinder {
    protected T target;

    private View viewChangeCity;
    private View viewClickBack;
    private View viewOnSearch;
    private View viewShare;

    @UiThread
    public SchoolMainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The city label is both a bound field and a click target, so one lookup serves both. The
        // required lookup throws when the id is absent from the layout.
        view = Utils.findRequiredView(source, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv' and method 'changeCity'");
        target.schoolCityCurrTv = Utils.castView(view, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv'", TextView.class);
        viewChangeCity = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeCity();
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
        target.schoolAdNamesTs = Utils.findRequiredViewAsType(source, R.id.schoolAdNames, "field 'schoolAdNamesTs'", TextSwitcher.class);
        view = Utils.findRequiredView(source, R.id.backImg, "method 'clickBack'");
        viewClickBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.schoolSearchLayout, "method 'onSearch'");
        viewOnSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.shareBtn, "method 'share'");
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind works only once: target is set to null at the end, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.schoolCityCurrTv = null;
        target.listView = null;
        target.refreshLayout = null;
        target.schoolAdNamesTs = null;

        viewChangeCity.setOnClickListener(null);
        viewChangeCity = null;
        viewClickBack.setOnClickListener(null);
        viewClickBack = null;
        viewOnSearch.setOnClickListener(null);
        viewOnSearch = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        this.target = null;
    }
}
