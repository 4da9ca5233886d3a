/*
 * Connects a HomeMainFragment to its layout: the constructor finds each required view, stores it
 * in the fragment's matching field, and sets debounced click listeners that call the fragment's
 * handlers. The title and the footer concern button both lead to clickCitys; the add icon, kept as
 * menuView, calls clickHomeAdd; the scan button layout calls clickHomeScan. unbind clears every
 * field and listener and throws IllegalStateException on a second call.
 */
package biz.obroza.newwind.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.indicator.FixedIndicatorView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class HomeMainFragment_ViewBinding<T extends HomeMainFragment> implements Unbinder {
  protected T target;

  /**
   * Views with listeners are held here as well, because unbind nulls the fragment's fields before
   * removing listeners, and footConcernBtn has no fragment field at all.
   */
  private View viewTitleTv;

  private View viewFootConcernBtn;

  private View viewHomeAddIv;

  private View viewHomeScanBtnLayout;

  @UiThread
  public HomeMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // mainContent, deviceLayout, menuView and homeScanBtnLayout are plain View fields, so they get
    // no type check at lookup.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mainContent = Utils.findRequiredView(source, R.id.mainContent, "field 'mainContent'");
    target.deviceLayout = Utils.findRequiredView(source, R.id.deviceLayout, "field 'deviceLayout'");
    // The view is looked up once: castView checks it is a TextView for the field, while the same
    // reference receives the listener.
    view = Utils.findRequiredView(source, R.id.titleTv, "field 'titleTv' and method 'clickCitys'");
    target.titleTv = Utils.castView(view, R.id.titleTv, "field 'titleTv'", TextView.class);
    viewTitleTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCitys();
      }
    });
    view = Utils.findRequiredView(source, R.id.footConcernBtn, "method 'clickCitys'");
    viewFootConcernBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCitys();
      }
    });
    target.cityLocIv = Utils.findRequiredViewAsType(source, R.id.cityLocIv, "field 'cityLocIv'", ImageView.class);
    target.weatherIndicator = Utils.findRequiredViewAsType(source, R.id.weatherIndicator, "field 'weatherIndicator'", FixedIndicatorView.class);
    target.weatherViewPager = Utils.findRequiredViewAsType(source, R.id.weatherViewPager, "field 'weatherViewPager'", RecyclerViewPager.class);
    target.deviceIndicator = Utils.findRequiredViewAsType(source, R.id.deviceIndicator, "field 'deviceIndicator'", FixedIndicatorView.class);
    target.deviceViewPager = Utils.findRequiredViewAsType(source, R.id.deviceViewPager, "field 'deviceViewPager'", RecyclerViewPager.class);
    view = Utils.findRequiredView(source, R.id.homeAddIv, "field 'menuView' and method 'clickHomeAdd'");
    target.menuView = view;
    viewHomeAddIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped add icon is passed on, so the handler gets the same view it holds as
        // menuView.
        target.clickHomeAdd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.homeScanBtnLayout, "field 'homeScanBtnLayout' and method 'clickHomeScan'");
    target.homeScanBtnLayout = view;
    viewHomeScanBtnLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHomeScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.mainContent = null;
    target.deviceLayout = null;
    target.titleTv = null;
    target.cityLocIv = null;
    target.weatherIndicator = null;
    target.weatherViewPager = null;
    target.deviceIndicator = null;
    target.deviceViewPager = null;
    target.menuView = null;
    target.homeScanBtnLayout = null;

    // Listeners are removed through the saved references, since the fragment's fields were nulled
    // just above.
    viewTitleTv.setOnClickListener(null);
    viewTitleTv = null;
    viewFootConcernBtn.setOnClickListener(null);
    viewFootConcernBtn = null;
    viewHomeAddIv.setOnClickListener(null);
    viewHomeAddIv = null;
    viewHomeScanBtnLayout.setOnClickListener(null);
    viewHomeScanBtnLayout = null;

    this.target = null;
  }
}
