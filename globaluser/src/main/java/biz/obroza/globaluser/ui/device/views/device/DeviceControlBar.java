/*
 * A row of five icon controls (auto, sleep, strong, UV, power switch) that shows a device's state
 * and sends control commands over MQTT when tapped. The display changes only through the public
 * setters and select methods, such as setDeviceState fed from an MqttDevicesStatus. Taps do not
 * change the display themselves. The connected and locked flags gate almost every change through
 * isActive, and switchIcon's selected flag stands for power: mode and UV selection require it.
 * ControlClickListener turns taps into command bytes and publishes them to a per-device topic on
 * an IO thread, reporting failures as toasts.
 */
package biz.obroza.globaluser.ui.device.views.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.mqtt3.MqttCmdUtil;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.ButterKnife;

import com.fenrovio.common.utils.NetworkUtils;
import com.fenrovio.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceControlBar extends FrameLayout {
    AppCompatImageView autoIcon, sleepIcon, strongIcon, uvIcon, switchIcon;
    TextView autoText, sleepText, strongText, uvText;
    SafeClickListener lockListener;
    /**
     * Both start false, so isActive is false and every select and setPowerState call does nothing
     * until setConnected(true) or onConnected.
     */
    private boolean locked, connected;
    /**
     * Starts at 1, which marks UV as unavailable: the UV control is greyed out and the UV methods
     * that check it return early.
     */
    @DeviceType
    int deviceType = 1;
    private String deviceId;
    ControlClickListener clickListener;
    /**
     * disabledTint greys the UV icon when UV cannot be used; activeTint marks the selected mode or
     * UV icon.
     */
    ColorStateList disabledTint = ColorStateList.valueOf(Color.parseColor("#cfd6de")),
            activeTint = ColorStateList.valueOf(Color.parseColor("#00b3a9"));

    public DeviceControlBar(Context context) {
        super(context);
        initView(null);
    }

    public DeviceControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DeviceControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviceControlBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setBackgroundColor(Color.TRANSPARENT);
        // attachToRoot is true, so the layout's children are added to this bar and looked up
        // below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_control_bar_view, this, true);

        autoIcon = ButterKnife.findById(view, R.id.device_control_bar_auto_icon);
        autoText = ButterKnife.findById(view, R.id.device_control_bar_auto_text);
        sleepIcon = ButterKnife.findById(view, R.id.device_control_bar_sleep_icon);
        sleepText = ButterKnife.findById(view, R.id.device_control_bar_sleep_text);
        strongIcon = ButterKnife.findById(view, R.id.device_control_bar_strong_icon);
        strongText = ButterKnife.findById(view, R.id.device_control_bar_strong_text);
        uvIcon = ButterKnife.findById(view, R.id.device_control_bar_uv_icon);
        uvText = ButterKnife.findById(view, R.id.device_control_bar_uv_text);
        switchIcon = ButterKnife.findById(view, R.id.device_control_bar_switch_icon);

        // One listener serves all five icons and tells them apart by view id; unlockControls puts
        // it back on switchIcon after locking.
        clickListener = new ControlClickListener(this);
        autoIcon.setOnClickListener(clickListener);
        sleepIcon.setOnClickListener(clickListener);
        strongIcon.setOnClickListener(clickListener);
        uvIcon.setOnClickListener(clickListener);
        switchIcon.setOnClickListener(clickListener);

        // Field initializers run before this constructor code, so deviceType is still 1 here and
        // UV starts disabled. setDeviceType repeats this choice for other types.
        if (deviceType == 1) {
            uvIcon.setSupportBackgroundTintList(disabledTint);
            uvText.setEnabled(false);
        } else {
            uvIcon.setSupportBackgroundTintList(null);
            uvText.setEnabled(true);
            uvText.setSelected(false);
        }
    }

    public DeviceControlBar setLockListener(SafeClickListener lockListener) {
        this.lockListener = lockListener;
        return this;
    }

    public DeviceControlBar setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DeviceControlBar setConnected(boolean connected) {
        this.connected = connected;
        return this;
    }

    /**
     * Resets only the three mode icons and their labels; UV and power state are left as they are.
     */
    protected void clearSelection() {
        autoIcon.setSupportBackgroundTintList(null);
        sleepIcon.setSupportBackgroundTintList(null);
        strongIcon.setSupportBackgroundTintList(null);

        autoIcon.setSelected(false);
        sleepIcon.setSelected(false);
        strongIcon.setSelected(false);

        autoText.setSelected(false);
        sleepText.setSelected(false);
        strongText.setSelected(false);
    }

    public DeviceControlBar setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public void selectAuto() {
        // Does nothing if auto is already shown, the bar is inactive, or power is off. Auto allows
        // UV again.
        if (!autoText.isSelected() && isActive() && switchIcon.isSelected()) {
            clearSelection();
            autoIcon.setSupportBackgroundTintList(activeTint);
            autoIcon.setSelected(true);
            autoText.setSelected(true);
            enableUv();
        }
    }

    public void selectSleep() {
        if (!sleepText.isSelected() && isActive() && switchIcon.isSelected()) {
            clearSelection();
            sleepIcon.setSupportBackgroundTintList(activeTint);
            sleepIcon.setSelected(true);
            sleepText.setSelected(true);
            // Sleep mode greys out and deselects UV; auto and strong re-enable it through
            // enableUv.
            disableUv();
        }
    }

    /**
     * Always clears the mode selection when active, so setDeviceState picks the mode again
     * afterwards. When inactive, the switch keeps its previous look.
     */
    public void setPowerState(boolean on) {
        if (isActive()) {
            clearSelection();
            switchIcon.setSelected(on);
            // Turning power off also clears any UV selection.
            if (!on) deselectUv();
        }
    }

    public void selectStrong() {
        if (!strongText.isSelected() && isActive() && switchIcon.isSelected()) {
            clearSelection();
            strongIcon.setSupportBackgroundTintList(activeTint);
            strongIcon.setSelected(true);
            strongText.setSelected(true);
            enableUv();
        }
    }

    /**
     * Only the icon tint and uvText's selected flag change; the click listener reads uvText to
     * decide which UV command to send.
     */
    public void selectUv() {
        if (deviceType == 1) return;

        if (!uvText.isSelected() && isActive() && switchIcon.isSelected()) {
            uvIcon.setSupportBackgroundTintList(activeTint);
            uvText.setSelected(true);
        }
    }

    public void deselectUv() {
        if (deviceType == 1) return;

        if (uvText.isSelected()) {
            uvIcon.setSupportBackgroundTintList(null);
            uvText.setSelected(false);
        }
    }

    /**
     * Acts only when UV is greyed out, and leaves it enabled but unselected.
     */
    public void enableUv() {
        if (deviceType == 1) return;

        if (!uvText.isEnabled()) {
            uvIcon.setSupportBackgroundTintList(null);
            uvText.setEnabled(true);
            uvText.setSelected(false);
        }
    }

    /**
     * Has no deviceType check. For type 1 uvText is already disabled, so this does nothing.
     */
    public void disableUv() {
        if (uvText.isEnabled()) {
            uvIcon.setSupportBackgroundTintList(disabledTint);
            uvText.setEnabled(false);
            uvText.setSelected(false);
        }
    }

    public void onConnected() {
        clearSelection();
        // Runs while connected still has its old value. Coming from a disconnected state, isActive
        // is false, so the switch is not reset by this call.
        setPowerState(false);
        connected = true;
    }

    public void onDisconnected() {
        clearSelection();
        // Runs before connected is cleared, so a bar that was active has its switch turned off
        // before it goes inactive.
        setPowerState(false);
        connected = false;
    }

    public void lockControls() {
        locked = true;
        clearSelection();
        switchIcon.setBackgroundResource(R.drawable.device_control_locked);
        // While locked, switch taps go to lockListener. The mode icons keep clickListener, but
        // onSafeClick does nothing because isActive is false.
        switchIcon.setOnClickListener(lockListener);
    }

    public void unlockControls() {
        clearSelection();
        switchIcon.setBackgroundResource(R.drawable.device_control_icon_bg);
        switchIcon.setOnClickListener(clickListener);
        // Cleared last; clearSelection and the listener swap above do not depend on it.
        locked = false;
    }

    public boolean isActive() {
        return connected && !locked;
    }

    /**
     * Unsubscribes the last command's result, so no failure toast follows.
     */
    public void cancelPendingCommand() {
        clickListener.cancelPending();
    }

    public void setDeviceState(MqttDevicesStatus deviceStatus) {
        // A locked status only locks; power and mode in the same status are not applied.
        if (deviceStatus.isLocked) {
            lockControls();
        } else {
            // Unlocking must come first: setPowerState and the select methods do nothing while
            // locked.
            if (locked) unlockControls();
            setPowerState(deviceStatus.isOpen);
            // Mode 1 shows auto, 2 sleep and 3 strong; any other mode leaves no mode selected.
            // With power off the select calls do nothing, since the switch is unselected.
            if (deviceStatus.mode == 1) {
                selectAuto();
            } else if (deviceStatus.mode == 2) {
                selectSleep();
            } else if (deviceStatus.mode == 3) {
                selectStrong();
            }
        }
    }

    /**
     * Also clears the mode selection. The UV part repeats initView's choice for the new type.
     */
    public void setDeviceType(@DeviceType int deviceType) {
        this.deviceType = deviceType;

        clearSelection();

        if (this.deviceType == 1) {
            uvIcon.setSupportBackgroundTintList(disabledTint);
            uvText.setEnabled(false);
        } else {
            uvIcon.setSupportBackgroundTintList(null);
            uvText.setEnabled(true);
            uvText.setSelected(false);
        }
    }

    /**
     * Maps taps to command bytes and publishes them. A new command cancels the result handling of
     * the one before it, so only the newest command can raise a failure toast.
     */
    static class ControlClickListener extends SafeClickListener {
        WeakReference<DeviceControlBar> barRef;
        /**
         * Taken from barRef once, at construction; all later use goes through this field.
         */
        DeviceControlBar bar;
        private Subscription subscription;

        ControlClickListener(DeviceControlBar bar) {
            barRef = new WeakReference<>(bar);
            this.bar = barRef.get();
        }

        public void cancelPending() {
            ApiClient.unsubscribe(subscription);
        }

        /**
         * Publishes one command byte for the bar's device. Without a network connection it shows a
         * toast and sends nothing.
         */
        void sendCommand(byte cmd) {
            if (!NetworkUtils.isConnected(MyApplication.appContext)) {
                ToastUtils.show(MyApplication.appContext, R.string.net_unconnected);
            } else {
                // Cancels the previous command's subscription before starting a new one, so a slow
                // earlier result cannot show a toast after a newer tap.
                ApiClient.unsubscribe(subscription);
                subscription = Observable.just(cmd)
                        .map(new Func1<Byte, Boolean>() {
                            @Override
                            public Boolean call(Byte cmd) {
                                MqttManager manager = MqttManager.getInstance();
                                // deviceId is read when the command runs. If setDeviceId was never
                                // called, Java string concatenation makes the topic end in "null".
                                String topic = "dev/down/control/" + bar.deviceId;
                                byte[] msg = MqttCmdUtil.encodeControlCmd(cmd);
                                // Sent with MQTT QoS 2; subscribeOn below runs this map step on
                                // the IO scheduler, and the result is delivered on the main
                                // thread.
                                boolean success = manager.publish(topic, 2, msg);

                                return success;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean msgSuccess) {
                                if (!msgSuccess) {
                                    int msg;
                                    // The failure toast names the most likely cause, checked in
                                    // order: no network, then no MQTT connection, and otherwise a
                                    // server-side error.
                                    if (!NetworkUtils.isConnected(MyApplication.appContext)) {
                                        msg = R.string.net_unconnected;
                                    } else if (!MqttManager.getInstance().isConnected()) {
                                        msg = R.string.net_retry;
                                    } else {
                                        msg = R.string.net_server_error;
                                    }
                                    ToastUtils.show(MyApplication.appContext, msg);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable t) {
                                // errors are ignored
                            }
                        });
            }
        }


        @Override
        public void onSafeClick(View v) {
            // Nothing is sent while disconnected or locked.
            if (bar.isActive()) {
                int id = v.getId();
                if (id == R.id.device_control_bar_switch_icon) {
                    // The switch sends 2 when it shows power on and 1 when it shows power off;
                    // mode and UV icons send only while power is on.
                    if (v.isSelected()) {
                        sendCommand((byte) 2);
                    } else {
                        sendCommand((byte) 1);
                    }
                } else if (bar.switchIcon.isSelected()) {
                    // a selected mode is not sent again; the UV icon toggles
                    if (id == R.id.device_control_bar_uv_icon || !v.isSelected()) {
                        // Auto sends 4, sleep 3 and strong 5.
                        switch (id) {
                            case R.id.device_control_bar_auto_icon:
                                sendCommand((byte) 4);
                                break;
                            case R.id.device_control_bar_sleep_icon:
                                sendCommand((byte) 3);
                                break;
                            case R.id.device_control_bar_strong_icon:
                                sendCommand((byte) 5);
                                break;
                            case R.id.device_control_bar_uv_icon:
                                // UV sends 10 when it is shown selected and 9 when it is not, so
                                // each tap asks for the opposite state.
                                if (bar.uvText.isSelected()) {
                                    sendCommand((byte) 10);
                                } else {
                                    sendCommand((byte) 9);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A marker annotation with no members, retention or target declared; it only labels deviceType
     * values.
     */
    @interface DeviceType {}
}
