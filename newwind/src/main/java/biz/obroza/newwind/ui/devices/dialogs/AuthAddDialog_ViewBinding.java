/*
 * Binds the four views of AuthAddDialog by id when ButterKnife.bind is called on it, and clears
 * them again on unbind.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AuthAddDialog_ViewBinding<T extends AuthAddDialog> implements Unbinder {
  protected T target;

  @UiThread
  public AuthAddDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id in the dialog layout throws at bind time with the
    // field name in the message.
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirmBtn, "field 'confirmBtn'", Button.class);
    target.backImg = Utils.findRequiredView(source, R.id.backImg, "field 'backImg'");
    target.errHintTv = Utils.findRequiredViewAsType(source, R.id.errHintTv, "field 'errHintTv'", TextView.class);
    target.phoneFieldLayout = Utils.findRequiredViewAsType(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'", ClearEditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.confirmBtn = null;
    target.backImg = null;
    target.errHintTv = null;
    target.phoneFieldLayout = null;

    this.target = null;
  }
}
