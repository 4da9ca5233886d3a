/*
 * Lets the user scan a QR code to confirm a filter change on a device, then asks the server to
 * unlock it. newInstance packs the device serial and mode code into arguments, and initData reads
 * them back. checkSn pulls a serial out of each scanned text. The scan base class then builds the
 * request from createObservable and handles the reply through createSubscriber; on success a
 * ScreenChangeResultEvent is posted and the screen closes.
 */
package biz.obroza.newwind.ui.devices;

import android.os.Bundle;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.device.ScreenChangeResultEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.base.BaseQrCodeScanFragment;
import biz.obroza.newwind.utils.ErrorMessages;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class ChangeFilterFragment extends BaseQrCodeScanFragment {
	private String deviceSn;// 设备的sn
	private String modeCode;// 更换滤网code
	private String scannedSn;// 扫描二维码中获取的sn

	/**
	 * Sends the device serial, the serial taken from the scan and the mode code; scannedSn is
	 * whatever checkSn last stored.
	 */
	@Override protected rx.Observable createObservable() {
		return ApiClient.unlockDevice(deviceSn, scannedSn, modeCode);
	}

	@Override protected rx.functions.Action1 createSubscriber() {
		return new rx.functions.Action1<RespBase>() {
			@Override public void call(final RespBase respBase) {
				// Code 0 is success. The posted event lets an open NewWindScreenDialog for the
				// same serial redraw this filter at 100% before the screen goes back.
				if (respBase.code == 0) {
					showToast("更换成功");
					EventBus.getDefault().post(new ScreenChangeResultEvent(deviceSn, modeCode));
					hideProgress();
					_mActivity.onBackPressed();
				} else {
					showMessage(ErrorMessages.fromResponse(respBase.msg, respBase.code));
					hideProgress();
					showErrorDialog("更换滤网失败");
				}
			}
		};
	}

	@Override protected void initData(final Bundle arguments) {
		try {
			// A missing argument bundle or a null serial both end in the catch, which shows an
			// error toast and leaves the screen.
			Bundle bundle = getArguments();
			deviceSn = bundle.getString(PARAM_DEVICE_SN);
			modeCode = bundle.getString(PARAM_DEVICE_MODE_CODE);
			setToolbarTitle("更换滤网");
			showHint(R.string.scan_code_lv_hint_text);
			if (deviceSn == null) {
				throw new IllegalArgumentException();
			}
		} catch (Exception e) {
			showToast("数据有误");
			_mActivity.onBackPressed();
		}
	}

	static final String PARAM_DEVICE_SN = "PARAM_DEVICE_SN";
	static final String PARAM_DEVICE_MODE_CODE = "PARAM_DEVICE_MODE_CODE";

	public static ChangeFilterFragment newInstance(final String deviceSn, final String modeCode) {
		final ChangeFilterFragment fragment = new ChangeFilterFragment();
		final Bundle arguments = new Bundle();
		arguments.putString(PARAM_DEVICE_SN, deviceSn);
		arguments.putString(PARAM_DEVICE_MODE_CODE, modeCode);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override protected boolean checkSn(final String sn) {
		boolean found = false;
		// Keeps everything after the first "?sn=", e.g. "x?sn=A1" gives "A1". Text without the key
		// returns false and leaves scannedSn unchanged.
		try {
			String key = "?sn=";
			int index = sn.indexOf(key);
			if (index >= 0) {
				scannedSn = sn.substring(index + key.length(), sn.length());
				found = true;
			}
		} catch (Exception ignored) {
		}
		return found;
	}


	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更换滤网扫码");
		MobclickAgent.onPause(getContext());
	}

	@Override public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("更换滤网扫码");
		MobclickAgent.onResume(getContext());
	}
}
