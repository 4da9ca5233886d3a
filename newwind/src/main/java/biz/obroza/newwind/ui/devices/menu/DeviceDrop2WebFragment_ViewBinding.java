/*
 * Binds the back and confirm views of DeviceDrop2WebFragment to onBack and scanCode. Neither view
 * is a field on the fragment, so they are kept here only so that unbind can remove their
 * listeners; unbind throws if it runs twice.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceDrop2WebFragment_ViewBinding<T extends DeviceDrop2WebFragment> implements Unbinder {
  protected T target;

  private View backView;

  private View confirmView;

  @UiThread
  public DeviceDrop2WebFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both ids must exist in the inflated layout; otherwise findRequiredView fails with the given
    // description.
    view = Utils.findRequiredView(source, R.id.backTv, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmBtn, "method 'scanCode'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
