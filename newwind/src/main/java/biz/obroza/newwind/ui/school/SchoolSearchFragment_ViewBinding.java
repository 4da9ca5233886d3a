/*
 * Connects the search layout to SchoolSearchFragment. The constructor looks up each required view
 * by id, casts it into the matching field, and wraps taps on the city label and the back button in
 * debounced listeners that call changeCity and onClick. unbind reverses this by nulling the fields
 * and detaching both listeners.
 */
package biz.obroza.newwind.ui.school;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class SchoolSearchFragment_ViewBinding<T extends SchoolSearchFragment> implements Unbinder {
  protected T target;

  private View cityView;

  private View backView;

  @UiThread
  public SchoolSearchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.autoComplete = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'autoComplete'", AppCompatAutoCompleteTextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", BGARefreshLayout.class);
    // The city label is both a field and a click source, and the description names both uses for
    // the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv' and method 'changeCity'");
    target.schoolCityCurrTv = Utils.castView(view, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv'", TextView.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCity();
      }
    });
    target.searchResultLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'searchResultLayout'", LinearLayout.class);
    // The back button has no field; only backView is kept, so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.backTv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.autoComplete = null;
    target.listView = null;
    target.refreshLayout = null;
    target.schoolCityCurrTv = null;
    target.searchResultLayout = null;

    cityView.setOnClickListener(null);
    cityView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
