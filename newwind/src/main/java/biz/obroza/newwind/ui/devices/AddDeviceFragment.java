/*
 * Turns scanned text into a device serial, looks that device up, and lets the user rename it.
 * checkSn takes the scanned text and keeps the part after "?sn=". createObservable then reads that
 * stored serial, so checkSn has to succeed before the lookup is built. The action from
 * createSubscriber stores the returned device and opens the rename dialog. Confirming the dialog
 * sends a rename request. On success the code posts a DeviceChangeEvent and leaves the page. The
 * serial is saved and restored under "INSTANCE_CODE" when the fragment is recreated.
 */
package biz.obroza.newwind.ui.devices;

import android.os.Bundle;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.DeviceChangeEvent;
import biz.obroza.newwind.model.req.device.ReqDeviceName;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.device.DeviceOldInfo;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseQrCodeScanFragment;
import biz.obroza.newwind.ui.devices.dialogs.ModifyNameDialog;
import biz.obroza.newwind.utils.ErrorMessages;

import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.functions.Action1;
import rx.Subscriber;

/**
 * 扫一扫录入设备
 */
public class AddDeviceFragment extends BaseQrCodeScanFragment {
    /**
     * Holds the running rename request, so that a new confirm or onDestroy can hand it to
     * ApiClient.cancelSubscription.
     */
    private Subscription subscription2;
    /**
     * Set only by a successful lookup. showNameDialog reads its nickName and deviceID, so the
     * dialog must not open before a lookup has succeeded.
     */
    private DeviceOldInfo deviceInfo;

    private String deviceSn;
    private ModifyNameDialog nameDialog;

    /**
     * Takes no arguments, because the serial comes from the scan or from saved state, not from
     * fragment arguments.
     */
    public static AddDeviceFragment startSpotDelay() {
        return new AddDeviceFragment();
    }

    @Override
    protected rx.Observable createObservable() {
        // Reads the deviceSn field that checkSn or initData filled. Before either has run, the
        // field is null.
        return ApiClient.getDeviceOld(deviceSn);
    }

    @Override
    protected Action1 createSubscriber() {
        return new Action1<RespBase<DeviceOldInfo>>() {
            @Override
            public void call(RespBase<DeviceOldInfo> deviceInfoResp) {
                // A code of 0 counts as success. Any other code opens the error dialog with a null
                // argument and shows text built from the response's msg and code.
                if (deviceInfoResp.code == 0) {
                    deviceInfo = deviceInfoResp.data;
                    showNameDialog();
                } else {
                    showErrorDialog(null);
                    showMessage(ErrorMessages.fromResponse(deviceInfoResp.msg, deviceInfoResp.code));
                }
            }
        };
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showHint(R.string.scan_code_device_hint_text);
        setToolbarTitle("添加设备");

        // Without saved state, deviceSn stays null until a scan. A saved bundle that lacks the key
        // gives an empty string.
        if (savedInstanceState != null) {
            deviceSn = savedInstanceState.getString("INSTANCE_CODE", "");
        }
    }

    @Override
    protected boolean checkSn(String deviceSn) {
        try {
            // For example, scanned text "x?sn=AB12" finds the marker at index 1, and substring(5)
            // stores "AB12". Text without the marker returns false and leaves the field unchanged.
            // Any exception, such as one from null input, also ends in false. The parameter
            // shadows the field, so "this." is needed for the write.
            int sPos = deviceSn.indexOf("?sn=");
            if (sPos >= 0) {
                this.deviceSn = deviceSn.substring(sPos + 4, deviceSn.length());
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    void showNameDialog() {
        // The dialog and its listener are built once and then reused. Later calls only refill the
        // name and show the dialog again.
        if (nameDialog == null) {
            nameDialog = new ModifyNameDialog(_mActivity)
                    .setListener(new ModifyNameDialog.OnNameConfirmListener() {
                        @Override
                        public void onConfirm(final View view, String inputName) {
                            // Disabling the confirm view blocks repeat submits while the request
                            // runs. Both onError and onNext enable it again.
                            view.setEnabled(false);
                            ApiClient.cancelSubscription(subscription2);
                            subscription2 = ApiClient.renameDevice(new ReqDeviceName(inputName, deviceInfo.deviceID),
                                    new Subscriber<RespBase>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            view.setEnabled(true);
                                            showToast("修改失败");
                                        }

                                        @Override
                                        public void onNext(RespBase nameResp) {
                                            view.setEnabled(true);
                                            if (nameResp.code == 0) {
                                                showMessage("修改成功");
                                                // Tells other subscribers on the default EventBus
                                                // that the device list changed, then closes this
                                                // page with a back press.
                                                DeviceChangeEvent event = new DeviceChangeEvent(null, 1);
                                                org.greenrobot.eventbus.EventBus.getDefault().post(event);
                                                _mActivity.onBackPressed();
                                            } else {
                                                showToast(ErrorMessages.fromResponse(nameResp.msg, nameResp.code));
                                            }
                                        }
                                    });
                        }
                    });
        }
        // Each show resets the input to the device's current nickname.
        nameDialog.setName(deviceInfo.nickName)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INSTANCE_CODE", deviceSn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending rename and tears the dialog down. Nulling the field makes any later
        // showNameDialog build a fresh dialog.
        ApiClient.cancelSubscription(subscription2);
        if (nameDialog != null) {
            nameDialog.dismiss();
            nameDialog.cancel();
            nameDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the onPageEnd/onPause calls in onPause.
        MobclickAgent.onPageStart("添加设备");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加设备");
        MobclickAgent.onPause(getContext());
    }
}
