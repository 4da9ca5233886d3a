/*
 * Connects LoginActivity's four view fields to the views in its layout by resource id, and clears
 * them again on unbind. Each lookup is a required one, so a layout without one of these ids fails
 * in bind.
 */
package biz.obroza.globaluser.ui.login;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'");
    target.phoneFieldLayout = finder.castView(view, R.id.phoneFieldLayout, "field 'phoneFieldLayout'");
    view = finder.findRequiredView(source, R.id.pwdFieldLayout, "field 'pwdFieldLayout'");
    target.pwdFieldLayout = finder.castView(view, R.id.pwdFieldLayout, "field 'pwdFieldLayout'");
    view = finder.findRequiredView(source, R.id.loginBtn, "field 'loginBtn'");
    // loginBtn is declared as a plain View, so the found view is stored directly without a
    // castView call.
    target.loginBtn = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.phoneFieldLayout = null;
    target.pwdFieldLayout = null;
    target.loginBtn = null;
    target.toolbar = null;
  }
}
