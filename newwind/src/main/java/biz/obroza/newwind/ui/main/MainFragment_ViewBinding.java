/*
 * Wires MainFragment's three tab views. The constructor looks up each required view in the
 * inflated layout, stores it both in the target's field and in a private field, and attaches a
 * debouncing click listener that forwards to the matching select method. unbind reverses this by
 * clearing the target's fields, detaching the listeners and dropping the target; a second unbind
 * throws.
 */
package biz.obroza.newwind.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  private View viewMainTabHomeLv;

  private View viewMainTabCrowdLv;

  private View viewMainTabAccountLv;

  @UiThread
  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.mainTabHomeLv, "field 'mainTabHomeLv' and method 'selectTabHome'");
    target.mainTabHomeLv = view;
    viewMainTabHomeLv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTabHome(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mainTabCrowdLv, "field 'mainTabCrowdLv' and method 'selectTabCrowd'");
    target.mainTabCrowdLv = view;
    viewMainTabCrowdLv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTabCrowd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mainTabAccountLv, "field 'mainTabAccountLv' and method 'selectTabAccount'");
    target.mainTabAccountLv = view;
    viewMainTabAccountLv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTabAccount(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainTabHomeLv = null;
    target.mainTabCrowdLv = null;
    target.mainTabAccountLv = null;

    // The private copies are needed here because the target's fields were just cleared, and the
    // listeners must still be removed from the views.
    viewMainTabHomeLv.setOnClickListener(null);
    viewMainTabHomeLv = null;
    viewMainTabCrowdLv.setOnClickListener(null);
    viewMainTabCrowdLv = null;
    viewMainTabAccountLv.setOnClickListener(null);
    viewMainTabAccountLv = null;

    this.target = null;
  }
}
