/*
 * Runs the authorization step for one device. The device serial number comes in the launching
 * intent. The scanning base class calls onScanStarted to read it, then onScanResult with each
 * scanned code, and that code plus the serial go to the server as an authorization request.
 * deviceSn and the one pending request subscription are shared across these calls, and onDestroy
 * cancels that subscription.
 */
package biz.obroza.globaluser.ui.device.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqDeviceAuth;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.device.DeviceScanCodeActivity;
import biz.obroza.globaluser.utils.ErrorMessages;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceAuthActivity extends DeviceScanCodeActivity {

    private String deviceSn;
    private Subscription subscription;

    /**
     * Callers pass this bundle as the intent extras, so the key must match the one onScanStarted
     * reads.
     */
    public static Bundle buildArguments(String deviceSn) {
        Bundle result = new Bundle();
        result.putString("PARAM_DEVICE_SN", deviceSn);
        return result;
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return "设备授权";
    }

    @Override
    protected void onScanStarted() {
        Intent intent = getIntent();
        try {
            Bundle arguments = intent.getExtras();
            deviceSn = arguments.getString("PARAM_DEVICE_SN");
            showHint(R.string.scan_code_auth_hint_text);
            // Null extras throw a NullPointerException one line up and a missing serial throws
            // here; both land in the catch, which closes the screen.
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
        showLoading2();
        ReqDeviceAuth deviceAuth = new ReqDeviceAuth(deviceSn, result);
        // Cancelling the previous request first means only the latest scan's response can close
        // the screen.
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.deviceAuth(deviceAuth, new Action1<RespBase>() {
            @Override
            public void call(RespBase respBase) {
                if (respBase.code == 0) {
                    showToast("授权成功");
                    finish();
                } else {
                    showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                }
                hideLoading();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A server error code leaves the screen open for another scan, but a transport
                // failure closes it.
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
