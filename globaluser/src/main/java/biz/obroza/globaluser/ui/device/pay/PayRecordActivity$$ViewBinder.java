/*
 * Wires PayRecordActivity to its layout. bind stores the required listView in the target and
 * routes clicks on backImg and order_my_list_layout to the target's one onClick(View), which tells
 * them apart by view id. unbind clears only listView, because the two click targets are not held
 * in fields.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PayRecordActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.device.pay.PayRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.backImg, "method 'onClick'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a rapid double
    // tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.order_my_list_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
