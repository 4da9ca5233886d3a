/*
 * Binds the toolbar and list views of DeviceUnAuthActivity by id with ButterKnife. bind must run
 * before either field is used, and unbind clears both references.
 */
package biz.obroza.globaluser.ui.device.menu;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class DeviceUnAuthActivity$$ViewBinder<T extends DeviceUnAuthActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Both views are required, so a layout lacking either id makes findRequiredView fail with
        // the quoted field name.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.listView = null;
    }
}
