/*
 * Binds the name-editing fragment's views to its fields. The constructor finds the toolbar, its
 * title, the text input layout and the confirm button in the given view and stores each one in a
 * field of the target, and unbind clears those fields again.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceModifyNameFragment_ViewBinding<T extends DeviceModifyNameFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required, so a layout that lacks any of the four ids fails here instead of
   * leaving a null field behind.
   */
  @UiThread
  public DeviceModifyNameFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.modifyNameFieldLayout = Utils.findRequiredViewAsType(source, R.id.modifyNameFieldLayout, "field 'modifyNameFieldLayout'", TextInputLayout.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.dialogConfirmBtn, "field 'confirmBtn'", Button.class);
  }

  /**
   * Works only once: a second call finds the target already cleared and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbar_title = null;
    target.modifyNameFieldLayout = null;
    target.confirmBtn = null;

    this.target = null;
  }
}
