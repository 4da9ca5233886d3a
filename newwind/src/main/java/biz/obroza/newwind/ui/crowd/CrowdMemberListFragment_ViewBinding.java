/*
 * Binds the member list fragment's two filter views, list and refresh layout into its fields, and
 * wires the two filters and the back image to filterTime, filterMoney and onBack. Each clickable
 * view is also kept in a private field, so unbind can remove its listener after the fragment's
 * fields have been cleared. Unbind nulls every field and reference and can run only once.
 */
package biz.obroza.newwind.ui.crowd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class CrowdMemberListFragment_ViewBinding<T extends CrowdMemberListFragment> implements Unbinder {
  protected T target;

  /**
   * Private copies of the clickable views, held so their listeners can be removed even once the
   * target's own fields have been cleared.
   */
  private View viewFilterTime;

  private View viewFilterMoney;

  private View viewBack;

  @UiThread
  public CrowdMemberListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One view serves both as a bound field and as a click target.
    view = Utils.findRequiredView(source, R.id.crowdFilterTimeLy, "field 'crowdFilterTimeLy' and method 'filterTime'");
    target.crowdFilterTimeLy = view;
    viewFilterTime = view;
    // Debouncing drops a second click in the same frame, so a double tap starts only one refresh.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.crowdFilterMoneyLy, "field 'crowdFilterMoneyLy' and method 'filterMoney'");
    target.crowdFilterMoneyLy = view;
    viewFilterMoney = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterMoney();
      }
    });
    // Also checks that the view is a RecyclerView and throws if the type does not match.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    // The back image is bound only for clicks, so no target field is set.
    view = Utils.findRequiredView(source, R.id.backImg, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields means the fragment no longer holds its destroyed view hierarchy.
    target.crowdFilterTimeLy = null;
    target.crowdFilterMoneyLy = null;
    target.listView = null;
    target.refreshLayout = null;

    viewFilterTime.setOnClickListener(null);
    viewFilterTime = null;
    viewFilterMoney.setOnClickListener(null);
    viewFilterMoney = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
