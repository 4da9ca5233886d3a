/*
 * Binds the activity's annotated views and click handlers, and later clears those view fields.
 * bind looks up each id in source with the Finder and casts it into the matching field of target,
 * in the same order as the fields are declared. Three clickable ids get listeners that all call
 * target.onClick, which tells them apart by view id. unbind nulls the eight view fields only; the
 * click listeners stay attached to their views.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DevicePersonalActivity$$ViewBinder<T extends DevicePersonalActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each find result is consumed right away by the cast or
    // listener call that follows it.
    View view;
    // findRequiredView fails when the id is absent from source, so every id used here must exist
    // in the activity's layout; the quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.device_detail_nickname, "field 'deviceDetailNickname'");
    target.deviceDetailNickname = finder.<TextView>castView(view, R.id.device_detail_nickname, "field 'deviceDetailNickname'");
    view = finder.findRequiredView(source, R.id.device_detail_curmode_text, "field 'deviceDetailCurModeText'");
    target.deviceDetailCurModeText = finder.<TextView>castView(view, R.id.device_detail_curmode_text, "field 'deviceDetailCurModeText'");
    view = finder.findRequiredView(source, R.id.device_detail_control_view, "field 'deviceDetailControlView'");
    target.deviceDetailControlView = finder.<DeviceControlView>castView(view, R.id.device_detail_control_view, "field 'deviceDetailControlView'");
    view = finder.findRequiredView(source, R.id.device_detail_location_text, "field 'deviceDetailLocationText'");
    target.deviceDetailLocationText = finder.<TextView>castView(view, R.id.device_detail_location_text, "field 'deviceDetailLocationText'");
    view = finder.findRequiredView(source, R.id.device_detail_location_aqi, "field 'deviceDetailLocationAqiText'");
    target.deviceDetailLocationAqiText = finder.<TextView>castView(view, R.id.device_detail_location_aqi, "field 'deviceDetailLocationAqiText'");
    view = finder.findRequiredView(source, R.id.device_detail_leftHintLabel, "field 'deviceDetailLeftHintLabel'");
    target.deviceDetailLeftHintLabel = finder.<TextView>castView(view, R.id.device_detail_leftHintLabel, "field 'deviceDetailLeftHintLabel'");
    view = finder.findRequiredView(source, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    target.deviceDetailControlBar = finder.<DeviceControlBar>castView(view, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    view = finder.findRequiredView(source, R.id.deviceDetailLayout, "field 'deviceDetailLayout'");
    target.deviceDetailLayout = finder.<LinearLayout>castView(view, R.id.deviceDetailLayout, "field 'deviceDetailLayout'");
    view = finder.findRequiredView(source, R.id.backImg, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while another such click
    // is still pending, so quick double taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same forwarding as the back button: all three listeners call the one onClick method on
    // target.
    view = finder.findRequiredView(source, R.id.device_detail_modify_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.device_detail_more_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the fields that bind assigned are cleared, so target keeps no references to views once it
   * is unbound.
   */
  @Override
  public void unbind(T target) {
    target.deviceDetailNickname = null;
    target.deviceDetailCurModeText = null;
    target.deviceDetailControlView = null;
    target.deviceDetailLocationText = null;
    target.deviceDetailLocationAqiText = null;
    target.deviceDetailLeftHintLabel = null;
    target.deviceDetailControlBar = null;
    target.deviceDetailLayout = null;
  }
}
