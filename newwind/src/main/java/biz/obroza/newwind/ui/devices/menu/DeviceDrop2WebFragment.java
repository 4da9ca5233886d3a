/*
 * Shows a device projection help screen and lets the user start a QR scan for the device serial
 * passed to newInstance. The serial comes from arguments or saved state, scanCode hands it to
 * BaseQrScanActivity, and a Drop2WebEvent handled on the main thread closes the screen. Page views
 * are reported to MobclickAgent in onResume and onPause.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.Drop2WebEvent;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;

import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备投影说明
 */

public class DeviceDrop2WebFragment extends BaseFragment {

    /**
     * Device serial, stored in the arguments and in saved state under the same key.
     */
    private String deviceSn;

    public static DeviceDrop2WebFragment newInstance(String deviceSn) {
        DeviceDrop2WebFragment fragment = new DeviceDrop2WebFragment();
        Bundle args = new Bundle();
        args.putString("INSTANCE_DEVICE_SN", deviceSn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_drop_web_fargment;
    }

    @OnClick(R.id.backTv)
    void onBack() {
        pop();
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any Drop2WebEvent closes the screen; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDropWebSuccess(Drop2WebEvent ev) {
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                pop();
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Any exception is swallowed: missing arguments leave deviceSn null and skip the rest of
        // the block, including the register call.
        try {
            if (savedInstanceState == null) {
                deviceSn = getArguments().getString("INSTANCE_DEVICE_SN");
            } else {
                deviceSn = savedInstanceState.getString("INSTANCE_DEVICE_SN");
            }
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * Ends the page under the same name that onResume started, so the two reports pair up.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备投影说明");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设备投影说明");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INSTANCE_DEVICE_SN", deviceSn);
    }

    @OnClick(R.id.confirmBtn)
    void scanCode() {
        // Builds the QrBeanInfo with constructor argument 3 and this device's serial, which is
        // null if initialisation failed.
        BaseQrScanActivity.QrBeanInfo qrBeanInfo = new BaseQrScanActivity.QrBeanInfo(3);
        qrBeanInfo.deviceId = deviceSn;
        openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(qrBeanInfo));
    }
}
