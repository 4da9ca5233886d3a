/*
 * Wires a LoginFragment's views from an inflated layout and clears them again. The constructor
 * fills the fragment's two ClearEditText fields and its login button, and sends clicks on the
 * forgot-password text to toResetPwd. unbind reverses each step and may run only once, since a
 * second call finds target null and throws.
 */
package biz.obroza.newwind.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  private View forgetPwdView;

  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.phoneFieldLayout = Utils.findRequiredViewAsType(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'", ClearEditText.class);
    target.pwdFieldLayout = Utils.findRequiredViewAsType(source, R.id.pwdFieldLayout, "field 'pwdFieldLayout'", ClearEditText.class);
    target.loginBtn = Utils.findRequiredView(source, R.id.loginBtn, "field 'loginBtn'");
    view = Utils.findRequiredView(source, R.id.forgetPwdTv, "method 'toResetPwd'");
    // Kept so unbind can detach the click listener, because the fragment holds no field for this
    // view.
    forgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toResetPwd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneFieldLayout = null;
    target.pwdFieldLayout = null;
    target.loginBtn = null;

    // Dropping the listener releases the anonymous class, which captures target.
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;

    this.target = null;
  }
}
