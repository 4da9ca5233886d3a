/*
 * Connects MyTreeFragment to its layout. The constructor assigns the toolbar, count, derived-value
 * and list views into the fragment's package-private fields and sends info-button clicks to
 * showBeanInfo; unbind clears them again. The lookups fail during construction if a required id is
 * missing from the layout.
 */
package biz.obroza.newwind.ui.account;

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

public class MyTreeFragment_ViewBinding<T extends MyTreeFragment> implements Unbinder {
  protected T target;

  private View infoButton;

  @UiThread
  public MyTreeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.personBeanNumTv = Utils.findRequiredViewAsType(source, R.id.personBeanNumTv, "field 'personBeanNumTv'", TextView.class);
    target.treePriceTv = Utils.findRequiredViewAsType(source, R.id.treePriceTv, "field 'treePriceTv'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);

    View view;
    // Stored in infoButton so unbind can detach the listener; DebouncingOnClickListener ignores
    // rapid repeat taps.
    view = Utils.findRequiredView(source, R.id.personBeanInfoBtn, "method 'showBeanInfo'");
    infoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBeanInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.personBeanNumTv = null;
    target.treePriceTv = null;
    target.listView = null;

    infoButton.setOnClickListener(null);
    infoButton = null;

    this.target = null;
  }
}
