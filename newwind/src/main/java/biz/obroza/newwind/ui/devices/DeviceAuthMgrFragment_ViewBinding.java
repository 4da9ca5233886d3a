/*
 * Connects DeviceAuthMgrFragment's bound fields and its add-button click to views in the inflated
 * layout, and undoes that on unbind. The constructor looks up each id in the source view, and
 * Utils.findRequired… fails when an id is absent. unbind clears the fields, detaches the click
 * listener and nulls the target, so a second call throws.
 */
package biz.obroza.newwind.ui.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class DeviceAuthMgrFragment_ViewBinding<T extends DeviceAuthMgrFragment> implements Unbinder {
    protected T target;

    private View authAddView;

    @UiThread
    public DeviceAuthMgrFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
        
// The add view is kept in a field so that unbind can remove its listener. Clicks pass through
// DebouncingOnClickListener before reaching clickAddTv.
authAddView = Utils.findRequiredView(source, R.id.authAddTv, "method 'clickAddTv'");
    authAddView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view
      ) {
        target.clickAddTv();
      }
    });
      }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a repeated call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbar_title = null;
    target.listView = null;
    target.refreshLayout = null;
    
    authAddView.setOnClickListener(null);
    authAddView = null;
    
    this.target = null;
  }
}
