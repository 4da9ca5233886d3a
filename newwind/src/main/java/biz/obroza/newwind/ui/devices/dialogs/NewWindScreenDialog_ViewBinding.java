/*
 * Connects a NewWindScreenDialog to its layout through ButterKnife: the constructor looks up each
 * required view in source, stores it in the target's fields and wires five change buttons and a
 * close icon to the target's methods. The clickable views are also kept here so unbind can remove
 * their listeners. unbind clears the target's fields and listeners and may run only once; a second
 * call throws.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NewWindScreenDialog_ViewBinding<T extends NewWindScreenDialog> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as released.
   */
  protected T target;

  /**
   * These six views are held so unbind can detach their click listeners after the target's own
   * fields are already null.
   */
  private View screenLowChangeBtnView;

  private View screenMidChangeBtnView;

  private View screenHighChangeBtnView;

  private View screenCarbonChangeBtnView;

  private View screenUvChangeBtnView;

  private View closeIvView;

  /**
   * Must run on the UI thread. Each lookup fails with the quoted description if a required id is
   * missing from source, so the layout must contain every id used here.
   */
  @UiThread
  public NewWindScreenDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Finds the view and checks it is a TextView, naming the field in the failure message if
    // either step fails.
    target.screenLowPercentValTv = Utils.findRequiredViewAsType(source, R.id.screenLowPercentValTv, "field 'screenLowPercentValTv'", TextView.class);
    target.screenLowProgress = Utils.findRequiredViewAsType(source, R.id.screenLowProgress, "field 'screenLowProgress'", MaterialProgressBar.class);
    target.screenMidPercentValTv = Utils.findRequiredViewAsType(source, R.id.screenMidPercentValTv, "field 'screenMidPercentValTv'", TextView.class);
    target.screenMidProgress = Utils.findRequiredViewAsType(source, R.id.screenMidProgress, "field 'screenMidProgress'", MaterialProgressBar.class);
    target.screenHighPercentValTv = Utils.findRequiredViewAsType(source, R.id.screenHighPercentValTv, "field 'screenHighPercentValTv'", TextView.class);
    target.screenHighProgress = Utils.findRequiredViewAsType(source, R.id.screenHighProgress, "field 'screenHighProgress'", MaterialProgressBar.class);
    // The carbon layout is bound as a plain View, so any view type with that id is accepted.
    target.screenCarbonLayout = Utils.findRequiredView(source, R.id.screenCarbonLayout, "field 'screenCarbonLayout'");
    target.screenCarbonPercentValTv = Utils.findRequiredViewAsType(source, R.id.screenCarbonPercentValTv, "field 'screenCarbonPercentValTv'", TextView.class);
    target.screenCarbonProgress = Utils.findRequiredViewAsType(source, R.id.screenCarbonProgress, "field 'screenCarbonProgress'", MaterialProgressBar.class);
    target.screenUvPercentValTv = Utils.findRequiredViewAsType(source, R.id.screenUvPercentValTv, "field 'screenUvPercentValTv'", TextView.class);
    target.screenUvProgress = Utils.findRequiredViewAsType(source, R.id.screenUvProgress, "field 'screenUvProgress'", MaterialProgressBar.class);
    // Each change button is found once, cast to TextView for the target's field, and the same view
    // is kept here and given a click listener.
    view = Utils.findRequiredView(source, R.id.screenLowChangeBtn, "field 'screenLowChangeBtn' and method 'changeLow'");
    target.screenLowChangeBtn = Utils.castView(view, R.id.screenLowChangeBtn, "field 'screenLowChangeBtn'", TextView.class);
    screenLowChangeBtnView = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks, then calls the target's
    // matching change method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLow();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenMidChangeBtn, "field 'screenMidChangeBtn' and method 'changeMid'");
    target.screenMidChangeBtn = Utils.castView(view, R.id.screenMidChangeBtn, "field 'screenMidChangeBtn'", TextView.class);
    screenMidChangeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMid();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenHighChangeBtn, "field 'screenHighChangeBtn' and method 'changeHigh'");
    target.screenHighChangeBtn = Utils.castView(view, R.id.screenHighChangeBtn, "field 'screenHighChangeBtn'", TextView.class);
    screenHighChangeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenCarbonChangeBtn, "field 'screenCarbonChangeBtn' and method 'changeCarbon'");
    target.screenCarbonChangeBtn = Utils.castView(view, R.id.screenCarbonChangeBtn, "field 'screenCarbonChangeBtn'", TextView.class);
    screenCarbonChangeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCarbon();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenUvChangeBtn, "field 'screenUvChangeBtn' and method 'changeUv'");
    target.screenUvChangeBtn = Utils.castView(view, R.id.screenUvChangeBtn, "field 'screenUvChangeBtn'", TextView.class);
    screenUvChangeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUv();
      }
    });
    // The close icon is bound only to onClose, so the target gets no field for it; only this
    // binding keeps a reference.
    view = Utils.findRequiredView(source, R.id.deviceScreenDialogCloseIv, "method 'onClose'");
    closeIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  /**
   * Clears the target's fields first, then detaches and drops the listeners on the six kept views,
   * and finally drops the target.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; calling it again throws rather than touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.screenLowPercentValTv = null;
    target.screenLowProgress = null;
    target.screenMidPercentValTv = null;
    target.screenMidProgress = null;
    target.screenHighPercentValTv = null;
    target.screenHighProgress = null;
    target.screenCarbonLayout = null;
    target.screenCarbonPercentValTv = null;
    target.screenCarbonProgress = null;
    target.screenUvPercentValTv = null;
    target.screenUvProgress = null;
    target.screenLowChangeBtn = null;
    target.screenMidChangeBtn = null;
    target.screenHighChangeBtn = null;
    target.screenCarbonChangeBtn = null;
    target.screenUvChangeBtn = null;

    screenLowChangeBtnView.setOnClickListener(null);
    screenLowChangeBtnView = null;
    screenMidChangeBtnView.setOnClickListener(null);
    screenMidChangeBtnView = null;
    screenHighChangeBtnView.setOnClickListener(null);
    screenHighChangeBtnView = null;
    screenCarbonChangeBtnView.setOnClickListener(null);
    screenCarbonChangeBtnView = null;
    screenUvChangeBtnView.setOnClickListener(null);
    screenUvChangeBtnView = null;
    closeIvView.setOnClickListener(null);
    closeIvView = null;

    // Clearing the target last is what makes the check above fail on a second call.
    this.target = null;
  }
}
