/*
 * Connects the fragment's installed-devices text view to its clickSchoolDeviceList method when the
 * view is built. Unbind later removes that listener and drops both references.
 */
package biz.obroza.newwind.ui.crowd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrowdMainFragment_ViewBinding<T extends CrowdMainFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the clicked view so that unbind can remove its listener.
   */
  private View viewCrowdInstalledDevices;

  @UiThread
  public CrowdMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the description string appears in that error.
    view = Utils.findRequiredView(source, R.id.crowdInstalledDevicesTv, "method 'clickSchoolDeviceList'");
    viewCrowdInstalledDevices = view;
    // The debouncing listener ignores a second click that arrives within the same frame, so a
    // double tap does not push the school list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSchoolDeviceList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewCrowdInstalledDevices.setOnClickListener(null);
    viewCrowdInstalledDevices = null;

    this.target = null;
  }
}
