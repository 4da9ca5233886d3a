/*
 * Generated view binding for the settings fragment. The constructor finds deviceMgrLayout and six
 * clickable views in the inflated view, keeps each one, and attaches a debouncing listener that
 * forwards to the fragment's handler of the same role. unbind undoes this: it clears the fragment
 * field, removes every listener and drops the references. It may run only once, because a second
 * call finds target null and throws IllegalStateException.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DevicePersonalSettingFragment_ViewBinding<T extends DevicePersonalSettingFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept only so that unbind can detach their listeners.
   */
  private View backView;

  private View modifyNameView;

  private View deleteView;

  private View showScreenView;

  private View authMgrView;

  private View dropWebView;

  @UiThread
  public DevicePersonalSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted text names the
    // field or method in that error.
    target.deviceMgrLayout = Utils.findRequiredView(source, R.id.deviceMgrLayout, "field 'deviceMgrLayout'");
    view = Utils.findRequiredView(source, R.id.backImg, "method 'clickBack'");
    backView = view;
    // DebouncingOnClickListener drops clicks that arrive too close to one another, so a quick
    // double tap cannot push a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceModifyNameIv, "method 'clickModifyName'");
    modifyNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickModifyName();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceDeleteIv, "method 'clickDelDevice'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceShowScreenIv, "method 'clickShowScreen'");
    showScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickShowScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceAuthMgrIv, "method 'clickAuthMgr'");
    authMgrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAuthMgr();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceDropWebIv, "method 'clickDropWeb'");
    dropWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDropWeb();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // This guard is what makes a second unbind fail instead of dereferencing the views that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceMgrLayout = null;

    backView.setOnClickListener(null);
    backView = null;
    modifyNameView.setOnClickListener(null);
    modifyNameView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    showScreenView.setOnClickListener(null);
    showScreenView = null;
    authMgrView.setOnClickListener(null);
    authMgrView = null;
    dropWebView.setOnClickListener(null);
    dropWebView = null;

    // target is cleared last; a null target is what marks the binding as released.
    this.target = null;
  }
}
