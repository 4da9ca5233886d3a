/*
 * A settings screen for one device, whose DeviceInfo arrives through fragment arguments. Its click
 * handlers, wired by the generated binding class, do one of three things: push sub-screens through
 * the parent, show a delete dialog, or show a filter-screen dialog chosen by device category.
 * onLazyInitView loads deviceInfo from saved state or arguments, toggles the manager section and
 * registers with EventBus. The two subscribers then update that same object when the device is
 * renamed or its screen is changed. The handlers read deviceInfo.sn without a null check, so they
 * rely on onLazyInitView having run first.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.DeviceChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceNameChangedEvent;
import biz.obroza.newwind.model.event.device.ScreenChangeResultEvent;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;
import biz.obroza.newwind.ui.devices.DeviceAuthMgrFragment;
import biz.obroza.newwind.ui.devices.dialogs.CycloneScreenDialog;
import biz.obroza.newwind.ui.devices.dialogs.DeviceSnDialog;
import biz.obroza.newwind.ui.devices.dialogs.NewWindScreenDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePersonalSettingFragment extends BaseFragment {
    /**
     * The device this screen acts on. It is saved again in onSaveInstanceState, and the event
     * subscribers change it in place, so every later click sees their updates.
     */
    private DeviceInfo deviceInfo;

    /**
     * deleteDialog and strainerDialog are built on first use and reused; screenDialog is rebuilt
     * on every click.
     */
    private DeviceSnDialog deleteDialog;
    private CycloneScreenDialog strainerDialog;
    private NewWindScreenDialog screenDialog;

    /**
     * The device is stored under "INSTANCE_DEVICE_INFO", the same key that onLazyInitView and
     * onSaveInstanceState read and write.
     */
    public static DevicePersonalSettingFragment newInstance(DeviceInfo param1) {
        DevicePersonalSettingFragment fragment = new DevicePersonalSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("INSTANCE_DEVICE_INFO", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.deviceAuthMgrIv)
    void clickAuthMgr() {
        // Sub-screens get only the device serial; they are pushed through the parent's fragment
        // stack, not this fragment's.
        getParentSupport().start(DeviceAuthMgrFragment.newInstance(deviceInfo.sn));
    }

    @OnClick(R.id.backImg)
    void clickBack() {
        pop();
    }

    @OnClick(R.id.deviceDeleteIv)
    void clickDelDevice() {
        if (deleteDialog == null) {
            // The callback reads the deviceInfo field when the result arrives, not when the dialog
            // was created.
            deleteDialog = new DeviceSnDialog(_mActivity, deviceInfo.sn, new DeviceSnDialog.ResultCallback() {
                @Override
                public void onResult(MaterialDialog dialog, boolean isOk, String message) {
                    // On success a DeviceChangeEvent with code 2 tells other subscribers about the
                    // device. Either branch shows a toast, and the dialog is dismissed in both.
                    if (isOk) {
                        EventBus.getDefault().post(new DeviceChangeEvent(deviceInfo, 2));   // 删除设备列表
                        showToast("删除成功");
                    } else {
                        showToast(message);
                    }
                    dialog.dismiss();
                }
            });
        }
        // The serial is set again on each click because the same dialog instance serves every
        // click.
        deleteDialog.setSn(deviceInfo.sn);
        deleteDialog.show();
    }

    @OnClick(R.id.deviceDropWebIv)
    void clickDropWeb() {
        getParentSupport().start(DeviceDrop2WebFragment.newInstance(deviceInfo.sn));
    }

    @OnClick(R.id.deviceModifyNameIv)
    void clickModifyName() {
        // The new name comes back as a DeviceNameChangedEvent, which onModifyName matches on this
        // deviceId.
        getParentSupport().start(DeviceModifyNameFragment.newInstance(deviceInfo.nickName, deviceInfo.deviceId));
    }

    @OnClick(R.id.deviceShowScreenIv)
    void clickShowScreen() {

        // Clicks before the device is loaded do nothing.
        if (deviceInfo != null) {
            // Category-three devices get a dialog listing their own strainers, rebuilt each time
            // so it reflects resetStrainer updates. Every other device gets the cyclone dialog.
            if (deviceInfo.isCategoryThree()) {
                screenDialog = NewWindScreenDialog.newInstance(deviceInfo.sn, deviceInfo.strainers);
                screenDialog.setListener(new NewWindScreenDialog.ScreenSelectListener() {
                    @Override
                    public void onScreenSelected(String sn) {
                        // The QR scan opens with type 2: deviceId carries the device serial and
                        // deviceSn carries the serial of the chosen screen.
                        BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
                        info.deviceId = deviceInfo.sn;
                        info.deviceSn = sn;
                        openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
                    }
                });
                screenDialog.show(getChildFragmentManager(), "ShowNewWindScreenDialog");

            } else {
                if (strainerDialog == null) {
                    strainerDialog = new CycloneScreenDialog(_mActivity).setListener(new CycloneScreenDialog.ChangeListener() {
                        @Override
                        public void onChange() {
                            BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
                            info.deviceId = deviceInfo.sn;
                            // The cyclone path has no per-screen choice, so the code comes from
                            // the static StrainersBean.getStrainerModelCode2().
                            info.deviceSn = DeviceInfo.StrainersBean.getStrainerModelCode2();
                            openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
                        }
                    });
                }
                // Cleaned air, nickname and remaining filter life are pushed on every show, so a
                // rename from onModifyName appears the next time the dialog opens.
                strainerDialog.setCleanAir(deviceInfo.getCleanedAir())
                        .setTitle(deviceInfo.nickName)
                        .setPercent(deviceInfo.getFilterRemainderLife())
                        .show();
            }
        }
    }

    /**
     * Filled in by the binding class; shown only to users whose device has the manager role.
     */
    @BindView(R.id.deviceMgrLayout)
    View deviceMgrLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.device_detail_personal_settings_fragment;
    }

    @Override
    public void onDestroy() {
        // Unregistered before teardown so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The delete dialog is released and the cyclone dialog dismissed after super.onDestroy.
        // Each is checked for null because either may never have been opened.
        if (deleteDialog != null) {
            deleteDialog.release();
        }
        if (strainerDialog != null) {
            strainerDialog.dismiss();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Saved state wins over the arguments, so a device changed by rename or strainer events
        // survives recreation.
        if (savedInstanceState != null) {
            deviceInfo = savedInstanceState.getParcelable("INSTANCE_DEVICE_INFO");
        } else {
            deviceInfo = getArguments().getParcelable("INSTANCE_DEVICE_INFO");
        }
        // With no device, the manager section keeps the visibility set in the layout.
        if (deviceInfo != null) {
            if (deviceInfo.hasManagerRole()) {
                deviceMgrLayout.setVisibility(View.VISIBLE);
            } else {
                deviceMgrLayout.setVisibility(View.GONE);
            }
        }

        // Registration happens once the view is ready, and is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Runs on the main thread and mutates deviceInfo in place; the new nickname shows up the
     * next time a dialog or screen reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyName(DeviceNameChangedEvent event) {
        if (deviceInfo != null && deviceInfo.deviceId.equals(event.deviceId)) {
            deviceInfo.nickName = event.name;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INSTANCE_DEVICE_INFO", deviceInfo);
    }

    /**
     * Replaces the strainer model on the held device when the event's deviceSn equals this
     * device's serial; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void screenChangeSuccess(ScreenChangeResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.deviceSn.equals(deviceInfo.sn)) {
            deviceInfo.resetStrainer(event.model);
        }
    }
}
