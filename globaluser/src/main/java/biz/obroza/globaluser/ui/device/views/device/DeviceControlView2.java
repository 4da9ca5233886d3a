/*
 * A gauge panel that shows an AQI number in the centre and fills the ring with the share of filter
 * or service life left. That share comes either from a percentage (showAqi) or from usage times
 * (showAqiWithUsage). Tapping the number opens a dialog about AQI levels; the dialog is built once
 * and kept in dialog until dismissDialog releases it. When service time has run out, unlockText
 * takes the caption's place, and its taps go to the listener set by setUnLockListener.
 */
package biz.obroza.globaluser.ui.device.views.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.text.SpanBuilder;

public class DeviceControlView2 extends FrameLayout {
    CircleView ringView;
    View mainLayout;
    ChartFontTextView aqiValueText;
    TextView stateIntroText;
    LinearLayout otherStateLayout, aqiTextLayout;
    TextView aqiText, unlockText;
    SafeClickListener unlockListener;

    MaterialDialog dialog;

    public DeviceControlView2(Context context) {
        super(context);
        initView(null);
    }

    public DeviceControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DeviceControlView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviceControlView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_detail_control_view2, this, true);
        ringView = ButterKnife.findById(view, R.id.circle_view);
        mainLayout = ButterKnife.findById(view, R.id.device_control_main_layout);
        aqiValueText = ButterKnife.findById(view, R.id.device_control_aqi_val_text);
        // Tapping the AQI value opens the levels dialog; the listener is set on the same view held
        // in aqiValueText.
        ButterKnife.findById(view, R.id.device_control_aqi_val_text).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showAqiDialog();
            }
        });
        stateIntroText = ButterKnife.findById(view, R.id.device_control_state_intro_text);
        otherStateLayout = ButterKnife.findById(view, R.id.device_control_other_state_layout);
        aqiTextLayout = ButterKnife.findById(view, R.id.device_control_aqi_text_layout);
        aqiText = ButterKnife.findById(view, R.id.device_control_aqi_text);
        unlockText = ButterKnife.findById(view, R.id.device_control_unlock_text);
    }

    /**
     * Hides the number and level text and empties the ring; stateIntroText and unlockText keep
     * whatever the last show call set.
     */
    public void showOtherState() {
        ringView.setProgressVal(0);
        mainLayout.setVisibility(GONE);
        otherStateLayout.setVisibility(VISIBLE);
        aqiTextLayout.setVisibility(GONE);
    }

    /**
     * pm25 fills the ring and is printed as the remaining percentage; value is shown without
     * padding and sets the level text.
     */
    public void showAqi(int value, float pm25) {
        ringView.setProgressVal(pm25);
        mainLayout.setVisibility(VISIBLE);
        otherStateLayout.setVisibility(GONE);
        aqiTextLayout.setVisibility(VISIBLE);
        stateIntroText.setVisibility(VISIBLE);
        unlockText.setVisibility(GONE);
        SpanBuilder aqiStr = new SpanBuilder();
        aqiStr.append(value + "");
        aqiValueText.setText(aqiStr);
        String remainStr = "";

        // Three captions: none left at 0 or below, an alarm caption under 3.61 (2.5 gives the
        // alarm), and a plain percentage otherwise.
        if (pm25 <= 0) {
            remainStr = "滤网寿命已耗尽";
        } else if (pm25 < 3.61) {
            remainStr = "滤网报警 剩余" + AirQualityChecker.formatPercent(pm25) + "%";
        } else {
            remainStr = "滤网寿命" + AirQualityChecker.formatPercent(pm25) + "％";
        }

        stateIntroText.setText(remainStr);
        aqiText.setText(AirQualityChecker.getLevelText(value));
    }

    public void showAqiWithUsage(int value, long usageDuration, long totalTime) {
        // When either time is 0 or less, the defaults give 0 * 100 / 1 = 0%, an empty ring and the
        // expired branch below.
        int realDays = 1, remainDays = 0;
        if (usageDuration > 0 && totalTime > 0) {
            realDays = AirQualityChecker.getTotalDays(usageDuration, totalTime);
            remainDays = AirQualityChecker.getRemainingDays(totalTime);
        }

        // Remaining days as a percentage of the total. Example: 30 of 365 days gives about 8.2.
        float remainRatio = remainDays * 100f / realDays;

        ringView.setProgressVal(remainRatio);
        mainLayout.setVisibility(VISIBLE);
        otherStateLayout.setVisibility(GONE);
        aqiTextLayout.setVisibility(VISIBLE);
        // pad the value to three digits with faded leading zeros
        SpanBuilder aqiStr = new SpanBuilder();
        // Padding examples: 7 shows a faded "00" before "7", 42 a faded "0" before "42", and 123
        // shows as is.
        if (value < 10) {
            aqiStr.appendWithSpans("00", new ForegroundColorSpan(Color.parseColor("#7fffffff")))
                    .append("" + value);
        } else if (value < 100) {
            aqiStr.appendWithSpans("0", new ForegroundColorSpan(Color.parseColor("#7fffffff")))
                    .append("" + value);
        } else {
            aqiStr.append("" + value);
        }

        aqiValueText.setText(aqiStr);
        String remainStr = "";

        // With no days left, the caption is hidden and unlockText is shown in its place so the
        // user can tap it.
        if (remainDays <= 0) {
            remainStr = "滤网寿命已耗尽";
            stateIntroText.setVisibility(GONE);
            unlockText.setVisibility(VISIBLE);
            stateIntroText.setText("滤网寿命已耗尽");
        } else {
            stateIntroText.setVisibility(VISIBLE);
            unlockText.setVisibility(GONE);
            remainStr = "服务有效期剩" + remainDays + "天";
            stateIntroText.setText(remainStr);
        }

        aqiText.setText(AirQualityChecker.getLevelText(value));
    }

    /**
     * Both branches pass zeros, so the ring is empty either way. b true shows the padded number
     * with unlockText; b false shows the plain number with the filter-exhausted caption.
     */
    public void showAqiByFlag(int aqi, boolean b) {
        if (b) {
            showAqiWithUsage(aqi, 0, 0);
        } else {
            showAqi(aqi, 0);
        }
    }


    /**
     * The dialog is built on the app's top activity and reused on later taps; after dismissDialog
     * sets it to null, the next tap builds a new one.
     */
    void showAqiDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(MyApplication.getTopActivity())
                    .title("中国国家环境保护部 空气质量PM2.5指数等级")
                    .customView(R.layout.device_aqi_dialog_layout, true)
                    .cancelable(true)
                    .build();
        }
        dialog.show();
    }

    /**
     * Also clears the unlockListener field; call it when the panel goes away so no dialog stays
     * open.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
        unlockListener = null;
    }

    public void setUnLockListener(SafeClickListener unLockListener) {
        this.unlockListener = unLockListener;
        // unlockText becomes visible only in showAqiWithUsage's expired branch, so taps reach this
        // listener only then.
        unlockText.setOnClickListener(unlockListener);
    }
}
