/*
 * Screen that reads a scanned code, takes the device serial after "?sn=", and asks the server to
 * bind that device. On success it posts a DeviceChangeEvent. A device already tied to a school
 * class also gets a ClassesChangeEvent and the screen closes. Any other device opens a rename
 * dialog whose confirmation sends a rename request and posts a DeviceNameChangedEvent. Both
 * request subscriptions and the dialog are kept in fields so repeat calls can replace them and
 * onDestroy can release them.
 */
package biz.obroza.globaluser.ui.device;

import android.support.annotation.NonNull;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.event.ClassesChangeEvent;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.req.ReqDeviceName;
import biz.obroza.globaluser.model.req.ReqDeviceSN;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.device.views.RenameDialog;
import biz.obroza.globaluser.utils.ErrorMessages;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

public class DeviceAddActivity extends DeviceScanCodeActivity {
    private RenameDialog renameDialog;
    /**
     * Device returned by the bind call; the rename dialog reads its name and deviceID, so it must
     * be set before setupScanner runs.
     */
    private DeviceInfo deviceInfo;

    private Subscription deviceSubscription;
    private Subscription renameSubscription;

    @Override
    protected void onScanResult(String result) {
        String deviceSN;
        try {
            // Everything after the marker is the serial; for example, "code?sn=AB12" gives start 4
            // and a substring from 8, which is "AB12".
            int start = result.indexOf("?sn=");
            if (start >= 0) {
                deviceSN = result.substring(start + 4, result.length());
            } else {
                // A code without the marker is refused: the user is told and the screen closes.
                showMessage("请扫描地球村设备的二维码");
                finish();
                return;
            }
        } catch (Exception e) {
            showMessage("数据有误");
            return;
        }

        showLoading2();
        // Any earlier bind request is cancelled, so only the latest scan's response is handled.
        ApiClient.unsubscribe(deviceSubscription);
        deviceSubscription = ApiClient.bindDevice(new ReqDeviceSN(deviceSN), new Subscriber<RespBase<DeviceInfo>>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                // On a failed request the screen closes after showing the message.
                showToast(ErrorMessages.getMessage(e));
                finish();
            }

            @Override
            public void onNext(RespBase<DeviceInfo> respBase) {
                handleResponse(respBase);
            }

            void handleResponse(RespBase<DeviceInfo> respBase) {
                // Code 0 marks success; any other code shows the server message and closes the
                // screen.
                if (respBase.code == 0) {
                    deviceInfo = respBase.data;
                    //设备状态为已绑定教室,直接发布通知
                    if (deviceInfo.isSchoolDevice()) {
                        DeviceChangeEvent event = new DeviceChangeEvent(deviceInfo, 1);
                        EventBus.getDefault().post(event);
                        ClassesChangeEvent event2 = new ClassesChangeEvent(Integer.parseInt(deviceInfo.schoolClassID), true);
                        EventBus.getDefault().post(event2);

                        DeviceAddActivity.this.finish();
                    } else {
                        DeviceChangeEvent event = new DeviceChangeEvent(deviceInfo, 1);
                        EventBus.getDefault().post(event);

                        // Devices not tied to a school class stay on this screen so the user can
                        // name them.
                        setupScanner();
                    }
                } else {
                    showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests so their callbacks do not act on a destroyed activity.
        ApiClient.unsubscribe(deviceSubscription);
        ApiClient.unsubscribe(renameSubscription);

        if (renameDialog != null) {
            // The dialog is dismissed and dropped so it does not outlive the activity.
            renameDialog.dismiss();
            renameDialog.cancel();
            renameDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onScanStarted() {
        showHint(R.string.scan_code_device_hint_text);
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return "添加设备";
    }

    void setupScanner() {
        // The dialog and its listener are built once and reused; later calls only refresh the
        // default name and show the dialog again.
        if (renameDialog == null) {
            renameDialog = new RenameDialog(DeviceAddActivity.this).setOnConfirmListener(
                    new RenameDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(final View view, final String newName) {
                            // The confirm view is disabled while the request runs and re-enabled
                            // on an error or any response, which blocks duplicate submits.
                            view.setEnabled(false);
                            ApiClient.unsubscribe(renameSubscription);
                            renameSubscription = ApiClient.renameDevice(new ReqDeviceName(newName, deviceInfo.deviceID), new Subscriber<RespBase>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    view.setEnabled(true);
                                    showToast(ErrorMessages.getMessage(e));
                                }

                                @Override
                                public void onNext(RespBase respBase) {
                                    view.setEnabled(true);
                                    if (respBase.code == 0) {
                                        showMessage("修改成功");
                                        //发布设备名称修改事件
                                        EventBus.getDefault().post(new DeviceNameChangedEvent(deviceInfo.deviceID, newName));

                                        finish();
                                    } else {
                                        showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                                    }
                                }
                            });
                        }
                    }
            );
        }

        // Pre-fills the dialog with the device name from the bind response.
        renameDialog.setDefaultName(deviceInfo.name).show();
    }
}
