/*
 * Connects MyBeanFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in the fragment's package-private fields, and routes clicks on the info button to
 * showBeanInfo; unbind reverses all of this. The constructor must run before the fragment touches
 * those fields, and unbind may run only once.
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

public class MyBeanFragment_ViewBinding<T extends MyBeanFragment> implements Unbinder {
  protected T target;

  private View infoButton;

  @UiThread
  public MyBeanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.personBeanNumTv = Utils.findRequiredViewAsType(source, R.id.personBeanNumTv, "field 'personBeanNumTv'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.beanPriceTv = Utils.findRequiredViewAsType(source, R.id.beanPriceTv, "field 'beanPriceTv'", TextView.class);

    View view;
    // Kept in infoButton so unbind can remove its listener; DebouncingOnClickListener drops rapid
    // repeat clicks.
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
    // A second unbind call throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.personBeanNumTv = null;
    target.listView = null;
    target.beanPriceTv = null;

    infoButton.setOnClickListener(null);
    infoButton = null;

    this.target = null;
  }
}
