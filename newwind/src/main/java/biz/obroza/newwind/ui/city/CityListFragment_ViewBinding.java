/*
 * Connects the fragment's annotated view fields to views found in the inflated layout. It routes
 * clicks on the add button and the current-city area to addCityClick and selectCur through
 * debouncing listeners. Every lookup is required, so a missing id or a wrong view type fails
 * during binding. unbind reverses all of this: it nulls the fields, clears both click listeners
 * and the target, and a second call throws.
 */
package biz.obroza.newwind.ui.city;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CityListFragment_ViewBinding<T extends CityListFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can clear their click listeners; curCityLayout has no field on the
     * fragment.
     */
    private View cityAddBtnView;
    private View curCityLayoutView;

    @UiThread
    public CityListFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.curCityTv = Utils.findRequiredViewAsType(source, R.id.curCityTv, "field 'curCityTv'", TextView.class);
        target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.weatherIcon, "field 'weatherIcon'", ImageView.class);
        target.weatherText = Utils.findRequiredViewAsType(source, R.id.weatherText, "field 'weatherText'", TextView.class);
        target.levelColorBg = Utils.findRequiredView(source, R.id.levelColorBg, "field 'levelColorBg'");
        target.curAqiTv = Utils.findRequiredViewAsType(source, R.id.curAqiTv, "field 'curAqiTv'", TextView.class);
        target.curAqiDescTv = Utils.findRequiredViewAsType(source, R.id.curAqiDescTv, "field 'curAqiDescTv'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'recyclerView'", RecyclerView.class);
        // cityAddBtn is both a field and a click target, so one lookup serves both.
        View view = Utils.findRequiredView(source, R.id.cityAddBtn, "field 'cityAddBtn' and method 'addCityClick'");
        target.cityAddBtn = view;
        cityAddBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addCityClick();

            }
        });
        view = Utils.findRequiredView(source, R.id.curCityLayout, "method 'selectCur'");
        curCityLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectCur();

            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.curCityTv = null;
        target.weatherIcon = null;
        target.weatherText = null;
        target.levelColorBg = null;
        target.curAqiTv = null;
        target.curAqiDescTv = null;
        target.recyclerView = null;
        target.cityAddBtn = null;

        cityAddBtnView.setOnClickListener(null);
        cityAddBtnView = null;
        curCityLayoutView.setOnClickListener(null);
        curCityLayoutView = null;

        this.target = null;
    }
}
