/*
 * Binds the toolbar, the name input layout and the confirm button of DeviceModifyNameActivity from
 * their layout ids through ButterKnife, and unbind nulls the same three fields.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class DeviceModifyNameActivity$$ViewBinder<T extends DeviceModifyNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.modifyNameFieldLayout, "field 'modifyNameFieldLayout'");
    target.modifyNameFieldLayout = finder.castView(view, R.id.modifyNameFieldLayout, "field 'modifyNameFieldLayout'");
    // The button field is named confirmBtn but is looked up under the dialogConfirmBtn id, and the
    // description string reports the field name.
    view = finder.findRequiredView(source, R.id.dialogConfirmBtn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.dialogConfirmBtn, "field 'confirmBtn'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.modifyNameFieldLayout = null;
    target.confirmBtn = null;
  }
}
