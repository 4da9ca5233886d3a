/*
 * Wires the views of DeviceDetailBottomFragment to its fields and click handlers, and undoes the
 * wiring in unbind. The constructor looks up each view by id, casts it where a typed field needs
 * it, and keeps every clickable view in a private field so unbind can detach its listener. unbind
 * may run only once, and afterwards the fragment's bound fields are null.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceDetailBottomFragment_ViewBinding<T extends DeviceDetailBottomFragment> implements Unbinder {
  protected T target;

  private View deviceControlView;

  private View deviceSettingsView;

  private View deviceSwitchView;

  private View classConcernView;

  @UiThread
  public DeviceDetailBottomFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent from the inflated
    // layout, so every id used here must exist there.
    target.devicePersonalLayout = Utils.findRequiredView(source, R.id.devicePersonalLayout, "field 'devicePersonalLayout'");
    view = Utils.findRequiredView(source, R.id.deviceSwitchIv, "field 'deviceSwitchIv' and method 'clickDeviceSwitch'");
    // The same view serves both as the deviceSwitchIv field and as the click source for
    // clickDeviceSwitch.
    target.deviceSwitchIv = Utils.castView(view, R.id.deviceSwitchIv, "field 'deviceSwitchIv'", ImageView.class);
    deviceSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceSwitch();
      }
    });
    target.deviceSwitchStateTv = Utils.findRequiredViewAsType(source, R.id.deviceSwitchStateTv, "field 'deviceSwitchStateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deviceControlIv, "field 'deviceControlIv' and method 'clickControlMenu'");
    target.deviceControlIv = Utils.castView(view, R.id.deviceControlIv, "field 'deviceControlIv'", ImageView.class);
    deviceControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickControlMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.classConcernBtn, "field 'classConcernBtn' and method 'clickConcernBtn'");
    target.classConcernBtn = Utils.castView(view, R.id.classConcernBtn, "field 'classConcernBtn'", Button.class);
    classConcernView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConcernBtn();
      }
    });
    // deviceSettingsIv has no field on the fragment; it is kept here only so that its listener can
    // be removed.
    view = Utils.findRequiredView(source, R.id.deviceSettingsIv, "method 'clickDeviceSettings'");
    deviceSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // From here on the fragment's view fields are null, so fragment code must not touch them once
    // unbound.
    target.devicePersonalLayout = null;
    target.deviceSwitchIv = null;
    target.deviceSwitchStateTv = null;
    target.deviceControlIv = null;
    target.classConcernBtn = null;

    // Removing the listeners drops their captured reference to the fragment before the view fields
    // are cleared.
    deviceSwitchView.setOnClickListener(null);
    deviceSwitchView = null;
    deviceControlView.setOnClickListener(null);
    deviceControlView = null;
    classConcernView.setOnClickListener(null);
    classConcernView = null;
    deviceSettingsView.setOnClickListener(null);
    deviceSettingsView = null;

    this.target = null;
  }
}
