/*
 * Shows and drives four controls of one device over MQTT: mode, speed, UV and child lock. The
 * device record comes from the fragment arguments or from saved state. EventBus connection and
 * status events for the same client id update the record and queue a redraw through
 * refreshControls. A tap disables every control, spins the tapped icon and publishes a one-byte
 * command off the main thread. A failed publish restores the controls at once, while a successful
 * one leaves them disabled until a status event redraws them or the spin runs out and reports a
 * timeout.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.DeviceNetChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.mqtt3.MqttCmdUtil;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrovio.common.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceNewWindControlFragment extends BaseFragment {

    @BindView(R.id.deviceControlModeIv)
    AppCompatImageView deviceControlModeIv;

    @BindView(R.id.deviceControlModeTv)
    AppCompatTextView deviceControlModeTv;

    @BindView(R.id.deviceControlSpeedIv)
    AppCompatImageView deviceControlSpeedIv;

    @BindView(R.id.deviceControlSpeedTv)
    AppCompatTextView deviceControlSpeedTv;

    @BindView(R.id.deviceControlUvIv)
    AppCompatImageView deviceControlUvIv;

    @BindView(R.id.deviceControlUvTv)
    AppCompatTextView deviceControlUvTv;

    @BindView(R.id.deviceControlKidLockIv)
    AppCompatImageView deviceControlKidLockIv;

    @BindView(R.id.deviceControlKidLockTv)
    AppCompatTextView deviceControlKidLockTv;

    /**
     * One spin is shared by every icon; animStartTime holds when its current run began, and 0
     * means no run is being timed.
     */
    Animation rotateAnimation;
    long animStartTime;

    private DeviceInfo deviceInfo;

    /**
     * This alpha is applied to icons that are dimmed because the device is off, offline or locked,
     * or because the control is unavailable in the current mode.
     */
    private float dimAlpha = 0.4f;

    /**
     * Holds the publish in flight, if any; a new tap cancels the previous one before it starts its
     * own.
     */
    private Subscription subscription;

    /**
     * Passes the device under the same key that onLazyInitView reads and onSaveInstanceState
     * writes, so a saved copy carrying later status takes the place of this original argument.
     */
    public static DeviceNewWindControlFragment newInstance(DeviceInfo deviceInfo) {

        DeviceNewWindControlFragment fragment = new DeviceNewWindControlFragment();

        Bundle args = new Bundle();
        args.putParcelable("INSTANCE_DEVICE_INFO", deviceInfo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_newwind_control_fragment;
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        refreshControls();
    }

    /**
     * Restores the device and loads the spin before registering for events, so the handlers that
     * read deviceInfo or redraw find both already in place.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (savedInstanceState != null) {
            deviceInfo = savedInstanceState.getParcelable("INSTANCE_DEVICE_INFO");
        } else {
            deviceInfo = getArguments().getParcelable("INSTANCE_DEVICE_INFO");
        }

        setupAnimation();

        EventBus.getDefault().register(this);
    }

    private void setupAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Elapsed time since the spin began, compared against all its runs: the first
                // plus the repeat count, times the duration.
                long cost = System.currentTimeMillis() - animStartTime;
                // A cancel ends the spin early and fails the elapsed check, so only a spin that
                // ran its full course reports a timeout; for example, with a repeat count of 4 and
                // 1000 ms per run the threshold is 5000 ms. The start-time check keeps an end that
                // has no recorded start from counting.
                if (cost >= ((animation.getRepeatCount() + 1) * animation.getDuration()) && animStartTime > 0) {
                    showMessage(R.string.net_device_control_timeout);
                    refreshControls();
                }

                // Clearing the start means the next end needs a fresh start before it can report a
                // timeout.
                animStartTime = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {

        // Events for other devices are skipped by comparing MQTT client ids; on a match the new
        // connection flag is recorded before the redraw.
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {

            deviceInfo.setConnected(event.isConn);

            // Handlers run on the main thread; the redraw is still queued rather than drawn
            // inline.
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    refreshControls();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getNewWindDeviceStatus(NewWindDeviceStatusChangeEvent event) {

        if (deviceInfo == null || deviceInfo.mqttClientId == null || !deviceInfo.mqttClientId.equals(event.clientId))
            return;

        MqttNewWindDevicesStatus status = event.status;
        // Folds the reported status into the record so that the click handlers and the redraw read
        // the new mode, speed, UV and lock values.
        deviceInfo.applyNewWindStatus(status);

        enqueueAction(new Runnable() {
            @Override
            public void run() {
                refreshControls();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the record together with any status applied to it, so a recreated fragment resumes
        // from that copy.
        outState.putParcelable("INSTANCE_DEVICE_INFO", deviceInfo);
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so no event queues a redraw after destroy.
        EventBus.getDefault().unregister(this);

        super.onDestroy();

        // Cancels the pending publish, if one is held, once the fragment is destroyed.
        ApiClient.cancelSubscription(subscription);
    }

    /**
     * Sends the command byte chosen from the current mode: 0 sends 15, 1 sends 16, 2 sends 14, and
     * any other mode falls back to 15. Nothing is sent while the record has no run status.
     */
    @OnClick(R.id.deviceControlModeIv)
    void clickMode() {
        if (deviceInfo != null && deviceInfo.runStatusMap != null) {
            byte value = 15;

            if (deviceInfo.runStatusMap.getNewWindMode() == 0) {
                value = 15;
            } else if (deviceInfo.runStatusMap.getNewWindMode() == 1) {
                value = 16;
            } else if (deviceInfo.runStatusMap.getNewWindMode() == 2) {
                value = 14;
            }
            sendControlCommand(deviceControlModeIv, value);
        }

    }

    /**
     * Picks the byte from the current speed: 1 sends 18, 2 sends 19, 3 sends 17, and any other
     * value sends 18. It reads runStatusMap directly, relying on the icon being disabled whenever
     * there is no run status, as refreshControls arranges.
     */
    @OnClick(R.id.deviceControlSpeedIv)
    void clickSpeed() {

        byte value = 18;

        if (deviceInfo.runStatusMap.getNewWindSpeed() == 1) {
            value = 18;
        } else if (deviceInfo.runStatusMap.getNewWindSpeed() == 2) {
            value = 19;
        } else if (deviceInfo.runStatusMap.getNewWindSpeed() == 3) {
            value = 17;
        }

        sendControlCommand(deviceControlSpeedIv, value);
    }

    /**
     * Sends 10 while UV is running and 9 while it is not; the icon keeps spinning until the next
     * status shows the result.
     */
    @OnClick(R.id.deviceControlUvIv)
    void clickUv() {

        if (deviceInfo.runStatusMap.uvRunning) {

            sendControlCommand(deviceControlUvIv, (byte) 10);

        } else {
            sendControlCommand(deviceControlUvIv, (byte) 9);
        }
    }

    /**
     * Sends 27 while the lock is on and 26 while it is off. While the device is locked this is the
     * only enabled control.
     */
    @OnClick(R.id.deviceControlKidLockIv)
    void clickLock() {
        if (deviceInfo.runStatusMap.childLock) {
            sendControlCommand(deviceControlKidLockIv, (byte) 27);
        } else {
            sendControlCommand(deviceControlKidLockIv, (byte) 26);
        }
    }

    @OnClick(R.id.backImg)
    void clickBack() {
        pop();
    }

    private void sendControlCommand(ImageView clickView, byte command) {

        // Cancels any earlier publish so that only the latest tap's result is handled.
        ApiClient.cancelSubscription(subscription);

        // Resets the spin so its start time is taken afresh. The disable that follows must come
        // before the spin starts: disableControls clears the animations on all four icons and
        // would stop a spin that had already been started.
        rotateAnimation.reset();

        //禁用所有点击
        disableControls();

        //更换图片
        clickView.setImageResource(R.drawable.loading_green_bg);

        //开始动画
        clickView.startAnimation(rotateAnimation);

        // The publish runs on a background scheduler and the result is handled on the main thread;
        // a false result or an error restores the controls, while success waits for a status event
        // or the spin timeout.
        subscription = Observable.just(command)
                .map(new Func1<Byte, Boolean>() {
                    @Override
                    public Boolean call(Byte cmd) {
                        // Runs on the new thread chosen by subscribeOn. The payload is built from
                        // the single byte and sent to the topic for this device's client id, and
                        // the boolean result decides whether the controls are restored.
                        return MqttConnection.getInstance().publish("dev/down/control/" + deviceInfo.getMqttClientId(),
                                2,
                                MqttCmdUtil.buildCmdPayload(cmd));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        // Cancelling here ends the spin early, so its listener reports no timeout;
                        // the redraw after enabling then sets each control's enabled state from
                        // the record.
                        if (!ok) {
                            showNetworkError();

                            rotateAnimation.cancel();

                            //可使用其他点击
                            enableControls();

                            //刷新界面状态
                            refreshControls();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors from the publish end the wait at once, the same as a false result.
                    @Override
                    public void call(Throwable throwable) {
                        showNetworkError();
                        rotateAnimation.cancel();
                        enableControls();
                        refreshControls();
                    }
                });
    }

    /**
     * Stops any spin first, then picks a look. A missing or disconnected device shows the dimmed
     * defaults and disables everything, a connected device that is not running does the same, and
     * a running one defers to showRunningState. Within a branch, the order of disable and defaults
     * does not matter, since showDefaultState touches only images, alpha, text and colour. Any
     * exception thrown while redrawing is dropped, leaving the views as far as they got.
     */
    private void refreshControls() {
        try {
            rotateAnimation.cancel();

            if (deviceInfo != null && deviceInfo.isConnected()) {
                if (deviceInfo.runStatusMap == null || !deviceInfo.runStatusMap.isRunning) {
                    //未开机
                    disableControls();
                    showDefaultState();
                } else {
                    //已开机
                    showRunningState();
                }
            } else {
                //离线
                showDefaultState();
                disableControls();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When unlocked, enables all four controls at full alpha, then sets texts and icons from mode
     * and speed. When locked, shows the dimmed defaults and re-enables only the lock icon,
     * highlighted, so the lock can still be switched off.
     */
    private void showRunningState() {

        if (!deviceInfo.runStatusMap.childLock) {
            //启用所有点击
            enableControls();

            //模式
            deviceControlModeIv.setAlpha(1f);
            setTextColorSelected(deviceControlModeTv);

            //风速
            deviceControlSpeedIv.setAlpha(1f);
            setTextColorSelected(deviceControlSpeedTv);

            //uv
            deviceControlUvIv.setAlpha(1f);

            //锁
            deviceControlKidLockIv.setAlpha(1f);

            deviceControlModeIv.setImageResource(R.drawable.device_control_newwind_mode_sel);

            // Modes 2 and 0 each keep speed enabled; any other mode, including 1, disables and
            // dims the speed control after enableControls has turned it on.
            if (deviceInfo.runStatusMap.getNewWindMode() == 2) {
                deviceControlModeTv.setText(R.string.device_new_wind_mode_new_txt);
                deviceControlSpeedIv.setEnabled(true);
            } else if (deviceInfo.runStatusMap.getNewWindMode() == 0) {
                deviceControlModeTv.setText(R.string.device_new_wind_mode_clean_txt);
                deviceControlSpeedIv.setEnabled(true);
            } else {
                deviceControlModeTv.setText(R.string.device_new_wind_mode_auto_txt);
                //自动模式下禁用风速
                deviceControlSpeedIv.setEnabled(false);
                deviceControlSpeedIv.setAlpha(dimAlpha);
                setTextColorDisabled(deviceControlSpeedTv);
            }

            //2--newwind 1--auto 0--clean

            if (deviceInfo.runStatusMap.getNewWindSpeed() == 3) {

                // Speed 3 shows high, 1 shows low and anything else shows mid; mode 1 takes the
                // plain icon to match the dimmed control, and other modes take the highlighted
                // one.
                if (deviceInfo.runStatusMap.getNewWindMode() == 1) {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_high_def);
                } else {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_high_sel);
                }
                deviceControlSpeedTv.setText(R.string.device_new_wind_speed_high_txt);
            } else if (deviceInfo.runStatusMap.getNewWindSpeed() == 1) {
                if (deviceInfo.runStatusMap.getNewWindMode() == 1) {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_low_def);
                } else {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_low_sel);
                }
                deviceControlSpeedTv.setText(R.string.device_new_wind_speed_low_txt);
            } else {
                if (deviceInfo.runStatusMap.getNewWindMode() == 1) {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_mid_def);
                } else {
                    deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_mid_sel);
                }

                deviceControlSpeedTv.setText(R.string.device_new_wind_speed_mid_txt);
            }

            // UV gets the highlighted icon and text colour only while it is running.
            if (deviceInfo.runStatusMap.uvRunning) {
                deviceControlUvIv.setImageResource(R.drawable.device_control_uv_sel);
                setTextColorSelected(deviceControlUvTv);
            } else {
                deviceControlUvIv.setImageResource(R.drawable.device_control_uv_def);
                setTextColorNormal(deviceControlUvTv);
            }

            deviceControlKidLockIv.setImageResource(R.drawable.device_control_newwind_kid_def);  //新风机锁的图片不用高亮
            setTextColorNormal(deviceControlKidLockTv);
        } else {
            //处于锁定状态
            disableControls();

            showDefaultState();

            //锁
            deviceControlKidLockIv.setEnabled(true);
            deviceControlKidLockIv.setAlpha(1f);
            deviceControlKidLockIv.setImageResource(R.drawable.device_control_newwind_kid_sel);
            setTextColorSelected(deviceControlKidLockTv);
        }
    }

    /**
     * Changes images, alpha, texts and colours but not the enabled state, so callers pair it with
     * disableControls; the texts fall back to the auto mode and low speed labels.
     */
    private void showDefaultState() {
        deviceControlModeIv.setImageResource(R.drawable.device_control_newwind_mode_def);
        deviceControlSpeedIv.setImageResource(R.drawable.device_control_newwind_speed_low_def);
        deviceControlUvIv.setImageResource(R.drawable.device_control_uv_def);
        deviceControlKidLockIv.setImageResource(R.drawable.device_control_newwind_kid_def);

        //设置透明度
        deviceControlModeIv.setAlpha(dimAlpha);
        deviceControlSpeedIv.setAlpha(dimAlpha);
        deviceControlUvIv.setAlpha(dimAlpha);
        deviceControlKidLockIv.setAlpha(dimAlpha);

        deviceControlModeTv.setText(R.string.device_new_wind_mode_auto_txt);
        deviceControlSpeedTv.setText(R.string.device_new_wind_speed_low_txt);

        //初始化灰色
        setTextColorDisabled(deviceControlModeTv);
        setTextColorDisabled(deviceControlSpeedTv);
        setTextColorDisabled(deviceControlUvTv);
        setTextColorDisabled(deviceControlKidLockTv);
    }


    /**
     * Chooses the message by where the failure lies: no phone network gives net_unconnected,
     * otherwise a false from ensureConnected gives net_retry, and otherwise net_server_error.
     */
    private void showNetworkError() {
        int resid = !NetworkUtils.isConnected(MyApplication.applicationContext) ?
                R.string.net_unconnected :
                !MqttConnection.getInstance().ensureConnected() ?
                        R.string.net_retry : R.string.net_server_error;
        showMessage(resid);
    }

    /**
     * Colours are read from resources on each call, so the fragment must be attached whenever
     * these run.
     */
    private void setTextColorDisabled(AppCompatTextView textView) {
        textView.setTextColor(getResources().getColor(R.color.device_control_text_dis));
    }

    private void setTextColorSelected(AppCompatTextView textView) {
        textView.setTextColor(getResources().getColor(R.color.device_control_text_sel));
    }

    private void setTextColorNormal(AppCompatTextView textView) {
        textView.setTextColor(getResources().getColor(R.color.device_control_text_nor));
    }

    /**
     * Also clears each icon's animation, which stops the shared spin on whichever icon is showing
     * it.
     */
    private void disableControls() {
        deviceControlModeIv.setEnabled(false);
        deviceControlSpeedIv.setEnabled(false);
        deviceControlUvIv.setEnabled(false);
        deviceControlKidLockIv.setEnabled(false);

        deviceControlModeIv.clearAnimation();
        deviceControlSpeedIv.clearAnimation();
        deviceControlUvIv.clearAnimation();
        deviceControlKidLockIv.clearAnimation();
    }

    /**
     * Only sets the enabled state; alpha, images and colours are left to the callers.
     */
    private void enableControls() {
        deviceControlModeIv.setEnabled(true);
        deviceControlSpeedIv.setEnabled(true);
        deviceControlUvIv.setEnabled(true);
        deviceControlKidLockIv.setEnabled(true);
    }
}
