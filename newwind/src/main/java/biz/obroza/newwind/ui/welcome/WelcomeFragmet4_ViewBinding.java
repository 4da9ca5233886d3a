/*
 * Connects clicks on the go2MainTv view to WelcomeFragmet4.go2Main, and removes that listener on
 * unbind.
 */
package biz.obroza.newwind.ui.welcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeFragmet4_ViewBinding<T extends WelcomeFragmet4> implements Unbinder {
  protected T target;

  private View goToMainView;

  @UiThread
  public WelcomeFragmet4_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // The description names the bound method, so a missing view fails with a message that points
    // at go2Main.
    view = Utils.findRequiredView(source, R.id.go2MainTv, "method 'go2Main'");
    goToMainView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run go2Main
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Main();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listener drops the view's reference to the fragment.
    goToMainView.setOnClickListener(null);
    goToMainView = null;

    this.target = null;
  }
}
