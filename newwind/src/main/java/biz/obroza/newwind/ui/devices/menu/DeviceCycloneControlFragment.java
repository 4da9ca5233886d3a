/*
 * Shows the control panel for one Cyclone device and sends mode commands to it over MQTT. A click
 * handler calls sendControl, which disables the buttons, spins the clicked icon and publishes a
 * command byte on a worker thread. The spin also serves as the wait for the device's reply.
 * EventBus events for this device update the shared deviceInfo and queue refreshState, which
 * cancels the spin and redraws every button from the reported run status. If no status arrives
 * before the animation runs its full length, a timeout message is shown and the view is refreshed.
 * onLazyInitView must run first, since it loads deviceInfo, builds the animation and registers for
 * events.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceNetChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.mqtt3.MqttCmdUtil;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Cyclone 设备的控制 fragment 类。
 */
public class DeviceCycloneControlFragment extends BaseFragment {

    /**
     * Command bytes handed to MqttCmdUtil.buildCmdPayload. They are not the values getDeviceMode
     * reports; the click handlers compare the reported mode against 1, 2 and 3.
     */
    private static final byte MODE_AUTO = 4;

    private static final byte MODE_SLEEP = 3;

    private static final byte MODE_UV_ENABLE = 9;

    private static final byte MODE_UV_DISABLE = 10;

    private static final byte MODE_STRONG = 5;

    /**
     * Bundle key used by both the arguments and the saved instance state, so each holds the
     * DeviceInfo under the same name.
     */
    private static final String INSTANCE_DEVICE_INFO = "INSTANCE_DEVICE_INFO";

    /**
     * Alpha for icons shown as unavailable; enabled icons are set back to 1.0.
     */
    private float disabledAlpha = 0.4F;

    @BindView(R.id.deviceControlAutoIv)
    ImageView deviceControlAutoIv;

    @BindView(R.id.deviceControlAutoTv)
    TextView deviceControlAutoTv;

    @BindView(R.id.deviceControlSleepIv)
    ImageView deviceControlSleepIv;

    @BindView(R.id.deviceControlSleepTv)
    TextView deviceControlSleepTv;

    @BindView(R.id.deviceControlStrongIv)
    ImageView deviceControlStrongIv;

    @BindView(R.id.deviceControlStrongTv)
    TextView deviceControlStrongTv;

    @BindView(R.id.deviceControlUvIv)
    ImageView deviceControlUvIv;

    @BindView(R.id.deviceControlUvTv)
    TextView deviceControlUvTv;

    /**
     * 旋转的动画。
     */
    Animation rotateAnim;

    /**
     * 发送控制指令的时间。
     */
    long sendTime;

    /**
     * Device being controlled. onLazyInitView reads it from the arguments or the saved state, and
     * the event handlers update it in place. Each click handler and refreshState reads its
     * connection flag and runStatusMap.
     */
    private DeviceInfo deviceInfo;

    /**
     * 发送控制指令的订阅。
     */
    private Subscription subscription;

    /**
     * 获取 {@link DeviceCycloneControlFragment} 的实例。
     *
     * @param deviceInfo 设备的信息。
     * @return {@link DeviceCycloneControlFragment} 的实例。
     */
    public static DeviceCycloneControlFragment newInstance(DeviceInfo deviceInfo) {
        // Storing the device in the arguments lets the framework hand it back if the fragment is
        // recreated without a saved state.
        Bundle args = new Bundle();
        args.putParcelable(INSTANCE_DEVICE_INFO, deviceInfo);
        DeviceCycloneControlFragment fragment = new DeviceCycloneControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化旋转动画。
     */
    private void initRotateAnimation() {
        // Must run before sendControl or refreshState, both of which use rotateAnim.
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 记录下当前的时间
                sendTime = System.currentTimeMillis();
            }

            // Also fires when refreshState or a failure cancels the spin early. In that case the
            // elapsed time is short of the full run, so no timeout is shown. For example, with a
            // 1000 ms duration and 9 repeats the threshold is 10000 ms. The sendTime > 0 check
            // skips an end with no matching start, since 0 marks that no command is pending.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 如果动画的全部重复时长都已过去，视为控制超时。
                if (System.currentTimeMillis() - sendTime >= (animation.getRepeatCount() + 1) * animation.getDuration()
                        && sendTime > 0L) {
                    showMessage(R.string.net_device_control_timeout);
                    refreshState();
                }
                // Resetting to 0 marks that no command is waiting, whatever the outcome.
                sendTime = 0L;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 发送控制指令。
     *
     * @param target 控制的 {@link ImageView} 按钮。
     * @param mode   发送的控制字符。
     */
    private void sendControl(final ImageView target, final byte mode) {
        // Dropping any earlier publish first means only the latest command's result can re-enable
        // the buttons.
        ApiClient.cancelSubscription(subscription);
        rotateAnim.reset();
        // The clearAnimation inside disableButtons must come before startAnimation below, or it
        // would stop the new spin as well.
        disableButtons();
        target.setImageResource(R.drawable.loading_green_bg);
        target.startAnimation(rotateAnim);
        // subscribeOn runs the publish on a new thread, and observeOn brings its result back to
        // the main thread because the handlers touch views. A true result does nothing here: the
        // spin continues until a status event's refreshState cancels it or the timeout fires.
        subscription = rx.Observable.just(mode).map(new Func1<Byte, Boolean>() {
            /**
             * Publish the mode
             *
             * @param mode the command to the mqttClient
             * @return send result, true if success, false if fail
             */
            @Override
            public Boolean call(Byte mode) {
                MqttConnection mqttConnection = MqttConnection.getInstance();
                // Topic is the fixed prefix plus the device's MQTT client id, so a client id of
                // abc gives dev/down/control/abc.
                String topic = "dev/down/control/" + deviceInfo.getMqttClientId();
                return mqttConnection.publish(topic, 2, MqttCmdUtil.buildCmdPayload(mode.byteValue()));
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.newThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // 发送控制指令失败。
                if (!result) {
                    // On failure the wait ends at once. The spin is cancelled, so its end callback
                    // sees a short elapsed time and shows no timeout. Then the buttons are
                    // unlocked and redrawn from the last known status.
                    showNetError();
                    rotateAnim.cancel();
                    enableButtons();
                    refreshState();
                }
            }
        }, new Action1<Throwable>() {
            // Errors from the publish chain end the wait at once, the same as a false result.
            @Override
            public void call(Throwable e) {
                showNetError();
                rotateAnim.cancel();
                enableButtons();
                refreshState();
            }
        });
    }

    /**
     * @param button TextView button
     */
    private void setTextDisabled(TextView button) {
        button.setTextColor(getResources().getColor(R.color.device_control_text_dis));
    }

    /**
     * 刷新整个界面的状态。
     */
    private void refreshState() {
        // Redraws from deviceInfo alone. If the device is connected and running, the buttons are
        // enabled and show the mode and UV state; otherwise everything is greyed out and disabled.
        // Cancelling the spin first ends any pending command wait. Any exception is caught and
        // ignored, which leaves the view as it was.
        try {
            rotateAnim.cancel();
            if (deviceInfo != null && deviceInfo.isConnected()) {
                if (deviceInfo.runStatusMap != null && deviceInfo.runStatusMap.isRunning) {
                    // enableButtons must come before updateUvButton, which disables the UV icon
                    // again in sleep mode.
                    enableButtons();
                    updateModeButtons();
                    updateUvButton();
                } else {
                    disableButtons();
                    resetButtons();
                }
            } else {
                resetButtons();
                disableButtons();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * @param button TextView button
     */
    private void setTextNormal(TextView button) {
        button.setTextColor(getResources().getColor(R.color.device_control_text_nor));
    }

    /**
     * 更新模式按钮。
     */
    private void updateModeButtons() {
        // Reported mode 2 selects Sleep, 3 selects Strong, and any other value, including 1,
        // selects Auto.
        if (deviceInfo.runStatusMap.getDeviceMode() == 2) {
            deviceControlSleepIv.setImageResource(R.drawable.device_control_sleep_sel);
            deviceControlAutoIv.setImageResource(R.drawable.device_control_auto_def);
            deviceControlStrongIv.setImageResource(R.drawable.device_control_strong_def);
            setTextSelected(deviceControlSleepTv);
            setTextNormal(deviceControlAutoTv);
            setTextNormal(deviceControlStrongTv);
        } else if (deviceInfo.runStatusMap.getDeviceMode() == 3) {
            deviceControlStrongIv.setImageResource(R.drawable.device_control_strong_sel);
            deviceControlSleepIv.setImageResource(R.drawable.device_control_sleep_def);
            deviceControlAutoIv.setImageResource(R.drawable.device_control_auto_def);
            setTextNormal(deviceControlSleepTv);
            setTextNormal(deviceControlAutoTv);
            setTextSelected(deviceControlStrongTv);
        } else {
            deviceControlAutoIv.setImageResource(R.drawable.device_control_auto_sel);
            deviceControlSleepIv.setImageResource(R.drawable.device_control_sleep_def);
            deviceControlStrongIv.setImageResource(R.drawable.device_control_strong_def);
            setTextNormal(deviceControlSleepTv);
            setTextSelected(deviceControlAutoTv);
            setTextNormal(deviceControlStrongTv);
        }
    }

    /**
     * @param button TextView button
     */
    private void setTextSelected(TextView button) {
        button.setTextColor(getResources().getColor(R.color.device_control_text_sel));
    }

    /**
     * 更新紫外灯按钮。
     */
    private void updateUvButton() {
        // In sleep mode (reported 2) the UV icon is disabled and greyed whatever uvRunning says.
        // Otherwise it is enabled and its icon follows uvRunning.
        if (deviceInfo.runStatusMap.getDeviceMode() == 2) {
            deviceControlUvIv.setEnabled(false);
            deviceControlUvIv.setImageResource(R.drawable.device_control_uv_def);
            deviceControlUvIv.setAlpha(disabledAlpha);
            setTextDisabled(deviceControlUvTv);
        } else {
            deviceControlUvIv.setEnabled(true);
            deviceControlUvIv.setAlpha(1.0F);
            if (deviceInfo.runStatusMap.uvRunning) {
                deviceControlUvIv.setImageResource(R.drawable.device_control_uv_sel);
                setTextSelected(deviceControlUvTv);
            } else {
                deviceControlUvIv.setImageResource(R.drawable.device_control_uv_def);
                setTextNormal(deviceControlUvTv);
            }
        }
    }

    /**
     * 重置按钮状态。
     */
    private void resetButtons() {
        // Only changes images, alpha and text colours. Enabled state is left to disableButtons,
        // which callers pair with this.
        deviceControlAutoIv.setImageResource(R.drawable.device_control_auto_def);
        deviceControlSleepIv.setImageResource(R.drawable.device_control_sleep_def);
        deviceControlUvIv.setImageResource(R.drawable.device_control_uv_def);
        deviceControlStrongIv.setImageResource(R.drawable.device_control_strong_def);
        deviceControlAutoIv.setAlpha(disabledAlpha);
        deviceControlSleepIv.setAlpha(disabledAlpha);
        deviceControlUvIv.setAlpha(disabledAlpha);
        deviceControlStrongIv.setAlpha(disabledAlpha);
        setTextDisabled(deviceControlAutoTv);
        setTextDisabled(deviceControlSleepTv);
        setTextDisabled(deviceControlUvTv);
        setTextDisabled(deviceControlStrongTv);
    }

    /**
     * 禁用按钮。
     */
    private void disableButtons() {
        deviceControlAutoIv.setEnabled(false);
        deviceControlSleepIv.setEnabled(false);
        deviceControlUvIv.setEnabled(false);
        deviceControlStrongIv.setEnabled(false);
        // Clearing animations here also stops the spin on whichever icon sent the last command.
        deviceControlAutoIv.clearAnimation();
        deviceControlSleepIv.clearAnimation();
        deviceControlUvIv.clearAnimation();
        deviceControlStrongIv.clearAnimation();
    }

    /**
     * 启用按钮。
     */
    private void enableButtons() {
        // Only sets enabled state; updateModeButtons and updateUvButton in refreshState restore
        // images and alpha.
        deviceControlAutoIv.setEnabled(true);
        deviceControlSleepIv.setEnabled(true);
        deviceControlUvIv.setEnabled(true);
        deviceControlStrongIv.setEnabled(true);
    }

    /**
     * 显示网络错误信息。
     */
    private void showNetError() {
        // Chooses the message in order: no network gives net_unconnected, network up but
        // ensureConnected false gives net_retry, and both up gives net_server_error.
        showMessage(
                !com.fenrovio.common.utils.NetworkUtils.isConnected(MyApplication.applicationContext) ? R.string.net_unconnected
                        : !MqttConnection.getInstance().ensureConnected() ? R.string.net_retry
                                : R.string.net_server_error);
    }

    /**
     * 自动模式按钮。
     */
    @OnClick(R.id.deviceControlAutoIv)
    void clickAuto() {
        // No command goes out while deviceInfo or its run status is missing. A click on the mode
        // already reported (1 for Auto) is ignored.
        if (deviceInfo != null && deviceInfo.runStatusMap != null) {
            if (deviceInfo.runStatusMap.getDeviceMode() == 1) {
                // 当前模式是自动模式，不发送请求
            } else {
                sendControl(deviceControlAutoIv, MODE_AUTO);
            }
        }
    }

    /**
     * 返回。
     */
    @OnClick(R.id.backImg)
    void clickBack() {
        pop();
    }

    /**
     * 深睡模式按钮
     */
    @OnClick(R.id.deviceControlSleepIv)
    void clickSleep() {
        if (deviceInfo != null && deviceInfo.runStatusMap != null) {
            if (deviceInfo.runStatusMap.getDeviceMode() == 2) {
                // 当前模式是深睡模式，不发送请求
            } else {
                sendControl(deviceControlSleepIv, MODE_SLEEP);
            }
        }
    }

    /**
     * 强力模式按钮
     */
    @OnClick(R.id.deviceControlStrongIv)
    void clickStrong() {
        if (deviceInfo != null && deviceInfo.runStatusMap != null) {
            if (deviceInfo.runStatusMap.getDeviceMode() == 3) {
                // 当前模式是强力模式，不发送请求
            } else {
                sendControl(deviceControlStrongIv, MODE_STRONG);
            }
        }
    }

    /**
     * 紫外灯按钮
     */
    @OnClick(R.id.deviceControlUvIv)
    void clickUv() {
        // UV is a toggle: the byte sent depends on the last reported uvRunning. The mode buttons,
        // by contrast, never resend the current mode.
        if (deviceInfo != null && deviceInfo.runStatusMap != null) {
            if (deviceInfo.runStatusMap.uvRunning) {
                // 紫外灯已开启，发送关闭指令
                sendControl(deviceControlUvIv, MODE_UV_DISABLE);
            } else {
                sendControl(deviceControlUvIv, MODE_UV_ENABLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_cyclone_control_fragment;
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void deviceConnChange(final DeviceNetChangeEvent event) {
        // Events for all devices arrive here; only those whose clientId matches this device apply.
        // Handlers run on the main thread; the view update is still queued via enqueueAction.
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {
            // The connection flag is updated before refreshState is queued, so the redraw sees the
            // new value.
            deviceInfo.setConnected(event.isConn);
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    refreshState();
                }
            });
        }
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void getDeviceStatus(final CycloneDeviceStatusChangeEvent event) {
        // The status is merged into deviceInfo on the main thread before the UI refresh is
        // queued.
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {
            MqttDevicesStatus status = event.status;
            deviceInfo.applyDevicesStatus(status);
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    refreshState();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops device events from queueing redraws on a destroyed fragment.
        // Cancelling the subscription keeps a late publish result from touching the views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        //取消发送控制指令的订阅
        ApiClient.cancelSubscription(subscription);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first redraw waits until the enter animation has finished.
        refreshState();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Saved state, when present, wins over the arguments, so status applied by events survives
        // recreation through onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceInfo = savedInstanceState.getParcelable(INSTANCE_DEVICE_INFO);
        } else {
            deviceInfo = getArguments().getParcelable(INSTANCE_DEVICE_INFO);
        }
        initRotateAnimation();
        // Registration here pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the updated deviceInfo, not the original argument, under the same key the
        // arguments use.
        outState.putParcelable(INSTANCE_DEVICE_INFO, deviceInfo);
    }
}
