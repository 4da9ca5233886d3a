/*
 * Shows one device's live state: connection, lock, power mode, air quality and filter or service
 * time. The DeviceInfo from the arguments is the fragment's state. EventBus connection and status
 * events for the same clientID update it in place and trigger a redraw. The redraw uses
 * refreshSchoolUi or refreshAirUi according to isSchoolDevice. onCreate reads the arguments and
 * registers on EventBus, onActivityCreated loads the colors, wires listeners and draws the first
 * state, and onDestroy unregisters.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.ui.device.menu.DeviceChangeLwActivity;
import biz.obroza.globaluser.ui.device.pay.SchoolServerOrderActivity;
import biz.obroza.globaluser.ui.device.views.atoms.AtomView;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlView2;
import biz.obroza.globaluser.views.MenuPopup;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.fenrovio.common.statusbar.StatusBarUtils;
import com.fenrovio.common.text.SpanBuilder;
import com.fenrovio.common.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailFirstFragment extends BaseFragment {
    private final static String ARG_PARAM_DEVICE_INFO = "ARG_PARAM_DEVICE_INFO";
    int normalColor;//正常状态下的颜色，不是selected状态的那个渐变色
    int warnColor;//selected状态下的渐变色
    /**
     * Null when the fragment has no arguments; every refresh and event handler dereferences it, so
     * the fragment is expected to come from newInstance.
     */
    DeviceInfo deviceInfo;
    @Bind(R.id.device_detail_curmode_text)
    TextView deviceDetailCurmodeText;//当前模式/状态提示
    @Bind(R.id.device_detail_control_view)
    DeviceControlView2 deviceDetailControlView;//滤网剩余寿命图
    @Bind(R.id.device_detail_leftHintLabel)
    TextView deviceDetailLeftHintLabel;//右侧挂靠的提示
    @Bind(R.id.device_detail_control_bar)
    DeviceControlBar deviceDetailControlBar;//底下的控制图
    @Bind(R.id.device_detail_fragment1_root)
    View rootLayout;
    @Bind(R.id.device_detail_atom_view)
    AtomView atomView;

    public static DeviceDetailFirstFragment newInstance(DeviceInfo deviceInfo) {

        DeviceDetailFirstFragment fragment = new DeviceDetailFirstFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_DEVICE_INFO, deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_detail_first_fragment;
    }

    void refreshAirUi() {
        // Air devices have three states: offline, locked (filter used up) and normal. Each branch
        // sets the root selection, the texts, the control bar and the atom animation for that
        // state.
        if (!deviceInfo.isConnected) {
            rootLayout.setSelected(false);
            deviceDetailCurmodeText.setVisibility(View.INVISIBLE);
            deviceDetailLeftHintLabel.setVisibility(View.GONE);
            deviceDetailControlView.showOtherState();//展示离线badge
            deviceDetailControlBar.onDisconnected();
            atomView.setIsWorking(false);
            // Offline shows a single slow atom.
            atomView.setSpeed(1);//离线的时候只有一个原子在转动
        } else if (deviceInfo.isLock) {
            deviceDetailControlBar.onConnected();
            // The root is selected (warning look) only when the PM2.5 value counts as polluted.
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
            deviceDetailCurmodeText.setVisibility(View.INVISIBLE);
            deviceDetailLeftHintLabel.setVisibility(View.VISIBLE);

            // A new HintClickSpan, and with it a new popup, is created on each refresh that
            // reaches this line.
            SpanBuilder hint = new SpanBuilder("滤网寿命已耗尽, ").appendWithSpans("点我获取购买渠道", new HintClickSpan());
            deviceDetailLeftHintLabel.setText(hint);
            deviceDetailControlView.showAqiByFlag(deviceInfo.curAirInfo.pm25, false);
            deviceDetailControlBar.lockControls();//锁定但是未结束所有按钮为灰色
            atomView.setIsWorking(false);
            atomView.setSpeed(1);
        } else {
            deviceDetailControlBar.onConnected();
            deviceDetailControlBar.unlockControls();
            float filterRemainderLifeLevel = AirQualityChecker.getFilterPercent(deviceInfo.filterRemainderLife);
            // Below 3.61 the expiring-filter link is shown. At or above it the label is hidden,
            // and the call is skipped if it is already GONE.
            if (filterRemainderLifeLevel < 3.61) {
                SpanBuilder hint = new SpanBuilder("滤网即将到期, ").appendWithSpans("点我获取购买渠道", new HintClickSpan());
                deviceDetailLeftHintLabel.setText(hint);
                deviceDetailLeftHintLabel.setVisibility(View.VISIBLE);
            } else if (filterRemainderLifeLevel >= 3.61 && deviceDetailLeftHintLabel.getVisibility() != View.GONE) {
                deviceDetailLeftHintLabel.setVisibility(View.GONE);
            }
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
            atomView.setDotCount(deviceInfo.curAirInfo.pm25);
            if (deviceInfo.isWorking) {
                deviceDetailControlBar.setPowerState(true);
                // Model 0, 1 and 2 map to sleep, auto and strong. Any other value leaves the
                // previous text and selection in place.
                if (deviceInfo.model == 0) {
                    deviceDetailCurmodeText.setText("睡眠模式");
                    deviceDetailControlBar.selectSleep();
                } else if (deviceInfo.model == 1) {
                    deviceDetailCurmodeText.setText("自动模式");
                    deviceDetailControlBar.selectAuto();
                } else if (deviceInfo.model == 2) {
                    deviceDetailCurmodeText.setText("强劲模式");
                    deviceDetailControlBar.selectStrong();
                }
                atomView.setSpeed(deviceInfo.windSpeed);
                if (deviceInfo.uvIsWorking) {
                    deviceDetailControlBar.selectUv();
                } else {
                    deviceDetailControlBar.deselectUv();
                }
                deviceDetailCurmodeText.setVisibility(View.VISIBLE);
                atomView.setIsWorking(true);
            } else {
                atomView.setSpeed(1);
                deviceDetailControlBar.setPowerState(false);
                deviceDetailCurmodeText.setText("关机状态");
                deviceDetailCurmodeText.setVisibility(View.VISIBLE);
                atomView.setIsWorking(false);
            }

            // Drawn in every connected, unlocked case, using the filter level computed above.
            deviceDetailControlView.showAqi(deviceInfo.curAirInfo.pm25, filterRemainderLifeLevel);
        }
    }

    void refreshSchoolUi() {
        // School devices show the service state instead of filter life. Their control bar is GONE
        // from onActivityCreated, but power state is still pushed to it.
        if (!deviceInfo.isConnected) {
            rootLayout.setSelected(false);
            deviceDetailLeftHintLabel.setVisibility(View.GONE);
            deviceDetailControlView.showOtherState();//展示离线badge
            deviceDetailCurmodeText.setText("离线状态");
            atomView.setIsWorking(false);
            atomView.setSpeed(1);
        } else {
            if (deviceInfo.isLock) {
                deviceDetailCurmodeText.setText("锁定状态");
                deviceDetailControlView.showAqiByFlag(deviceInfo.curAirInfo.pm25, true);
                // Plain text, not a span, so no purchase popup is offered here.
                deviceDetailLeftHintLabel.setText("服务已到期，请购买服务，解锁设备");
                deviceDetailLeftHintLabel.setVisibility(View.VISIBLE);
                atomView.setIsWorking(false);
                atomView.setSpeed(1);
            } else {
                if (deviceInfo.isWorking) {
                    deviceDetailControlBar.setPowerState(true);
                    deviceDetailCurmodeText.setText(deviceInfo.getModName());
                    atomView.setSpeed(deviceInfo.windSpeed);
                    atomView.setIsWorking(true);
                } else {
                    deviceDetailControlBar.setPowerState(false);
                    deviceDetailCurmodeText.setText("关机状态");
                    atomView.setIsWorking(false);
                    atomView.setSpeed(1);
                }
                // Service start and end times drive the usage display; updateServiceTime changes
                // them and redraws.
                deviceDetailControlView.showAqiWithUsage(deviceInfo.curAirInfo.pm25, deviceInfo.serviceStartDT, deviceInfo.serviceEndDT);
            }
            // Set for both locked and unlocked connected devices, after the branch.
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
            atomView.setDotCount(deviceInfo.curAirInfo.pm25);
        }
    }

    /**
     * 根据空气质量和连接状态更新状态栏颜色
     */
    public void updateStatusColor() {
        // The warning color is used only when the air is polluted and the device is connected;
        // offline always gets the normal color.
        if (AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25) && deviceInfo.isConnected)
            StatusBarUtils.setColor(getActivity(), warnColor);
        else
            StatusBarUtils.setColor(getActivity(), normalColor);
    }

    /**
     * 控制栏是否可见
     */
    public boolean isControlBarShown() {
        return deviceDetailControlBar.getVisibility() == View.VISIBLE;
    }

    public void setControlBarVisibility(int visibility) {
        deviceDetailControlBar.setVisibility(visibility);
    }

    public void updateServiceTime(long serviceStartDT, long serviceEndDT) {
        // Updates the shared DeviceInfo and always redraws with the school layout, whatever the
        // device type.
        deviceInfo.serviceStartDT = serviceStartDT;
        deviceInfo.serviceEndDT = serviceEndDT;
        refreshSchoolUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceInfo = getArguments().getParcelable(ARG_PARAM_DEVICE_INFO);
        }
        // Paired with the unregister in onDestroy; events can arrive before the views exist or
        // after they are unbound.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        // Events for other devices are ignored. MAIN thread mode lets the handler touch the views
        // directly.
        if (deviceInfo.clientID.equals(event.clientId)) {
            deviceInfo.isConnected = event.isConn;
            if (deviceInfo.isSchoolDevice())
                refreshSchoolUi();
            else
                refreshAirUi();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        normalColor = getResources().getColor(R.color.device_detail_fragment1_nor_end);
        warnColor = getResources().getColor(R.color.device_detail_fragment1_warn_end);
        if (deviceInfo.isSchoolDevice()) {
            // For school devices the control view's unlock action opens the service order page for
            // this class and nickname.
            deviceDetailControlView.setUnLockListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    navigateWithBundle(SchoolServerOrderActivity.class, SchoolServerOrderActivity.createArguments(deviceInfo.schoolClassID, deviceInfo.nickName));
                }
            });
            deviceDetailControlBar.setVisibility(View.GONE);
            deviceDetailCurmodeText.setVisibility(View.VISIBLE);
            refreshSchoolUi();
        } else {
            // Air devices start with the control bar INVISIBLE, which keeps its space while
            // hidden.
            deviceDetailControlBar.setVisibility(View.INVISIBLE);
            deviceDetailControlBar.setDeviceId(deviceInfo.clientID).setConnected(deviceInfo.isConnected)
                    .setLocked(deviceInfo.isLock).setLockListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            //进入更换滤芯的页面
                            navigateWithBundle(DeviceChangeLwActivity.class, DeviceChangeLwActivity.buildArguments(deviceInfo.sN));

                        }
                    }).setDeviceType(2);
            // LinkMovementMethod makes the HintClickSpan clickable, and the transparent highlight
            // stops a colored box from appearing on tap.
            deviceDetailLeftHintLabel.setHighlightColor(Color.TRANSPARENT);
            deviceDetailLeftHintLabel.setMovementMethod(LinkMovementMethod.getInstance());
            deviceDetailLeftHintLabel.setVisibility(View.GONE);
            refreshAirUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(DeviceStatusChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            MqttDevicesStatus devicesStatus = event.status;
            deviceInfo.isLock = devicesStatus.isLocked;
            deviceInfo.isWorking = devicesStatus.isOpen;
            // Status modes 2, 1 and 3 map to models 0 (sleep), 1 (auto) and 2 (strong); any other
            // mode keeps the previous model.
            if (devicesStatus.mode == 2) {
                deviceInfo.model = 0;//sleeping
            } else if (devicesStatus.mode == 1) {
                deviceInfo.model = 1;//auto
            } else if (devicesStatus.mode == 3) {
                deviceInfo.model = 2;//strong
            }
            deviceInfo.windSpeed = devicesStatus.speed;
            deviceInfo.filterRemainderLife = devicesStatus.leftTime;
            deviceInfo.curAirInfo.pm25 = devicesStatus.pm25Val;
            deviceInfo.uvIsWorking = devicesStatus.isUVOn;
            // A status message counts as proof the device is online.
            deviceInfo.isConnected = true;
            if (deviceInfo.isSchoolDevice())
                refreshSchoolUi();
            else
                refreshAirUi();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the control view's dialog and cancels the control bar's pending command when
        // the view hierarchy goes away; skipped for fields that are already null.
        if (deviceDetailControlView != null)
            deviceDetailControlView.dismissDialog();
        if (deviceDetailControlBar != null) {
            deviceDetailControlBar.cancelPendingCommand();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clickable link part of the filter hint; it opens a popup anchored to the tapped view.
     */
    static class HintClickSpan extends ClickableSpan {
        MenuPopup hintPopup;

        HintClickSpan() {
            // Inflated with the application context and no parent, once per span.
            View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.device_popup_lvleft_hint, null);
            hintPopup = new MenuPopup(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // White underlined text marks the clickable part of the hint.
            ds.setColor(Color.WHITE);    // 设置字体颜色
            ds.setUnderlineText(true);   // 显示下划线
        }

        @Override
        public void onClick(View v) {
            // Offset is the parent's top plus half the view's height, minus 10 dp. Example: top
            // 400, height 60 and 10 dp = 30 px give 400 + 30 - 30 = 400.
            int top = ((View) v.getParent()).getTop();
            int offset = top + v.getHeight() / 2 - DensityUtils.dp2px(MyApplication.appContext, 10.0F);
            hintPopup.showAt(v, 0, offset, R.style.AnimationUpPopup);
        }
    }
}
