/*
 * Connects a ServerHintDialogFragment to its views through ButterKnife: the constructor looks up
 * the confirm view and the time TextView in source and stores them in the target, and unbind
 * clears them.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServerHintDialogFragment_ViewBinding<T extends ServerHintDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ServerHintDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.deviceServerConfirmTv = Utils.findRequiredView(source, R.id.deviceServerConfirmTv, "field 'deviceServerConfirmTv'");
    target.deviceServerTimeTv = Utils.findRequiredViewAsType(source, R.id.deviceServerTimeTv, "field 'deviceServerTimeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceServerConfirmTv = null;
    target.deviceServerTimeTv = null;

    this.target = null;
  }
}
