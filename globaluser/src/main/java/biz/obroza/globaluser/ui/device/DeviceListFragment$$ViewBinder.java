/*
 * Butter Knife binder for DeviceListFragment: bind finds the two required views in the source by
 * id, casts them and assigns them to the target's fields, and unbind clears both fields.
 */
package biz.obroza.globaluser.ui.device;

import android.view.View;
import android.widget.ImageView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;

import butterknife.ButterKnife;

public class DeviceListFragment$$ViewBinder<T extends biz.obroza.globaluser.ui.device.DeviceListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.barRightIv, "field 'barRightIv'");
    target.barRightIv = (ImageView) finder.castView(view, R.id.barRightIv, "field 'barRightIv'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (EasyRecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.barRightIv = null;
    target.listView = null;
  }
}
