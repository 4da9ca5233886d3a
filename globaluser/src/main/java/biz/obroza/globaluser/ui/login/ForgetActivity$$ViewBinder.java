/*
 * Connects ForgetActivity's view fields to the views in its layout. bind looks up six views by
 * resource id, casts each one to the type of its field and stores it on the target. unbind clears
 * those same six fields. The text passed with each lookup names the field, so a failure can point
 * to the field whose view was not found.
 */
package biz.obroza.globaluser.ui.login;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class ForgetActivity$$ViewBinder<T extends ForgetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, so every field is set once
    // bind returns normally.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'");
    target.phoneFieldLayout = finder.castView(view, R.id.phoneFieldLayout, "field 'phoneFieldLayout'");
    view = finder.findRequiredView(source, R.id.smsBtn, "field 'smsBtn'");
    target.smsBtn = finder.castView(view, R.id.smsBtn, "field 'smsBtn'");
    view = finder.findRequiredView(source, R.id.smsCodeFieldLayout, "field 'smsCodeFieldLayout'");
    target.smsCodeFieldLayout = finder.castView(view, R.id.smsCodeFieldLayout, "field 'smsCodeFieldLayout'");
    view = finder.findRequiredView(source, R.id.pwdFieldLayout, "field 'pwdFieldLayout'");
    target.pwdFieldLayout = finder.castView(view, R.id.pwdFieldLayout, "field 'pwdFieldLayout'");
    view = finder.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.confirmBtn, "field 'confirmBtn'");
  }

  @Override public void unbind(T target) {
    // Nulling each field after unbind keeps the activity from holding views it no longer displays.
    target.toolbar = null;
    target.phoneFieldLayout = null;
    target.smsBtn = null;
    target.smsCodeFieldLayout = null;
    target.pwdFieldLayout = null;
    target.confirmBtn = null;
  }
}
