/*
 * Connects the location and refresh buttons of an AirmapFragment layout to initCurLoc and
 * refreshData through debouncing click listeners. Both views are kept so unbind can detach the
 * listeners. unbind then clears the target, and a second call throws IllegalStateException.
 */
package biz.obroza.newwind.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AirmapFragment_ViewBinding<T extends AirmapFragment> implements Unbinder {

  protected T target;

  private View locationButton;
  private View refreshButton;

  @UiThread
  public AirmapFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mapLocBtn, "method 'initCurLoc'");
    locationButton = view;
    // DebouncingOnClickListener drops a click that arrives while another is still being handled,
    // so a quick double tap triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.initCurLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.mapRefreshBtn, "method 'refreshData'");
    refreshButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshData();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    locationButton.setOnClickListener(null);
    locationButton = null;
    refreshButton.setOnClickListener(null);
    refreshButton = null;

    this.target = null;
  }
}
