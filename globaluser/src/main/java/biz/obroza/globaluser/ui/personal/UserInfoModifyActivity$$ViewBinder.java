/*
 * Binds the toolbar, the phone, SMS-code and password input layouts, the send-code and submit
 * buttons, and the current-phone text view into the activity's fields. All seven are nulled on
 * unbind.
 */
package biz.obroza.globaluser.ui.personal;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class UserInfoModifyActivity$$ViewBinder<T extends UserInfoModifyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * All seven views are required, so Butter Knife throws if the layout lacks any of these ids. The
   * field named in the message shows which one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.modifyBtn, "field 'modifyBtn'");
    target.modifyBtn = finder.castView(view, R.id.modifyBtn, "field 'modifyBtn'");
    // The id personInfoPhoneNumTv feeds the field phoneNumTv. Because the names differ, the
    // message string cites the field rather than the id.
    view = finder.findRequiredView(source, R.id.personInfoPhoneNumTv, "field 'phoneNumTv'");
    target.phoneNumTv = finder.castView(view, R.id.personInfoPhoneNumTv, "field 'phoneNumTv'");
  }

  /**
   * Clears the references so the activity stops holding the views. The fields stay null until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.phoneFieldLayout = null;
    target.smsBtn = null;
    target.smsCodeFieldLayout = null;
    target.pwdFieldLayout = null;
    target.modifyBtn = null;
    target.phoneNumTv = null;
  }
}
