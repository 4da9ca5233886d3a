/*
 * Looks up the seven views that ForgetActivity's annotated fields name by id, casts each to its
 * field type, and clears them again in unbind. The constructor runs on the UI thread, and unbind
 * may be called only once per binding.
 */
package biz.obroza.newwind.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ForgetActivity_ViewBinding<T extends ForgetActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ForgetActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.phoneFieldLayout = Utils.findRequiredViewAsType(source, R.id.phoneFieldLayout, "field 'phoneFieldLayout'", ClearEditText.class);
    target.smsBtn = Utils.findRequiredViewAsType(source, R.id.smsBtn, "field 'smsBtn'", Button.class);
    target.smsCodeFieldLayout = Utils.findRequiredViewAsType(source, R.id.smsCodeFieldLayout, "field 'smsCodeFieldLayout'", ClearEditText.class);
    target.pwdFieldLayout = Utils.findRequiredViewAsType(source, R.id.pwdFieldLayout, "field 'pwdFieldLayout'", ClearEditText.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirmBtn, "field 'confirmBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbar_title = null;
    target.phoneFieldLayout = null;
    target.smsBtn = null;
    target.smsCodeFieldLayout = null;
    target.pwdFieldLayout = null;
    target.confirmBtn = null;

    this.target = null;
  }
}
