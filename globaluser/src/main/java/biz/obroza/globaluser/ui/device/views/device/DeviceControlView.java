/*
 * Shows a ring gauge with centre text in one of four display states: locked, a percentage value,
 * offline and powered off. Each show method sets the ring's progress and sets all four
 * visibilities, switching between the value texts with stateLayout and otherStateLayout with its
 * two caption texts. Because every state sets all of these, the last call fully decides what is
 * shown, whatever came before.
 */
package biz.obroza.globaluser.ui.device.views.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;

import butterknife.ButterKnife;

import com.fenrovio.common.text.SpanBuilder;

public class DeviceControlView extends FrameLayout {
    CircleView ringView;
    ChartFontTextView valueText, unitText;
    TextView stateText, stateIntroText;
    LinearLayout otherStateLayout, stateLayout;

    public DeviceControlView(Context context) {
        super(context);
        initView(null);
    }

    public DeviceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DeviceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviceControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_detail_control_view, this, true);
        ringView = ButterKnife.findById(view, R.id.circle_view);
        valueText = ButterKnife.findById(view, R.id.device_control_lv_val_text);
        unitText = ButterKnife.findById(view, R.id.device_control_lv_text);
        stateText = ButterKnife.findById(view, R.id.device_control_state_text);
        stateIntroText = ButterKnife.findById(view, R.id.device_control_state_intro_text);
        otherStateLayout = ButterKnife.findById(view, R.id.device_control_other_state_layout);
        stateLayout = ButterKnife.findById(view, R.id.device_control_state_layout);
    }

    public void showLocked() {
        // Locked and offline both empty the ring; showPoweredOff keeps it at val.
        ringView.setProgressVal(0);
        valueText.setVisibility(GONE);
        unitText.setVisibility(GONE);
        otherStateLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        stateText.setText("锁定");
        stateIntroText.setText("滤网寿命已耗尽");
    }

    /**
     * val is a percentage passed straight to the ring, so values outside 0–100 draw an empty ring
     * but still print as text.
     */
    public void showValue(float val) {
        ringView.setProgressVal(val);
        valueText.setVisibility(VISIBLE);
        unitText.setVisibility(VISIBLE);
        otherStateLayout.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
        // This local shadows the stateIntroText field and only builds the value text. The percent
        // sign is drawn at 32px by AbsoluteSizeSpan, which takes pixels, not dip.
        SpanBuilder stateIntroText = new SpanBuilder(AirQualityChecker.formatPercent(val))
                .appendWithSpans("%", new AbsoluteSizeSpan(32));
        valueText.setText(stateIntroText);
    }

    public void showOffline() {
        ringView.setProgressVal(0);
        valueText.setVisibility(GONE);
        unitText.setVisibility(GONE);
        otherStateLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        stateText.setText("离线");
        stateIntroText.setText("暂无数据");
    }

    public void showPoweredOff(float val) {
        ringView.setProgressVal(val);
        valueText.setVisibility(GONE);
        unitText.setVisibility(GONE);
        otherStateLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        stateText.setText("关机");
        // When powered off, the percentage moves into the caption text because the value texts are
        // hidden.
        stateIntroText.setText("滤网寿命 " + AirQualityChecker.formatPercent(val) + "%");
    }
}
