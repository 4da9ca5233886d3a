/*
 * Connects PayMyRecordActivity to its inflated layout. bind looks up the required listView and
 * toolbar views by id and stores them in the target's fields, and fails if either view is absent.
 * unbind sets both fields back to null.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class PayMyRecordActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.device.pay.PayMyRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.toolbar = null;
  }
}
