/*
 * Binds PaySuccessActivity's required toolbar field and routes clicks on pay_show_result to the
 * target's no-argument onClick, dropping repeated quick taps. unbind clears only toolbar, because
 * the click target is not kept in a field.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PaySuccessActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.device.pay.PaySuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pay_show_result, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
