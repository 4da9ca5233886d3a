/*
 * Bottom panel of a device detail screen. updateDeviceState switches it between a class-follow
 * button for service type two devices and a personal panel with a power switch, control menu and
 * settings entry, and it keeps the last DeviceInfo, follow flag and running state. Tapping the
 * switch publishes a control command over MQTT and spins the switch icon. The spin ends when a
 * later updateDeviceState clears it or when the animation runs out, which is reported as a
 * timeout. deviceInfo, classId, isConcern and isOpen are carried across recreation by
 * onSaveInstanceState and onLazyInitView.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.school.ClassesChangeEvent;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.mqtt3.MqttCmdUtil;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.devices.dialogs.ClassNameDialog;
import biz.obroza.newwind.utils.ErrorMessages;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.NetworkUtils;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;

public class DeviceDetailBottomFragment extends BaseFragment {

    @BindView(R.id.classConcernBtn)
    Button classConcernBtn;
    @BindView(R.id.deviceControlIv)
    ImageView deviceControlIv;
    @BindView(R.id.devicePersonalLayout)
    View devicePersonalLayout;
    @BindView(R.id.deviceSwitchIv)
    ImageView deviceSwitchIv;
    @BindView(R.id.deviceSwitchStateTv)
    TextView deviceSwitchStateTv;

    /**
     * Null until updateDeviceState receives a non-null DeviceInfo or saved state restores one;
     * every click handler except clickDeviceSettings returns early while it is null.
     */
    private DeviceInfo deviceInfo;
    /**
     * Kept so that a new switch tap and onDestroy can cancel the previous publish through
     * ApiClient.cancelSubscription.
     */
    private Subscription controlSubscription;
    /**
     * Wall-clock time at which the spin animation last started; onAnimationEnd resets it to 0, and
     * the timeout check ignores ends without a recorded start.
     */
    long animStartTime;
    private Subscription concernSubscription;
    /**
     * Created on first use, reused afterwards, and released in onDestroy.
     */
    private ClassNameDialog concernDialog;

    Animation rotateAnim;
    boolean isConcern; // 设备是否已关注班级
    /**
     * Class used by concernClass; it keeps its last non-null value because updateDeviceState
     * overwrites it only when deviceInfo.classId is set.
     */
    String classId;

    boolean isOpen; // 设备是否已打开

    /**
     * Cancels any earlier call and then calls ApiClient.joinSchoolClass for classId. On code 0 it
     * builds a ClassesChangeEvent(classId, true) and marks the button selected with the cancel
     * text, so the next tap opens the dialog instead. Any other code, or a thrown error, only
     * shows a message.
     */
    private void concernClass() {

        ApiClient.cancelSubscription(concernSubscription);
        concernSubscription = ApiClient.joinSchoolClass(classId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase>() {
                    @Override
                    public void call(RespBase respBase) {
                        if (respBase.code == 0) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ClassesChangeEvent(classId, true));
                            classConcernBtn.setSelected(true);
                            classConcernBtn.setText(R.string.device_class_concern_cancel_txt);
                        } else {
                            showMessage(ErrorMessages.fromResponse(respBase.msg, respBase.code));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                    }
                });
    }

    /**
     * Only the class id goes into the arguments; the device itself arrives later through
     * updateDeviceState.
     */
    public static DeviceDetailBottomFragment newInstance(String classId) {
        DeviceDetailBottomFragment fragment = new DeviceDetailBottomFragment();
        Bundle args = new Bundle();
        args.putString("INSTANCE_CLASS_ID", classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog callback deselects the button only when isSuccess is true, so a failed attempt
     * keeps the selected state; the message is shown and the dialog dismissed either way.
     */
    public void showConcernDialog() {
        if (deviceInfo == null) return;
        if (concernDialog == null) {
            concernDialog = new ClassNameDialog(_mActivity, deviceInfo.classId,
                    new ClassNameDialog.ResultCallback() {
                        @Override
                        public void onResult(MaterialDialog dialog, boolean isSuccess, String message) {
                            showMessage(message);
                            if (isSuccess) {
                                classConcernBtn.setSelected(false);
                                classConcernBtn.setText(R.string.device_class_concern_txt);
                            }
                            dialog.dismiss();
                        }
                    });
        }
        // The class id is reapplied on every call because deviceInfo may have changed since the
        // dialog was created.
        concernDialog.setClassId(deviceInfo.classId);
        concernDialog.modifyClassName();
    }

    /**
     * A null argument is ignored and leaves all stored state as it was.
     */
    public void updateDeviceState(DeviceInfo deviceInfo, boolean isConcern) {
        if (deviceInfo == null) return;
        // For service type two only the follow button is shown, and its selected state mirrors
        // isConcern; the switch views are left untouched.
        if (deviceInfo.isServiceTypeTwo()) {
            devicePersonalLayout.setVisibility(View.GONE);
            classConcernBtn.setVisibility(View.VISIBLE);
            if (isConcern) {
                classConcernBtn.setSelected(true);
                classConcernBtn.setText(R.string.device_class_concern_cancel_txt);
            } else {
                classConcernBtn.setSelected(false);
                classConcernBtn.setText(R.string.device_class_concern_txt);
            }
        } else {
            devicePersonalLayout.setVisibility(View.VISIBLE);
            classConcernBtn.setVisibility(View.GONE);

            // Stops any spin started by clickDeviceSwitch, since a fresh state means the command's
            // outcome is known.
            deviceSwitchIv.clearAnimation();
            if (deviceInfo.isConnected()) {
                deviceSwitchIv.setEnabled(true);
                deviceSwitchIv.setImageResource(R.drawable.device_control_switch_nor);
                if (deviceInfo.runStatusMap != null && deviceInfo.runStatusMap.isRunning) {
                    deviceSwitchStateTv.setText(R.string.device_status_opened);
                    deviceControlIv.setEnabled(true);
                    // isOpen still holds the previous state, so the hint appears only on a change:
                    // closed then running shows the opened hint, while running then running shows
                    // nothing.
                    if (!isOpen && deviceInfo.runStatusMap != null
                            && deviceInfo.runStatusMap.isRunning)
                        showMessage(R.string.device_status_opened_hint);
                    isOpen = true;
                } else {
                    deviceSwitchStateTv.setText(R.string.device_status_closed);
                    deviceControlIv.setEnabled(false);
                    // Likewise, the closed hint appears only when the device was running before
                    // this update.
                    if (isOpen) {
                        showMessage(R.string.device_status_closed_hint);
                    }
                    isOpen = false;
                }
            } else {
                deviceSwitchIv.setImageResource(R.drawable.device_control_switch_dis);
                deviceSwitchIv.setEnabled(false);
                deviceControlIv.setEnabled(false);
                deviceSwitchStateTv.setText(R.string.device_status_offline);
                // Going offline resets isOpen without a hint, so reconnecting in the running state
                // shows the opened hint again.
                isOpen = false;
            }
        }
        // Stored after the views are updated, so the timeout handler can replay the last known
        // state.
        this.deviceInfo = deviceInfo;
        this.isConcern = isConcern;
        if (this.deviceInfo != null && this.deviceInfo.classId != null) {
            classId = this.deviceInfo.classId;
        }
    }

    @OnClick(R.id.classConcernBtn)
    void clickConcernBtn() {
        if (deviceInfo == null) return;
        // A selected button means the class is followed: a tap then opens the dialog, and
        // otherwise concernClass runs.
        if (classConcernBtn.isSelected()) {
            showConcernDialog();
        } else {
            concernClass();
        }
    }

    @OnClick(R.id.deviceControlIv)
    void clickControlMenu() {
        // Service type two devices have no control menu; standard devices open the cyclone control
        // screen and all others the new-wind one.
        if (deviceInfo == null || deviceInfo.isServiceTypeTwo()) return;
        if (deviceInfo.isStandardDevice()) {
            start(DeviceCycloneControlFragment.newInstance(deviceInfo));
        } else {
            start(DeviceNewWindControlFragment.newInstance(deviceInfo));
        }
    }

    @OnClick(R.id.deviceSettingsIv)
    void clickDeviceSettings() {
        start(DevicePersonalSettingFragment.newInstance(deviceInfo));
    }

    @OnClick(R.id.deviceSwitchIv)
    void clickDeviceSwitch() {
        // Offline or unknown devices ignore taps, matching the disabled switch that
        // updateDeviceState sets.
        if (deviceInfo == null || !deviceInfo.isConnected()) return;

        // The switch shows a spinning loading image and stays disabled until a result or a
        // timeout, which blocks a second command while one is pending.
        deviceSwitchIv.setImageResource(R.drawable.loading_red_bg);
        rotateAnim.reset();
        deviceSwitchIv.startAnimation(rotateAnim);
        deviceSwitchIv.setEnabled(false);

        // 运行中发送 2，否则发送 1
        byte mode = (deviceInfo.runStatusMap != null && deviceInfo.runStatusMap.isRunning)
                ? (byte) 2 : (byte) 1;

        // Any earlier publish still pending is cancelled before the new one starts.
        ApiClient.cancelSubscription(controlSubscription);
        // Maps the mode byte to the Boolean returned by MqttConnection.publish on the device's
        // control topic, with a payload built by MqttCmdUtil.buildCmdPayload.
        controlSubscription = rx.Observable.just(mode).map(new Func1<Byte, Boolean>() {
            @Override
            public Boolean call(Byte mode) {
                return MqttConnection.getInstance().publish(
                        "dev/down/control/" + deviceInfo.getMqttClientId(),
                        2,
                        MqttCmdUtil.buildCmdPayload(mode));
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        // A true result changes nothing here; the spinner keeps running until
                        // updateDeviceState reports the new state or the animation ends. On false,
                        // the message names the first failing layer (no network, then MQTT not
                        // reconnectable, otherwise a server error), and the switch is restored and
                        // re-enabled.
                        if (!isSuccess) {
                            int msgRes;
                            if (!NetworkUtils.isConnected(MyApplication.applicationContext)) {
                                msgRes = R.string.net_unconnected;
                            } else if (!MqttConnection.getInstance().ensureConnected()) {
                                msgRes = R.string.net_retry;
                            } else {
                                msgRes = R.string.net_server_error;
                            }
                            showMessage(msgRes);
                            deviceSwitchIv.clearAnimation();
                            deviceSwitchIv.setImageResource(R.drawable.device_control_switch_nor);
                            deviceSwitchIv.setEnabled(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is logged and the stored state replayed at once, which stops
                        // the spinner and restores the switch.
                        LogUtils.logError(throwable);
                        showMessage(R.string.net_server_error);
                        updateDeviceState(deviceInfo, isConcern);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_detail_personal_bottom_layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pending calls are cancelled before the fragment goes away, and the dialog is
        // released only if it was ever created.
        ApiClient.cancelSubscription(controlSubscription);
        ApiClient.cancelSubscription(concernSubscription);
        if (concernDialog != null) {
            concernDialog.release();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Saved state takes priority over arguments. On first creation deviceInfo stays null and
        // isConcern false, because newInstance stores no follow flag, so the final
        // updateDeviceState does nothing until the caller supplies a device.
        if (savedInstanceState != null) {
            deviceInfo = savedInstanceState.getParcelable("INSTANCE_DEVICE_INFO");
            classId = savedInstanceState.getString("INSTANCE_CLASS_ID");
            isConcern = savedInstanceState.getBoolean("INSTANCE_IS_CONCERN");
            isOpen = savedInstanceState.getBoolean("INSTANCE_IS_OPEN");
        } else {
            if (getArguments() != null) {
                classId = getArguments().getString("INSTANCE_CLASS_ID");
                isConcern = getArguments().getBoolean("INSTANCE_IS_CONCERN");
            }
        }

        // clickDeviceSwitch relies on rotateAnim, so it must be built here before any switch tap
        // is handled.
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animStartTime = System.currentTimeMillis();
            }

            // Timeout check: with a repeat count of 3 and a duration of 500 ms the threshold is
            // 2000 ms, so an end reached after 2000 ms counts as a timeout and an earlier end does
            // not.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画完整执行完毕仍未收到结果，视为控制超时
                if (System.currentTimeMillis() - animStartTime
                        >= (animation.getRepeatCount() + 1) * animation.getDuration()
                        && animStartTime > 0) {
                    showMessage(R.string.net_device_control_timeout);
                    // Replaying the stored state clears the spinner and restores the switch image
                    // and its enabled flag.
                    updateDeviceState(deviceInfo, isConcern);
                }
                // animation 结束后，恢复初始值
                animStartTime = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        updateDeviceState(deviceInfo, isConcern);
    }


    /**
     * Keys match those read in onLazyInitView; deviceInfo is stored as a Parcelable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INSTANCE_DEVICE_INFO", deviceInfo);
        outState.putString("INSTANCE_CLASS_ID", classId);
        outState.putBoolean("INSTANCE_IS_CONCERN", isConcern);
        outState.putBoolean("INSTANCE_IS_OPEN", isOpen);
    }
}
