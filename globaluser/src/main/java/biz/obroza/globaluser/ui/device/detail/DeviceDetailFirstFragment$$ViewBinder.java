/*
 * Binds the device detail fragment's six layout views to its fields. bind finds each required view
 * by resource id and casts it to the field type. unbind nulls the same fields so the fragment
 * stops referencing the views. The quoted field names are the text used in the Finder's error when
 * a view is absent.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.device.views.atoms.AtomView;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlView2;

import butterknife.ButterKnife;

public class DeviceDetailFirstFragment$$ViewBinder<T extends biz.obroza.globaluser.ui.device.detail.DeviceDetailFirstFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_detail_curmode_text, "field 'deviceDetailCurmodeText'");
    target.deviceDetailCurmodeText = (TextView) finder.castView(view, R.id.device_detail_curmode_text, "field 'deviceDetailCurmodeText'");
    view = finder.findRequiredView(source, R.id.device_detail_control_view, "field 'deviceDetailControlView'");
    target.deviceDetailControlView = (DeviceControlView2) finder.castView(view, R.id.device_detail_control_view, "field 'deviceDetailControlView'");
    view = finder.findRequiredView(source, R.id.device_detail_leftHintLabel, "field 'deviceDetailLeftHintLabel'");
    target.deviceDetailLeftHintLabel = (TextView) finder.castView(view, R.id.device_detail_leftHintLabel, "field 'deviceDetailLeftHintLabel'");
    view = finder.findRequiredView(source, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    target.deviceDetailControlBar = (DeviceControlBar) finder.castView(view, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    // rootLayout is a plain View field, so no cast is made.
    view = finder.findRequiredView(source, R.id.device_detail_fragment1_root, "field 'rootLayout'");
    target.rootLayout = view;
    view = finder.findRequiredView(source, R.id.device_detail_atom_view, "field 'atomView'");
    target.atomView = (AtomView) finder.castView(view, R.id.device_detail_atom_view, "field 'atomView'");
  }

  /**
   * Clears every field that bind set, so the fragment's own null checks in onDestroyView see the
   * cleared state.
   */
  @Override public void unbind(T target) {
    target.deviceDetailCurmodeText = null;
    target.deviceDetailControlView = null;
    target.deviceDetailLeftHintLabel = null;
    target.deviceDetailControlBar = null;
    target.rootLayout = null;
    target.atomView = null;
  }
}
