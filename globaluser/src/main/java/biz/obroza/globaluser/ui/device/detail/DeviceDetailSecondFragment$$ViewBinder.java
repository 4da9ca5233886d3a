/*
 * Connects each view field of DeviceDetailSecondFragment to its view in the layout through
 * ButterKnife, and clears those same fields again. bind looks up every id in the source with
 * findRequiredView, casts the found view to the field's declared type with castView and stores it
 * on the target. unbind sets the same nine fields back to null. The description string passed with
 * each lookup names the field, so a missing or wrongly typed view is reported against that field.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.device.views.charts.BrokenLineLayout;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;

import butterknife.ButterKnife;

public class DeviceDetailSecondFragment$$ViewBinder<T extends DeviceDetailSecondFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. It only carries the found view from findRequiredView
    // to castView or to the field.
    View view;
    view = finder.findRequiredView(source, R.id.device_detail_chart, "field 'deviceDetailChart'");
    target.deviceDetailChart = finder.castView(view, R.id.device_detail_chart, "field 'deviceDetailChart'");
    view = finder.findRequiredView(source, R.id.device_detail_out_aqi_val_text, "field 'deviceDetailOutAqiValText'");
    target.deviceDetailOutAqiValText = finder.castView(view, R.id.device_detail_out_aqi_val_text, "field 'deviceDetailOutAqiValText'");
    view = finder.findRequiredView(source, R.id.device_detail_out_aqi_level_text, "field 'deviceDetailOutAqiLevelText'");
    target.deviceDetailOutAqiLevelText = finder.castView(view, R.id.device_detail_out_aqi_level_text, "field 'deviceDetailOutAqiLevelText'");
    view = finder.findRequiredView(source, R.id.device_detail_in_aqi_val_text, "field 'deviceDetailInAqiValText'");
    target.deviceDetailInAqiValText = finder.castView(view, R.id.device_detail_in_aqi_val_text, "field 'deviceDetailInAqiValText'");
    view = finder.findRequiredView(source, R.id.device_detail_in_aqi_level_text, "field 'deviceDetailInAqiLevelText'");
    target.deviceDetailInAqiLevelText = finder.castView(view, R.id.device_detail_in_aqi_level_text, "field 'deviceDetailInAqiLevelText'");
    view = finder.findRequiredView(source, R.id.device_detail_out_aqi_nodata_text, "field 'deviceDetailOutAqiNoDataText'");
    target.deviceDetailOutAqiNoDataText = finder.castView(view, R.id.device_detail_out_aqi_nodata_text, "field 'deviceDetailOutAqiNoDataText'");
    view = finder.findRequiredView(source, R.id.device_detail_in_aqi_nodata_text, "field 'deviceDetailInAqiNoDataText'");
    target.deviceDetailInAqiNoDataText = finder.castView(view, R.id.device_detail_in_aqi_nodata_text, "field 'deviceDetailInAqiNoDataText'");
    view = finder.findRequiredView(source, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    target.deviceDetailControlBar = finder.castView(view, R.id.device_detail_control_bar, "field 'deviceDetailControlBar'");
    // rootLayout is declared as a plain View, so the found view is stored directly, without a
    // castView step.
    view = finder.findRequiredView(source, R.id.device_detail_fragment2_root, "field 'rootLayout'");
    target.rootLayout = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields makes the target drop its references to the view tree. Any code that
    // reads these fields after unbind sees null.
    target.deviceDetailChart = null;
    target.deviceDetailOutAqiValText = null;
    target.deviceDetailOutAqiLevelText = null;
    target.deviceDetailInAqiValText = null;
    target.deviceDetailInAqiLevelText = null;
    target.deviceDetailOutAqiNoDataText = null;
    target.deviceDetailInAqiNoDataText = null;
    target.deviceDetailControlBar = null;
    target.rootLayout = null;
  }
}
