/*
 * Records a filter change for one device. The device serial comes from the launching intent, and
 * the filter serial is parsed out of a scanned code. Both are sent as an unlock request.
 * onScanStarted must run first to set deviceSn, onScanResult parses and submits, and onDestroy
 * cancels the one pending subscription.
 */
package biz.obroza.globaluser.ui.device.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqDeviceUnLock;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.device.DeviceScanCodeActivity;
import biz.obroza.globaluser.utils.ErrorMessages;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceChangeLwActivity extends DeviceScanCodeActivity {

    private Subscription subscription;
    private String deviceSn;

    /**
     * Same extras key that onScanStarted reads.
     */
    public static Bundle buildArguments(String deviceSn) {
        Bundle result = new Bundle();
        result.putString("PARAM_DEVICE_SN", deviceSn);
        return result;
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return "更换滤网";
    }

    @Override
    protected void onScanStarted() {
        Intent intent = getIntent();
        try {
            Bundle arguments = intent.getExtras();
            deviceSn = arguments.getString("PARAM_DEVICE_SN");
            showHint(R.string.scan_code_lv_hint_text);
            if (deviceSn == null) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected void onScanResult(String result) {
        // Example: a scan of "code?sn=F123" gives index 4, the substring starts at 8, and lwSn
        // becomes "F123". An empty tail after the marker yields an empty serial, which is still
        // sent.
        String lwSn = "";
        try {
            // the filter's serial number follows "?sn=" in the scanned code
            int index = result.indexOf("?sn=");
            // A code without the marker is treated as the wrong kind of code, and the screen
            // closes.
            if (index < 0) {
                showMessage("请扫描澄川滤网的二维码");
                finish();
                return;
            }
            lwSn = result.substring(index + 4, result.length());
        } catch (Exception e) {
            showMessage("数据有误");
            return;
        }
        showLoading2();
        ReqDeviceUnLock deviceUnLock = new ReqDeviceUnLock(deviceSn, lwSn);
        // Replacing the subscription cancels any earlier request, so only one response is handled.
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.deviceUnlock(deviceUnLock, new Action1<RespBase>() {
            @Override
            public void call(RespBase respBase) {
                if (respBase.code == 0) {
                    showToast("更换成功");
                    finish();
                } else {
                    showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                }
                hideLoading();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A transport failure closes the screen, while a nonzero server code only shows
                // the message.
                showToast(ErrorMessages.getMessage(throwable));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.unsubscribe(subscription);
    }
}
