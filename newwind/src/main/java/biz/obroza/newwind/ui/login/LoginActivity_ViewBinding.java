/*
 * Binds LoginActivity's two underline views and attaches click listeners to the back image and the
 * two tabs, which forward to onBack, showLogin and showRegister. The clicked views are kept in
 * fields so unbind can remove their listeners as well as clear the target's fields.
 */
package biz.obroza.newwind.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View backImgView;

  private View loginTabView;

  private View registerTabView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.loginTabIn1 = Utils.findRequiredView(source, R.id.loginTabIn1, "field 'loginTabIn1'");
    target.loginTabIn2 = Utils.findRequiredView(source, R.id.loginTabIn2, "field 'loginTabIn2'");
    view = Utils.findRequiredView(source, R.id.backImg, "method 'onBack'");
    backImgView = view;
    // A debouncing listener drops a second click that comes too quickly, so one fast double tap
    // cannot trigger the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginTab, "method 'showLogin'");
    loginTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerTab, "method 'showRegister'");
    registerTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginTabIn1 = null;
    target.loginTabIn2 = null;

    // Each listener holds a reference to the target, so removing it lets the activity be released
    // after unbinding.
    backImgView.setOnClickListener(null);
    backImgView = null;
    loginTabView.setOnClickListener(null);
    loginTabView = null;
    registerTabView.setOnClickListener(null);
    registerTabView = null;

    this.target = null;
  }
}
