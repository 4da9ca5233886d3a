/*
 * Shows one purifier device's detail screen and keeps it in step with live device state. initData
 * reads a DeviceInfo from the intent extras, sets up the control bar, menu, delete dialog and
 * outdoor air-quality request, then draws the screen once with updateDeviceState. After that,
 * EventBus handlers for connection, name and status events change the shared deviceInfo and
 * redraw. updateDeviceState picks one of four looks: offline, locked, working or powered off.
 * onDestroy unregisters from EventBus, cancels the control bar's pending command, releases the
 * dialog and drops the air-quality subscription.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceAuthActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceChangeLwActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceUnAuthActivity;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.ui.device.views.ConfirmDialog;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlView;
import biz.obroza.globaluser.views.MenuPopup;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;
import butterknife.OnClick;

import com.fenrovio.common.statusbar.StatusBarUtils;
import com.fenrovio.common.text.SpanBuilder;
import com.fenrovio.common.utils.DensityUtils;
import com.fenrovio.common.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.functions.Action1;

public class DevicePersonalActivity extends BaseActivity {
    @Bind(R.id.device_detail_nickname)
    TextView deviceDetailNickname;
    /**
     * Resolved in initData and passed to StatusBarUtils.setColor: normalColor for the normal look,
     * warnColor for the locked and low-filter looks.
     */
    int normalColor;
    int warnColor;

    @Bind(R.id.device_detail_curmode_text)
    TextView deviceDetailCurModeText;
    @Bind(R.id.device_detail_control_view)
    DeviceControlView deviceDetailControlView;
    @Bind(R.id.device_detail_location_text)
    TextView deviceDetailLocationText;
    @Bind(R.id.device_detail_location_aqi)
    TextView deviceDetailLocationAqiText;
    @Bind(R.id.device_detail_leftHintLabel)
    TextView deviceDetailLeftHintLabel;

    @Bind(R.id.device_detail_control_bar)
    DeviceControlBar deviceDetailControlBar;
    @Bind(R.id.deviceDetailLayout)
    LinearLayout deviceDetailLayout;

    private MenuPopup menuPopup;
    /**
     * The one copy of the device's state. Event handlers write to it, and updateDeviceState and
     * every menu action read from it.
     */
    private DeviceInfo deviceInfo;
    ConfirmDialog deleteDialog;
    /**
     * Handle for the air-quality request, so onDestroy can unsubscribe it if the result has not
     * arrived yet.
     */
    private Subscription subscription;

    @Override
    protected int getLayoutId() {
        return R.layout.device_personal_activity;
    }

    @Override
    protected void initData() {
        try {
            deviceInfo = getIntent().getExtras().getParcelable("INTENT_DEVICE_DETAIL_INFO");
            normalColor = getResources().getColor(R.color.device_detail_personal_nor_end);
            warnColor = getResources().getColor(R.color.device_detail_personal_warn_end);

            final String deviceId = deviceInfo.clientID;
            // The builder calls seed the bar with the initial id, connection and lock flags. The
            // lock listener opens DeviceChangeLwActivity for this serial number.
            deviceDetailControlBar.setDeviceId(deviceId)
                    .setConnected(deviceInfo.isConnected)
                    .setLocked(deviceInfo.isLock)
                    .setLockListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            navigateWithBundle(DeviceChangeLwActivity.class,
                                    DeviceChangeLwActivity.buildArguments(deviceInfo.sN));
                        }
                    });

            deviceDetailNickname.setText(deviceInfo.nickName);
            // LinkMovementMethod is what sends taps on the hint's BuyChannelSpan to its onClick;
            // the transparent highlight hides the press background.
            deviceDetailLeftHintLabel.setHighlightColor(Color.TRANSPARENT);
            deviceDetailLeftHintLabel.setMovementMethod(LinkMovementMethod.getInstance());
            initMenuPopup();

            // Appending "" makes a null areaName display as the text "null" rather than failing.
            deviceDetailLocationText.setText(deviceInfo.areaName + "");
            // The callback sets the AQI line only for a non-null value, so that line keeps its
            // layout text until a result arrives.
            subscription = ApiClient.getAirQuality(deviceInfo.areaCode, new Action1<Integer>() {
                @Override
                public void call(Integer aqi) {
                    if (aqi != null) {
                        deviceDetailLocationAqiText.setText("室外空气质量   " + aqi + "    " + AirQualityChecker.getLevelText(aqi));
                    }
                }
            });

            // Drawn before registering for events, so the first render always comes from the
            // intent's data.
            updateDeviceState();

            // Registering for EventBus before subscribing to the device over MQTT means status
            // events caused by that subscription can reach the handlers below.
            EventBus.getDefault().register(this);
            MqttManager.getInstance().subscribe(deviceId);
        } catch (Exception e) {
            LogUtils.logError(e);
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @OnClick({R.id.backImg, R.id.device_detail_modify_layout, R.id.device_detail_more_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                onBackPressed();
                break;
            case R.id.device_detail_modify_layout:
                openModifyName();
                break;
            case R.id.device_detail_more_layout:
                showMoreMenu(v);
                break;
        }
    }

    // 显示更多菜单
    void showMoreMenu(View view) {
        // The popup is opened at a negative x of 130 dp, converted to pixels by DensityUtils.
        int xOff = DensityUtils.dp2px(this, 130.0F);
        menuPopup.showAt(view, -xOff, 0);
    }

    public float getFilterPercent(int left) {
        return AirQualityChecker.getFilterPercent(left);
    }

    /**
     * Checks run in priority order: disconnected wins over locked, and locked wins over working or
     * powered off. Each branch sets every visibility it needs, so the result does not depend on
     * which state was drawn before.
     */
    private void updateDeviceState() {
        if (!deviceInfo.isConnected) {// 已经断线
            deviceDetailLayout.setSelected(false);
            StatusBarUtils.setColor(this, normalColor);
            deviceDetailLocationText.setVisibility(View.GONE);
            deviceDetailLocationAqiText.setVisibility(View.GONE);
            deviceDetailCurModeText.setVisibility(View.INVISIBLE);
            deviceDetailLeftHintLabel.setVisibility(View.GONE);
            deviceDetailControlView.showOffline();
            // 控制区域
            deviceDetailControlBar.onDisconnected();
            return;
        }

        // A locked device shows the exhausted-filter hint with a buy link, hides location and AQI,
        // and uses the warning colours.
        if (deviceInfo.isLock) { // 已经锁定
            deviceDetailControlBar.lockControls();
            deviceDetailControlBar.onConnected();
            deviceDetailLayout.setSelected(true);
            StatusBarUtils.setColor(this, warnColor);
            deviceDetailLocationText.setVisibility(View.GONE);
            deviceDetailLocationAqiText.setVisibility(View.GONE);
            deviceDetailCurModeText.setVisibility(View.INVISIBLE);
            deviceDetailLeftHintLabel.setVisibility(View.VISIBLE);
            SpanBuilder hint = new SpanBuilder("滤网寿命已耗尽, ").appendWithSpans("点我获取购买渠道", new BuyChannelSpan());
            deviceDetailLeftHintLabel.setText(hint);
            deviceDetailControlView.showLocked();
            deviceDetailControlBar.lockControls();
            return;
        }

        deviceDetailControlBar.onConnected();
        deviceDetailControlBar.unlockControls(); // 正常没锁的情况

        // The percentage comes from AirQualityChecker and feeds both the low-filter test and the
        // dial value.
        float percent = getFilterPercent(deviceInfo.filterRemainderLife);
        // In the working state, a percentage below 10.1 shows the expiring-filter hint in place of
        // location and AQI. So 10.0 takes the warning branch and 10.1 takes the normal one.
        if (deviceInfo.isWorking) {
            // 处理位置提示
            if (percent < 10.1) {
                SpanBuilder hint = new SpanBuilder("滤网即将到期, ").appendWithSpans("点我获取购买渠道", new BuyChannelSpan());
                deviceDetailLeftHintLabel.setText(hint);
                deviceDetailLayout.setSelected(true);
                StatusBarUtils.setColor(this, warnColor);
                deviceDetailLeftHintLabel.setVisibility(View.VISIBLE);
                deviceDetailLocationText.setVisibility(View.GONE);
                deviceDetailLocationAqiText.setVisibility(View.GONE);
            } else if (percent >= 10.1) {
                deviceDetailLayout.setSelected(false);
                StatusBarUtils.setColor(this, normalColor);
                deviceDetailLeftHintLabel.setVisibility(View.GONE);
                deviceDetailLocationText.setVisibility(View.VISIBLE);
                deviceDetailLocationAqiText.setVisibility(View.VISIBLE);
            }

            deviceDetailControlBar.setPowerState(true);
            deviceDetailControlView.showValue(percent);

            // deviceInfo.model is read as 0 for sleep, 2 for strong, and anything else, including
            // 1, for auto, which matches the values getDeviceStatus writes.
            if (deviceInfo.model == 0) {
                deviceDetailCurModeText.setText("睡眠模式");
                deviceDetailControlBar.selectSleep();
            } else if (deviceInfo.model == 2) {
                deviceDetailCurModeText.setText("强劲模式");
                deviceDetailControlBar.selectStrong();
            } else {
                deviceDetailCurModeText.setText("自动模式");
                deviceDetailControlBar.selectAuto();
            }
            deviceDetailCurModeText.setVisibility(View.VISIBLE);
        } else {
            // When powered off, the dial still shows the filter percentage, and location and AQI
            // come back whatever the filter level is.
            deviceDetailControlBar.setPowerState(false);
            deviceDetailControlView.showPoweredOff(percent);
            deviceDetailCurModeText.setVisibility(View.INVISIBLE);
            deviceDetailLocationText.setVisibility(View.VISIBLE);
            deviceDetailLocationAqiText.setVisibility(View.VISIBLE);
            deviceDetailLeftHintLabel.setVisibility(View.GONE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        // Matched on clientID. Only the connection flag changes here; the other fields keep their
        // last values for the redraw.
        if (deviceInfo.clientID.equals(event.clientId)) {// 更新当前状态
            deviceInfo.isConnected = event.isConn;
            updateDeviceState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceNameChange(DeviceNameChangedEvent event) {
        // Matched on deviceID, not clientID. Only the title text is updated, with no full redraw.
        if (deviceInfo.deviceID.equals(event.deviceId)) {
            deviceInfo.nickName = event.name;
            deviceDetailNickname.setText(event.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(DeviceStatusChangeEvent event) {
        // A status message for this client replaces lock, power, speed and filter life, and also
        // marks the device as connected.
        if (deviceInfo.clientID.equals(event.clientId)) {
            MqttDevicesStatus status = event.status;
            deviceInfo.isLock = status.isLocked;
            deviceInfo.isWorking = status.isOpen;
            // Status modes map to screen models: mode 2 becomes 0 (sleep), 1 stays 1 (auto), and 3
            // becomes 2 (strong). For example, mode 3 leads to selectStrong in updateDeviceState.
            // Any other mode leaves model unchanged.
            if (status.mode == 2) {
                deviceInfo.model = 0;
            } else if (status.mode == 1) {
                deviceInfo.model = 1;
            } else if (status.mode == 3) {
                // 强劲模式
                deviceInfo.model = 2;
            }
            deviceInfo.windSpeed = status.speed;
            deviceInfo.filterRemainderLife = status.leftTime;
            deviceInfo.isConnected = true;

            updateDeviceState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null checks cover the case where binding or initData did not get far enough to
        // create these objects.
        if (deviceDetailControlBar != null) {
            deviceDetailControlBar.cancelPendingCommand();
        }
        if (deleteDialog != null) {
            deleteDialog.release();
        }
        // Unsubscribes the air-quality request so its callback does not touch views after the
        // activity is gone.
        ApiClient.unsubscribe(subscription);
    }

    void initMenuPopup() {
        // Inflated with the application context and no parent; the four menu rows below are looked
        // up in this view.
        View contentView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.device_detail_personal_menu, null);
        menuPopup = new MenuPopup(contentView);

        // The callback runs with the removal result. On success, it posts a DeviceChangeEvent with
        // code 2 carrying this device so other screens can react, then closes. On failure, it
        // shows the text passed back in data.
        deleteDialog = new ConfirmDialog(DevicePersonalActivity.this, deviceInfo.sN,
                new ConfirmDialog.DeleteCallback() {
                    @Override
                    public void onResult(ConfirmDialog dialog, boolean isOk, String data) {
                        if (isOk) {
                            // 移除设备成功
                            DeviceChangeEvent event = new DeviceChangeEvent(deviceInfo, 2);
                            EventBus.getDefault().post(event);
                            showToast("删除成功");
                            finish();
                        } else {
                            // 移除设备失败
                            showToast(data);
                        }
                    }
                });

        // Every menu action passes the device serial number to its target screen, then dismisses
        // the popup.
        contentView.findViewById(R.id.device_menu_auth_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceAuthActivity.class, DeviceAuthActivity.buildArguments(deviceInfo.sN));
                menuPopup.dismiss();
            }
        });

        contentView.findViewById(R.id.device_menu_lw_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceChangeLwActivity.class, DeviceChangeLwActivity.buildArguments(deviceInfo.sN));
                menuPopup.dismiss();
            }
        });
        // The delete row only opens the confirmation dialog; the removal result arrives through
        // the dialog's callback.
        contentView.findViewById(R.id.device_menu_del_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                deleteDialog.show();
                menuPopup.dismiss();
            }
        });

        contentView.findViewById(R.id.device_menu_unauth_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceUnAuthActivity.class, DeviceUnAuthActivity.buildArguments(deviceInfo.sN));
                menuPopup.dismiss();
            }
        });

    }

    /**
     * Passes the current nickname and deviceID; the new name comes back through
     * DeviceNameChangedEvent.
     */
    void openModifyName() {
        navigateWithBundle(DeviceModifyNameActivity.class,
                DeviceModifyNameActivity.createArguments(deviceInfo.nickName, deviceInfo.deviceID));
    }

    /**
     * Clickable "buy" text inside the hint label. updateDeviceState creates a new span, each with
     * its own popup, every time it draws a warning hint.
     */
    static class BuyChannelSpan extends ClickableSpan {
        MenuPopup popup;

        /**
         * Inflates its popup from the application context, so the span holds no reference to the
         * activity.
         */
        BuyChannelSpan() {
            View contentView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.device_popup_lvleft_hint, null);
            popup = new MenuPopup(contentView);
        }

        @Override
        public void onClick(View widget) {
            int xo = 0;
            // Example: with widget top 20 px, parent height 300 px and 10 dp converting to 30 px,
            // yo is 20 + 300 - 30 = 290, which is passed with x 0 to showAt along with the upward
            // animation style.
            int yo = widget.getTop() + ((View) widget.getParent()).getHeight() - DensityUtils.dp2px(MyApplication.appContext, 10.0F);
            popup.showAt(widget, xo, yo, R.style.AnimationUpPopup);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link text opaque white and underlined in place of the default link colour.
            ds.setColor(0xFFFFFFFF);
            ds.setUnderlineText(true);
        }
    }
}
