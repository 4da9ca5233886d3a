/*
 * Copies the toolbar and QR image view from the inflated layout into the activity's fields, and
 * clears both again on unbind.
 */
package biz.obroza.globaluser.ui.personal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class AuthCodeActivity$$ViewBinder<T extends AuthCodeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Both lookups are required, so Butter Knife throws here if the layout lacks either id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.qrcode, "field 'qrcode'");
    target.qrcode = finder.castView(view, R.id.qrcode, "field 'qrcode'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.qrcode = null;
  }
}
