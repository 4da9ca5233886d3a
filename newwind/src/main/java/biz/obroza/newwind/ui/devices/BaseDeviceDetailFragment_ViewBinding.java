/*
 * Connects BaseDeviceDetailFragment to its inflated layout using Butter Knife. The constructor
 * finds each view, assigns it to the fragment's field, and attaches debounced click listeners that
 * call clickUpdate, clickHintDialog, clickShare and clickBack. unbind later nulls those fields and
 * detaches the listeners through view references the binding keeps itself. The order is the
 * constructor first, then unbind once; a second unbind throws.
 */
package biz.obroza.newwind.ui.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.devices.views.Pm25ProgressView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseDeviceDetailFragment_ViewBinding<T extends BaseDeviceDetailFragment> implements Unbinder {
    @UiThread
    public BaseDeviceDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.weatherBgIv = Utils.findRequiredViewAsType(source, R.id.weatherBgIv, "field 'weatherBgIv'", ImageView.class);
        target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.weatherIcon, "field 'weatherIcon'", AppCompatImageView.class);
        target.outerPm25ValTv = Utils.findRequiredViewAsType(source, R.id.outerPm25ValTv, "field 'outerPm25ValTv'", TextView.class);
        target.outerPm25DescTv = Utils.findRequiredViewAsType(source, R.id.outerPm25DescTv, "field 'outerPm25DescTv'", TextView.class);
        target.outerAqiValTv = Utils.findRequiredViewAsType(source, R.id.outerAqiValTv, "field 'outerAqiValTv'", TextView.class);
        target.outerTemperatureValTv = Utils.findRequiredViewAsType(source, R.id.outerTemperatureValTv, "field 'outerTemperatureValTv'", TextView.class);
        target.outerHumidityValTv = Utils.findRequiredViewAsType(source, R.id.outerHumidityValTv, "field 'outerHumidityValTv'", TextView.class);
        target.deviceCityNameTv = Utils.findRequiredViewAsType(source, R.id.deviceCityNameTv, "field 'deviceCityNameTv'", TextView.class);
        // deviceUpdateBtn is both a field and a click target, so it is found once, cast for the
        // field, and kept in deviceUpdateView for unbind.
        view = Utils.findRequiredView(source, R.id.deviceUpdateBtn, "field 'deviceUpdateBtn' and method 'clickUpdate'");
        target.deviceUpdateBtn = Utils.castView(view, R.id.deviceUpdateBtn, "field 'deviceUpdateBtn'", ImageView.class);
        deviceUpdateView = view;
        // Butter Knife's debouncing listener ignores a tap that follows another too closely, so
        // fast repeat taps don't call clickUpdate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The tapped view is passed on so clickUpdate can start the animation on it.
                target.clickUpdate(clicked);
            }
        });
        target.deviceUpdateTimeTv = Utils.findRequiredViewAsType(source, R.id.deviceUpdateTimeTv, "field 'deviceUpdateTimeTv'", TextView.class);
        target.pm25ProgressView = Utils.findRequiredViewAsType(source, R.id.pm25ProgressView, "field 'pm25ProgressView'", Pm25ProgressView.class);
        target.deviceItemPm25 = Utils.findRequiredViewAsType(source, R.id.deviceItemPm25, "field 'deviceItemPm25'", TextView.class);
        target.deviceItemPm25Desc = Utils.findRequiredViewAsType(source, R.id.deviceItemPm25Desc, "field 'deviceItemPm25Desc'", TextView.class);
        target.deviceNewwindLayout = Utils.findRequiredView(source, R.id.deviceNewwindLayout, "field 'deviceNewwindLayout'");
        target.deviceTemperatureValTv = Utils.findRequiredViewAsType(source, R.id.deviceTemperatureValTv, "field 'deviceTemperatureValTv'", TextView.class);
        target.deviceHumidityValTv = Utils.findRequiredViewAsType(source, R.id.deviceHumidityValTv, "field 'deviceHumidityValTv'", TextView.class);
        target.deviceCo2ValTv = Utils.findRequiredViewAsType(source, R.id.deviceCo2ValTv, "field 'deviceCo2ValTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.deviceItemHintIv, "field 'deviceItemHintIv' and method 'clickHintDialog'");
        target.deviceItemHintIv = Utils.castView(view, R.id.deviceItemHintIv, "field 'deviceItemHintIv'", ImageView.class);
        deviceHintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickHintDialog();
            }
        });
        target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
        target.deviceDetailBottomLayout = Utils.findRequiredViewAsType(source, R.id.deviceDetailBottomLayout, "field 'deviceDetailBottomLayout'", CardView.class);
        // mapShareBtn and backImg are bound only for clicks and have no field in the fragment.
        view = Utils.findRequiredView(source, R.id.mapShareBtn, "method 'clickShare'");
        mapShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.backImg, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared at the end, so a second unbind hits this check and throws
        // IllegalStateException.
        T target = this.target;
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // After these lines the fragment's view fields are null; onUpdateFinished and
        // updateIndoorViews catch the resulting exceptions if they run later.
        target.toolbar_title = null;
        target.weatherBgIv = null;
        target.weatherIcon = null;
        target.outerPm25ValTv = null;
        target.outerPm25DescTv = null;
        target.outerAqiValTv = null;
        target.outerTemperatureValTv = null;
        target.outerHumidityValTv = null;
        target.deviceCityNameTv = null;
        target.deviceUpdateBtn = null;
        target.deviceUpdateTimeTv = null;
        target.pm25ProgressView = null;
        target.deviceItemPm25 = null;
        target.deviceItemPm25Desc = null;
        target.deviceNewwindLayout = null;
        target.deviceTemperatureValTv = null;
        target.deviceHumidityValTv = null;
        target.deviceCo2ValTv = null;
        target.deviceItemHintIv = null;
        target.loadingView = null;
        target.deviceDetailBottomLayout = null;
        // Listeners are removed through the binding's own references, since backImg and
        // mapShareBtn have no fragment field to reach them by.
        deviceUpdateView.setOnClickListener(null);
        deviceUpdateView = null;
        deviceHintView.setOnClickListener(null);
        deviceHintView = null;
        mapShareView.setOnClickListener(null);
        mapShareView = null;
        backView.setOnClickListener(null);
        backView = null;
        this.target = null;
    }

    /**
     * Null only after unbind, which marks the bindings as cleared.
     */
    protected T target;
    /**
     * Kept only so unbind can detach its listener; the other three view fields serve the same
     * purpose.
     */
    private View deviceUpdateView;
    private View deviceHintView;
    private View mapShareView;
    private View backView;
}
