/*
 * Looks up the activity's three view fields and its two click targets in the source with
 * ButterKnife's Finder, and assigns or wires them in bind. findRequiredView throws when an id is
 * missing from the layout, so bind must run only after the content view exists.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.DirectionalViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DeviceSchoolActivity$$ViewBinder<T extends DeviceSchoolActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView throws if the found view is not of the requested type, and both description strings
    // name the field in that error.
    target.deviceDetailNickname = finder.<TextView>castView(finder.<View>findRequiredView(source, R.id.device_detail_nickname, "field 'deviceDetailNickname'"), R.id.device_detail_nickname, "field 'deviceDetailNickname'");
    target.deviceDetailModifyLayout = finder.<FrameLayout>castView(finder.<View>findRequiredView(source, R.id.device_detail_modify_layout, "field 'deviceDetailModifyLayout'"), R.id.device_detail_modify_layout, "field 'deviceDetailModifyLayout'");
    target.viewPager = finder.<DirectionalViewPager>castView(finder.<View>findRequiredView(source, R.id.viewPager, "field 'viewPager'"), R.id.viewPager, "field 'viewPager'");
    View view;
    // One local holds both click targets in turn, and both forward to target.onClick, which tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.backImg, "method 'onClick'");
    // The debouncing listener drops a rapid repeat click before it reaches doClick, so a double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.device_detail_more_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are cleared; the click listeners set in bind stay attached to their
    // views.
    target.deviceDetailNickname = null;
    target.deviceDetailModifyLayout = null;
    target.viewPager = null;
  }
}
