/*
 * Attaches the views of an AirRankingFragment layout to the fragment's fields and wires two click
 * targets to its methods, and unbind undoes it. The constructor looks each view up by id in source
 * and casts it to the field's type. The rank-switch image becomes both the rankIcon field and the
 * changeRank trigger, and the province layout triggers showProvince. Both clickable views are kept
 * here so unbind can detach their listeners after nulling the target's fields.
 */
package biz.obroza.newwind.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.dropmenu.DropdownMenu;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AirRankingFragment_ViewBinding<T extends AirRankingFragment> implements Unbinder {

    protected T target;
    private View rankSwitchView;
    private View provinceLayoutView;

    @UiThread
    public AirRankingFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mContentView = Utils.findRequiredView(source, R.id.content, "field 'mContentView'");
        target.dropdownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'dropdownMenu'", DropdownMenu.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.rankProvinceTv = Utils.findRequiredViewAsType(source, R.id.rankProvinceTv, "field 'rankProvinceTv'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
        View view;
        // One lookup serves both the field and the click handler, so the view is found once and
        // then cast to ImageView for rankIcon.
        view = Utils.findRequiredView(source, R.id.rankSwitchIv, "field 'rankIcon' and method 'changeRank'");
        target.rankIcon = Utils.castView(view, R.id.rankSwitchIv, "field 'rankIcon'", ImageView.class);
        rankSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeRank();
            }
        });
        view = Utils.findRequiredView(source, R.id.rankProvinceLayout, "method 'showProvince'");
        provinceLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showProvince();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call fails here instead of touching
        // the cleared click views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mContentView = null;
        target.dropdownMenu = null;
        target.refreshLayout = null;
        target.rankProvinceTv = null;
        target.listView = null;
        target.rankIcon = null;

        rankSwitchView.setOnClickListener(null);
        rankSwitchView = null;
        provinceLayoutView.setOnClickListener(null);
        provinceLayoutView = null;

        // Cleared last so that the guard above catches any later call.
        this.target = null;
    }
}
