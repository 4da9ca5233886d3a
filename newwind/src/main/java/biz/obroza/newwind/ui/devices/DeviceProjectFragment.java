/*
 * Sends a device, given by serial, to the page named by scanned text. initData takes the serial
 * from arguments on a fresh start and from saved state after recreation. checkSn stores the
 * scanned text as the page id. createObservable passes both values to dropDeviceToWeb. On success
 * the code shows a message, goes back and posts a Drop2WebEvent. On failure it shows the error
 * text in both a dialog and a message.
 */
package biz.obroza.newwind.ui.devices;

import android.os.Bundle;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.Drop2WebEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseQrCodeScanFragment;
import biz.obroza.newwind.utils.ErrorMessages;

import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

/**
 * 扫码投影页面
 */
public class DeviceProjectFragment extends BaseQrCodeScanFragment {
    /**
     * deviceSn names the device to send. pageId is the raw scanned text set in checkSn.
     */
    private String deviceSn;
    private String pageId;

    public static DeviceProjectFragment newInstance(String deviceSn) {
        DeviceProjectFragment fragment = new DeviceProjectFragment();
        Bundle args = new Bundle();
        args.putString("INSTANCE_DEVICE_SN", deviceSn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected rx.Observable createObservable() {
        // Relies on checkSn having stored pageId before this observable is built.
        return ApiClient.dropDeviceToWeb(deviceSn, pageId);
    }

    @Override
    protected Action1 createSubscriber() {
        return new Action1<RespBase>() {
            @Override
            public void call(RespBase baseResp) {
                if (baseResp.code == 0) {
                    showMessage("投影成功");
                    _mActivity.onBackPressed();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Drop2WebEvent());
                } else {
                    // The error text is built once and used for both the dialog and the message.
                    String err = ErrorMessages.fromResponse(baseResp.msg, baseResp.code);
                    showErrorDialog(err);
                    showMessage(err);
                }
            }
        };
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh start reads the serial from arguments. A recreated fragment reads it from the
        // saved bundle instead.
        if (savedInstanceState == null) {
            deviceSn = getArguments().getString("INSTANCE_DEVICE_SN");
        } else {
            deviceSn = savedInstanceState.getString("INSTANCE_DEVICE_SN");
        }
        showHint(R.string.scan_code_base_hint_text);
        setToolbarTitle("设备投影");
    }

    @Override
    protected boolean checkSn(String deviceSn) {
        // The parameter holds the whole scanned text. It is not checked, so every scan is accepted
        // as a page id.
        pageId = deviceSn;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INSTANCE_DEVICE_SN", deviceSn);
        // Writes both the serial and the scanned page id under their instance keys.
        outState.putString("INSTANCE_PAGE_ID", pageId);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设备投影扫码");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备投影扫码");
        MobclickAgent.onPause(getContext());
    }
}
