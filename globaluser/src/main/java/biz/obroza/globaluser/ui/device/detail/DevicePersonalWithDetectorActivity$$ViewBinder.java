/*
 * Binds the detail activity's views to its fields and routes clicks on three views to the
 * activity's single onClick handler. bind looks up each view by id in the source with
 * findRequiredView, whose description string names the field or method in the library's error if
 * the view is absent. unbind clears the three field references.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.DirectionalViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DevicePersonalWithDetectorActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.device.detail.DevicePersonalWithDetectorActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.device_detail_nickname, "field 'deviceDetailNickname'");
        // castView converts the found View to the field's declared type (TextView,
        // DirectionalViewPager); tempLayout below is a plain View, so it is assigned directly.
        target.deviceDetailNickname = finder.castView(view, R.id.device_detail_nickname, "field 'deviceDetailNickname'");

        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tempLayout, "field 'tempLayout'");
        target.tempLayout = view;

        view = finder.findRequiredView(source, R.id.backImg, "method 'onClick'");
        // All three listeners call the same target.onClick, which tells the buttons apart by view
        // id; DebouncingOnClickListener stands between the click and doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.device_detail_modify_layout, "method 'onClick'");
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
        // Only the field references are cleared here; the click listeners set in bind stay on
        // their views.
        target.deviceDetailNickname = null;
        target.viewPager = null;
        target.tempLayout = null;
    }
}
