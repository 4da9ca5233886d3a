/*
 * Finds each of the seven views the registration screen uses in the given source, casts each one
 * to its field's type and stores it in the matching field of a RegisterActivity or subclass;
 * unbind sets all seven fields back to null. bind has to run before the activity reads these
 * fields, and after unbind they must not be used.
 */
package biz.obroza.globaluser.ui.login;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  public RegisterActivity$$ViewBinder() {
  }

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up with findRequiredView and then cast with castView; the quoted field
    // name is the description passed to both calls for that field.
    view = finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
    target.toolbar = (Toolbar)finder.castView(view, R.id.toolbar, "field \'toolbar\'");
    view = finder.findRequiredView(source, R.id.phoneFieldLayout, "field \'phoneFieldLayout\'");
    target.phoneFieldLayout = (TextInputLayout)finder.castView(view, R.id.phoneFieldLayout, "field \'phoneFieldLayout\'");
    view = finder.findRequiredView(source, R.id.smsBtn, "field \'smsBtn\'");
    target.smsBtn = (Button)finder.castView(view, R.id.smsBtn, "field \'smsBtn\'");
    view = finder.findRequiredView(source, R.id.smsCodeFieldLayout, "field \'smsCodeFieldLayout\'");
    target.smsCodeFieldLayout = (TextInputLayout)finder.castView(view, R.id.smsCodeFieldLayout, "field \'smsCodeFieldLayout\'");
    view = finder.findRequiredView(source, R.id.pwdFieldLayout, "field \'pwdFieldLayout\'");
    target.pwdFieldLayout = (TextInputLayout)finder.castView(view, R.id.pwdFieldLayout, "field \'pwdFieldLayout\'");
    view = finder.findRequiredView(source, R.id.registerBtn, "field \'registerBtn\'");
    target.registerBtn = (Button)finder.castView(view, R.id.registerBtn, "field \'registerBtn\'");
    view = finder.findRequiredView(source, R.id.registerRightLabel, "field \'registerRightLabel\'");
    target.registerRightLabel = (TextView)finder.castView(view, R.id.registerRightLabel, "field \'registerRightLabel\'");
  }

  /**
   * Clears every field bind filled, so the target stops referring to views from its layout.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.phoneFieldLayout = null;
    target.smsBtn = null;
    target.smsCodeFieldLayout = null;
    target.pwdFieldLayout = null;
    target.registerBtn = null;
    target.registerRightLabel = null;
  }
}
