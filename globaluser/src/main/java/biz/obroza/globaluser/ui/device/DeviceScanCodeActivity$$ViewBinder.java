/*
 * Binds the barcode-scan activity's layout views to its fields. bind looks up each of the six
 * required views by resource id through the Finder and casts it to the field's type. unbind sets
 * the same six fields back to null so the activity stops referencing the views. The quoted field
 * name passed with each lookup is the text used in the Finder's error for that view.
 */
package biz.obroza.globaluser.ui.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class DeviceScanCodeActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.device.DeviceScanCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // containerView is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.capture_preview, "field 'capturePreview'");
    target.capturePreview = (FrameLayout) finder.castView(view, R.id.capture_preview, "field 'capturePreview'");
    view = finder.findRequiredView(source, R.id.capture_scan_line, "field 'captureScanLine'");
    target.captureScanLine = (ImageView) finder.castView(view, R.id.capture_scan_line, "field 'captureScanLine'");
    view = finder.findRequiredView(source, R.id.capture_crop_view, "field 'captureCropView'");
    target.captureCropView = (RelativeLayout) finder.castView(view, R.id.capture_crop_view, "field 'captureCropView'");
    view = finder.findRequiredView(source, R.id.scanCodeHintText, "field 'hintText'");
    target.hintText = (TextView) finder.castView(view, R.id.scanCodeHintText, "field 'hintText'");
  }

  /**
   * Clears exactly the fields that bind filled, in the same order.
   */
  @Override public void unbind(T target) {
    target.containerView = null;
    target.toolbar = null;
    target.capturePreview = null;
    target.captureScanLine = null;
    target.captureCropView = null;
    target.hintText = null;
  }
}
