/*
 * Connects PersonalAboutFragment to its layout. It fills the toolbar, title and version fields,
 * and wires four tappable layouts to go2Agreement, go2Privacy, checkUpdate and call400. Each
 * clickable view is kept in its own field so unbind can detach its listener. The assignments and
 * calls compile only because the fragment's fields and handler methods are not private.
 */
package biz.obroza.newwind.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PersonalAboutFragment_ViewBinding<T extends PersonalAboutFragment> implements Unbinder {
  protected T target;

  private View agreementButton;

  private View privacyButton;

  private View updateButton;

  private View callButton;

  @UiThread
  public PersonalAboutFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.personalAboutVerTv = Utils.findRequiredViewAsType(source, R.id.personalAboutVerTv, "field 'personalAboutVerTv'", TextView.class);

    // One local is reused for each lookup, while the per-button fields keep the references that
    // unbind needs later.
    View view;
    view = Utils.findRequiredView(source, R.id.personalAboutAgreementLayout, "method 'go2Agreement'");
    agreementButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Agreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalAboutPrivacyLayout, "method 'go2Privacy'");
    privacyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Privacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalAboutUpdateLayout, "method 'checkUpdate'");
    updateButton = view;
    // Debouncing also drops a quick double tap here, so one burst of taps starts only one update
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalAboutCallLayout, "method 'call400'");
    callButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call400();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbar_title = null;
    target.personalAboutVerTv = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // fragment.
    agreementButton.setOnClickListener(null);
    agreementButton = null;
    privacyButton.setOnClickListener(null);
    privacyButton = null;
    updateButton.setOnClickListener(null);
    updateButton = null;
    callButton.setOnClickListener(null);
    callButton = null;

    this.target = null;
  }
}
