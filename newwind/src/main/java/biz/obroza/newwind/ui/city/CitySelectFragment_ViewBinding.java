/*
 * Binds the five view fields of a CitySelectFragment to the views with matching ids in the source
 * view. findRequiredViewAsType throws if a view is missing or has the wrong type, naming the field
 * in its message. unbind sets those fields and the stored target back to null, so the fragment no
 * longer holds the views.
 */
package biz.obroza.newwind.ui.city;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CitySelectFragment_ViewBinding<T extends CitySelectFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CitySelectFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.mTagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tagflow, "field 'mTagFlowLayout'", TagFlowLayout.class);
    target.curLocCityTv = Utils.findRequiredViewAsType(source, R.id.curLocCityTv, "field 'curLocCityTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mTitle = null;
    target.listView = null;
    target.mTagFlowLayout = null;
    target.curLocCityTv = null;

    this.target = null;
  }
}
