/*
 * Connects the control fragment to its layout. The constructor finds each view in the source and
 * stores it in the target's field. For the four control icons and the back image it also sets a
 * debounced click listener that calls the matching target method. The binding keeps its own
 * references to those five views so that unbind can detach their listeners after it clears the
 * target's fields.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceNewWindControlFragment_ViewBinding<T extends DeviceNewWindControlFragment> implements Unbinder {
  protected T target;

  /**
   * These references are held apart from the target's fields because backImg has no field, and so
   * that unbind can still reach the listeners after the fields are nulled.
   */
  private View modeClickView;
  private View speedClickView;
  private View uvClickView;
  private View kidLockClickView;
  private View backClickView;

  /**
   * Each icon is looked up once, and that same view is both cast into its field and given the
   * listener; a missing id or a view of the wrong type fails here. DebouncingOnClickListener drops
   * a click that arrives before an earlier one has been handled, so a quick double tap does not
   * publish twice.
   */
  @UiThread
  public DeviceNewWindControlFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.deviceControlModeIv, "field 'deviceControlModeIv' and method 'clickMode'");
    target.deviceControlModeIv = Utils.castView(view, R.id.deviceControlModeIv, "field 'deviceControlModeIv'", AppCompatImageView.class);
    modeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMode();
      }
    });
    target.deviceControlModeTv = Utils.findRequiredViewAsType(source, R.id.deviceControlModeTv, "field 'deviceControlModeTv'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.deviceControlSpeedIv, "field 'deviceControlSpeedIv' and method 'clickSpeed'");
    target.deviceControlSpeedIv = Utils.castView(view, R.id.deviceControlSpeedIv, "field 'deviceControlSpeedIv'", AppCompatImageView.class);
    speedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSpeed();
      }
    });
    target.deviceControlSpeedTv = Utils.findRequiredViewAsType(source, R.id.deviceControlSpeedTv, "field 'deviceControlSpeedTv'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.deviceControlUvIv, "field 'deviceControlUvIv' and method 'clickUv'");
    target.deviceControlUvIv = Utils.castView(view, R.id.deviceControlUvIv, "field 'deviceControlUvIv'", AppCompatImageView.class);
    uvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUv();
      }
    });
    target.deviceControlUvTv = Utils.findRequiredViewAsType(source, R.id.deviceControlUvTv, "field 'deviceControlUvTv'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.deviceControlKidLockIv, "field 'deviceControlKidLockIv' and method 'clickLock'");
    target.deviceControlKidLockIv = Utils.castView(view, R.id.deviceControlKidLockIv, "field 'deviceControlKidLockIv'", AppCompatImageView.class);
    kidLockClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLock();
      }
    });
    target.deviceControlKidLockTv = Utils.findRequiredViewAsType(source, R.id.deviceControlKidLockTv, "field 'deviceControlKidLockTv'", AppCompatTextView.class);
    // The back image has no field, so it is looked up only to attach its listener.
    view = Utils.findRequiredView(source, R.id.backImg, "method 'clickBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  /**
   * Works only once. It clears the eight fields, removes the five listeners so the views no longer
   * call into the fragment, and then drops the target; a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceControlModeIv = null;
    target.deviceControlModeTv = null;
    target.deviceControlSpeedIv = null;
    target.deviceControlSpeedTv = null;
    target.deviceControlUvIv = null;
    target.deviceControlUvTv = null;
    target.deviceControlKidLockIv = null;
    target.deviceControlKidLockTv = null;

    modeClickView.setOnClickListener(null);
    modeClickView = null;
    speedClickView.setOnClickListener(null);
    speedClickView = null;
    uvClickView.setOnClickListener(null);
    uvClickView = null;
    kidLockClickView.setOnClickListener(null);
    kidLockClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;

    this.target = null;
  }
}
