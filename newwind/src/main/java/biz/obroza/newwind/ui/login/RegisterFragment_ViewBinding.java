/*
 * Binds RegisterFragment's two buttons and three ClearEditText fields from an inflated view, each
 * through a required lookup cast to its declared type. unbind nulls all five fields and the stored
 * target, so the fragment no longer reaches the views. A second unbind call throws because target
 * is already null. No click listeners are set here; RegisterFragment attaches its own in
 * onLazyInitView.
 */
package biz.obroza.newwind.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RegisterFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.phoneFieldLayout = Utils.findRequiredViewAsType(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'", ClearEditText.class);
    target.smsBtn = Utils.findRequiredViewAsType(source, R.id.smsBtn, "field 'smsBtn'", Button.class);
    target.smsCodeFieldLayout = Utils.findRequiredViewAsType(source, R.id.smsCodeFieldLayout, "field 'smsCodeFieldLayout'", ClearEditText.class);
    target.pwdFieldLayout = Utils.findRequiredViewAsType(source, R.id.pwdFieldLayout, "field 'pwdFieldLayout'", ClearEditText.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.registerBtn, "field 'registerBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneFieldLayout = null;
    target.smsBtn = null;
    target.smsCodeFieldLayout = null;
    target.pwdFieldLayout = null;
    target.registerBtn = null;

    // Clearing target is what lets a repeated unbind be detected and rejected.
    this.target = null;
  }
}
