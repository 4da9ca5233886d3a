/*
 * Shows one fresh-air device's details and refreshes them from the server in two steps. The device
 * arrives as a parcelable argument from newInstance and is read in handleBundle. refreshData asks
 * the server to refresh the device status; whatever that returns, it then reloads the full device
 * info, replaces deviceInfo and redraws the views. Each step keeps its own Subscription, which is
 * cancelled before a new request and again in onDestroy. The screen closes itself when a
 * DeviceChangeEvent names the same device.
 */
package biz.obroza.newwind.ui.devices;

import android.os.Bundle;

import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.device.DeviceChangeEvent;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.utils.ErrorMessages;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class DeviceDetailFragment2 extends BaseDeviceDetailFragment {
	static final String INSTANCE_DEVICE_INFO = "INSTANCE_DEVICE_INFO";

	private Subscription deviceInfoSubscription;
	private Subscription statusSubscription;

	@Override protected String getDeviceType() {
		return deviceInfo.classId;
	}

	@Override protected void handleBundle(final Bundle bundle) {
		if (getArguments() != null) {
			deviceInfo = getArguments().getParcelable(INSTANCE_DEVICE_INFO);
		}
		// Service type two devices get a flat bottom card, with no corner radius and no elevation.
		if (deviceInfo.isServiceTypeTwo()) {
			deviceDetailBottomLayout.setRadius(0);
			deviceDetailBottomLayout.setCardElevation(0);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDelDevice(final DeviceChangeEvent event) {
		// The match uses DeviceInfo's own equals, and a matching event pops this screen.
		if (deviceInfo != null && event.deviceInfo != null && deviceInfo.equals(event.deviceInfo)) {
			pop();
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		ApiClient.cancelSubscription(deviceInfoSubscription);
		ApiClient.cancelSubscription(statusSubscription);
	}

	@Override protected void onEnterAnimationEnd(final Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
		toolbar_title.setText("" + deviceInfo.nickName);
		updateOutdoorViews();
		updateDeviceViews();
	}

	/**
	 * 拉取新风设备详情, 成功后刷新界面
	 */
	void fetchDeviceInfo() {
		ApiClient.cancelSubscription(deviceInfoSubscription);
		// On success the response replaces deviceInfo before the outdoor and device views are
		// redrawn and the device topic is subscribed. On an error code or a thrown error, the
		// refresh is finished, the message is shown and a retry option appears.
		deviceInfoSubscription = ApiClient.getDevice(deviceInfo.deviceId).subscribeOn(rx.schedulers.Schedulers.io())
			.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RespBase<DeviceInfo>>() {
				@Override public void call(final RespBase<DeviceInfo> resp) {
					if (resp.code == 0) {
						deviceInfo = resp.data;
						updateOutdoorViews();
						onUpdateFinished();
						subscribeDeviceTopic();
						updateDeviceViews();
					} else {
						showMessage(ErrorMessages.fromResponse(resp.msg, resp.code));
						onUpdateFinished();
						showRetry();
					}
				}
			}, new rx.functions.Action1<Throwable>() {
				@Override public void call(final Throwable throwable) {
					showMessage(ErrorMessages.fromThrowable(throwable));
					onUpdateFinished();
					showRetry();
				}
			});
	}

	// 先刷新设备状态, 无论结果如何都再拉取详情
	void fetchDeviceStatus() {
		// The status refresh result is observed on the main thread, so both callbacks start
		// fetchDeviceInfo there.
		ApiClient.cancelSubscription(statusSubscription);
		statusSubscription = ApiClient.refreshDeviceStatus(deviceInfo.sn).subscribeOn(rx.schedulers.Schedulers.io())
			.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(new rx.functions.Action1<RespBase>() {
				@Override public void call(final RespBase base) {
					fetchDeviceInfo();
				}
			}, new rx.functions.Action1<Throwable>() {
				@Override public void call(final Throwable throwable) {
					fetchDeviceInfo();
				}
			});
	}

	@Override protected void refreshData() {
		fetchDeviceStatus();
	}

	public static DeviceDetailFragment2 newInstance(final DeviceInfo deviceInfo) {
		final DeviceDetailFragment2 fragment = new DeviceDetailFragment2();
		final Bundle arguments = new Bundle();
		arguments.putParcelable(INSTANCE_DEVICE_INFO, deviceInfo);
		fragment.setArguments(arguments);
		return fragment;
	}
}
