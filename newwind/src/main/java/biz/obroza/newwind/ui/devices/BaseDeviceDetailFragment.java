/*
 * Drives a device detail screen: outdoor weather and air readings, the device's indoor readings,
 * and a bottom control fragment, with subclasses supplying the device type, bundle handling and
 * how data is fetched again. onLazyInitView restores the saved DeviceInfo, builds the rotate
 * animation and the bottom fragment, and registers on EventBus; onDestroy unregisters and
 * dismisses dialogs. The shared deviceInfo is changed in place by connection, status and rename
 * events, matched on its MQTT client id or device id. Each status change is redrawn through
 * updateIndoorViews, which also hands the state to the bottom fragment, and onUpdateFinished ends
 * the spin that clickUpdate starts.
 */
package biz.obroza.newwind.ui.devices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceNameChangedEvent;
import biz.obroza.newwind.model.event.device.DeviceNetChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;
import biz.obroza.newwind.ui.base.ShareBottomDialogFragment;
import biz.obroza.newwind.ui.devices.dialogs.CycloneScreenDialog;
import biz.obroza.newwind.ui.devices.dialogs.NewWindScreenDialog;
import biz.obroza.newwind.ui.devices.dialogs.ServerHintDialogFragment;
import biz.obroza.newwind.ui.devices.menu.DeviceDetailBottomFragment;
import biz.obroza.newwind.ui.devices.views.Pm25ProgressView;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.ShareUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDeviceDetailFragment extends BaseFragment {
    @BindView(R.id.deviceItemHintIv)
    ImageView deviceItemHintIv;
    @BindView(R.id.deviceCityNameTv)
    TextView deviceCityNameTv;
    @BindView(R.id.weatherBgIv)
    ImageView weatherBgIv;
    @BindView(R.id.weatherIcon)
    AppCompatImageView weatherIcon;
    @BindView(R.id.outerPm25ValTv)
    TextView outerPm25ValTv;
    @BindView(R.id.outerPm25DescTv)
    TextView outerPm25DescTv;
    @BindView(R.id.outerAqiValTv)
    TextView outerAqiValTv;
    @BindView(R.id.outerTemperatureValTv)
    TextView outerTemperatureValTv;
    @BindView(R.id.outerHumidityValTv)
    TextView outerHumidityValTv;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.deviceUpdateTimeTv)
    TextView deviceUpdateTimeTv;
    @BindView(R.id.pm25ProgressView)
    Pm25ProgressView pm25ProgressView;
    @BindView(R.id.deviceItemPm25)
    TextView deviceItemPm25;
    @BindView(R.id.deviceItemPm25Desc)
    TextView deviceItemPm25Desc;
    @BindView(R.id.deviceNewwindLayout)
    View deviceNewwindLayout;
    @BindView(R.id.deviceTemperatureValTv)
    TextView deviceTemperatureValTv;
    @BindView(R.id.deviceHumidityValTv)
    TextView deviceHumidityValTv;
    @BindView(R.id.deviceCo2ValTv)
    TextView deviceCo2ValTv;
    @BindView(R.id.deviceUpdateBtn)
    ImageView deviceUpdateBtn;
    /**
     * Loaded in onLazyInitView with infinite repeat and null until then; clickUpdate restarts it
     * and onUpdateFinished cancels it.
     */
    Animation rotateAnimation;
    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.deviceDetailBottomLayout)
    protected CardView deviceDetailBottomLayout;
    /**
     * Created in onLazyInitView from getDeviceType(); every updateIndoorViews call passes it the
     * current deviceInfo.
     */
    DeviceDetailBottomFragment bottomFragment;
    /**
     * 24-hour hours and minutes of the last refresh, e.g. 14:05, written to deviceUpdateTimeTv.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * The device shown, set by subclasses or restored from the saved state; event handlers change
     * it in place, and the update methods and event handlers skip their work while it is null.
     */
    DeviceInfo deviceInfo;
    /**
     * Built once and reused across clicks, kept so onDestroy can dismiss it; serverHintDialog is
     * handled the same way, while screenDialog is rebuilt on every click.
     */
    private CycloneScreenDialog deviceDialog;
    private NewWindScreenDialog screenDialog;
    private ServerHintDialogFragment serverHintDialog;
    /**
     * Created on the first share click by initShareDialog and reused after that.
     */
    ShareBottomDialogFragment shareDialog;

    /**
     * Called from onLazyInitView with the saved-state bundle, which is null on first creation,
     * before deviceInfo is read from it, so a restored deviceInfo overwrites anything set here.
     */
    protected abstract void handleBundle(Bundle bundle);

    /**
     * Passed to DeviceDetailBottomFragment.newInstance when the bottom fragment is built.
     */
    protected abstract String getDeviceType();

    @OnClick(R.id.backImg)
    void clickBack() {
        _mActivity.onBackPressed();
    }

    /**
     * Maps a reading to one of six backgrounds by inclusive upper bounds 35, 75, 115, 150 and 250:
     * 75 gives bg2, 75.5 gives bg3, 100 gives bg3, anything above 250 gives bg6 and negatives give
     * bg1. updateOutdoorViews passes it the outdoor PM2.5, not the AQI.
     */
    @DrawableRes
    private int getAqiBackgroundRes(float v) {
        @DrawableRes int res;
        if (v <= 35) {
            res = R.drawable.device_detail_aqi_layout_bg1;
        } else if (v <= 75) {
            res = R.drawable.device_detail_aqi_layout_bg2;
        } else if (v <= 115) {
            res = R.drawable.device_detail_aqi_layout_bg3;
        } else if (v <= 150) {
            res = R.drawable.device_detail_aqi_layout_bg4;
        } else if (v <= 250) {
            res = R.drawable.device_detail_aqi_layout_bg5;
        } else {
            res = R.drawable.device_detail_aqi_layout_bg6;
        }
        return res;
    }

    /**
     * Picks one dialog per click: a service-type-two device gets the remaining-days hint, a target
     * model gets the filter dialog with a scan action, and any other device gets the per-screen
     * list.
     */
    @OnClick(R.id.deviceItemHintIv)
    void clickHintDialog() {
        if (deviceInfo.isServiceTypeTwo()) {
            if (serverHintDialog == null) {
                // The days passed here only matter on creation; setDays below refreshes the count
                // on every later click.
                serverHintDialog = ServerHintDialogFragment.newInstance(deviceInfo.getRemainDays());
            }
            serverHintDialog.setDays(deviceInfo.getRemainDays());
            // Shown through the parent fragment manager, while the screen dialog below uses the
            // child manager.
            serverHintDialog.show(getFragmentManager(), "ServerHintDialogFragment");
        } else if (deviceInfo.isTargetModel()) {
            if (deviceDialog == null) {
                // The listener reads the deviceInfo field when it fires, so the reused dialog acts
                // on whatever device is current at that time.
                deviceDialog = new CycloneScreenDialog(_mActivity)
                        .setListener(new CycloneScreenDialog.ChangeListener() {
                            @Override
                            public void onChange() {
                                BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
                                info.deviceId = deviceInfo.sn;
                                // The scan request carries the device serial and a model code
                                // taken from StrainersBean, not from this device's strainers.
                                info.deviceSn = DeviceInfo.StrainersBean.getStrainerModelCode2();
                                openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
                            }
                        });
            }
            // Cleaned air (cut to a long), title and filter life are set again on each click so
            // the reused dialog shows current values.
            deviceDialog
                    .setCleanAir((long) deviceInfo.getCleanedAir())
                    .setTitle(deviceInfo.nickName).setPercent(deviceInfo.getFilterRemainderLife())
                    .show();
        } else {
            // Built fresh from the device's current strainers list, replacing any earlier
            // reference.
            screenDialog = NewWindScreenDialog.newInstance(deviceInfo.sn, deviceInfo.strainers);
            screenDialog.setListener(new NewWindScreenDialog.ScreenSelectListener() {
                @Override
                public void onScreenSelected(String screenName) {
                    BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
                    info.deviceId = deviceInfo.sn;
                    // The chosen screen name becomes deviceSn in the scan request.
                    info.deviceSn = screenName;
                    openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
                }
            });
            screenDialog.show(getChildFragmentManager(), "ShowNewWindScreenDialog");
        }

    }

    @OnClick(R.id.mapShareBtn)
    void clickShare() {
        // The dialog is built only once; later clicks reuse it.
        if (shareDialog == null) {
            initShareDialog();
        }
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                shareDialog.show(getChildFragmentManager(), "ShareBottomDialogFragment");
            }
        });
    }

    /**
     * Spins the button, disables it so it can't be pressed again, then on a new plain thread waits
     * 1.5 seconds before calling refreshData, so refreshData runs off the main thread here. An
     * interrupted sleep is ignored and the refresh still runs; only onUpdateFinished turns the
     * button back on.
     */
    @OnClick(R.id.deviceUpdateBtn)
    void clickUpdate(View view) {
        // Rewinding first makes a second press start the spin from the beginning.
        rotateAnimation.reset();
        view.startAnimation(rotateAnimation);
        deviceUpdateBtn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500L);
                } catch (Exception ignored) {

                }
                refreshData();
            }
        }).start();
    }

    /**
     * Called from the background thread in clickUpdate and from onRetry on the load-manager's
     * retry.
     */
    protected abstract void refreshData();

    @Override
    protected int getLayoutId() {
        return R.layout.device_detail_fragment;
    }

    /**
     * Events arrive on the main thread. The state change happens here, and the view work is
     * posted through enqueueAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        // Only events for this device's MQTT client id apply; a null deviceInfo or client id drops
        // the event.
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {
            deviceInfo.setConnected(event.isConn);
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    updateIndoorViews();
                }
            });
        }
    }

    @Override
    protected void onRetry() {
        refreshData();
    }

    /**
     * Merges a Cyclone status payload into deviceInfo, then redraws the indoor views and the
     * bottom fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(CycloneDeviceStatusChangeEvent event) {
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {
            MqttDevicesStatus status = event.status;
            deviceInfo.applyDevicesStatus(status);
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    updateIndoorViews();
                }
            });
        }
    }


    /**
     * Same flow as getDeviceStatus, merging the NewWind status payload instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getNewWindDeviceStatus(NewWindDeviceStatusChangeEvent event) {
        if (deviceInfo != null && deviceInfo.mqttClientId != null && deviceInfo.mqttClientId.equals(event.clientId)) {
            MqttNewWindDevicesStatus status = event.status;
            deviceInfo.applyNewWindStatus(status);
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    updateIndoorViews();
                }
            });
        }
    }

    /**
     * Asks the MqttConnection singleton for the status of this device's client id; does nothing
     * before deviceInfo is set.
     */
    protected void subscribeDeviceTopic() {
        if (deviceInfo != null) {
            MqttConnection.getInstance().requestStatus(deviceInfo.getMqttClientId());
        }
    }

    /**
     * No thread mode is given, so EventBus delivers it on the posting thread; pop is handed to
     * enqueueAction. Only a logout closes the screen; a login event does nothing.
     */
    @Subscribe
    public void loginChange(LoginEvent event) {
        if (!event.isLogin) {
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    pop();
                }
            });

        }
    }

    /**
     * Stops the spin, restores the refresh icon, turns the button back on and stamps the current
     * time. Any exception, for example from view fields already cleared by unbind, is swallowed.
     */
    protected void onUpdateFinished() {
        try {
            rotateAnimation.cancel();
            deviceUpdateBtn.setImageResource(R.drawable.refresh_icon);
            deviceUpdateBtn.setEnabled(true);
            deviceUpdateTimeTv.setText(timeFormat.format(System.currentTimeMillis()));
        } catch (Exception e) {
            // ignored
        }
    }

    void initShareDialog() {
        shareDialog = new ShareBottomDialogFragment();
        // The two tabs differ only in the boolean passed to ShareUtils.share: false for the first,
        // true for the second.
        shareDialog.setShareListener(new ShareBottomDialogFragment.ShareListener() {
            @Override
            public void onTab1Click() {
                ShareUtils.share(_mActivity, false);
            }

            @Override
            public void onTab2Click() {
                ShareUtils.share(_mActivity, true);
            }
        });
    }

    /**
     * Fills the outdoor panel from outdoorAirMap, or dashes when it is missing, then sets city,
     * hint icon and title, redraws the indoor views and stamps the time. Does nothing while
     * deviceInfo is null.
     */
    protected void updateOutdoorViews() {
        if (deviceInfo != null) {
            if (deviceInfo.outdoorAirMap != null) {
                outerPm25ValTv.setText(deviceInfo.outdoorAirMap.pm25 + "");
                outerPm25DescTv.setText("(" + AirQualityUtils.getPm25Desc(deviceInfo.outdoorAirMap.pm25) + ")");
                outerAqiValTv.setText("" + deviceInfo.outdoorAirMap.aqi);
                outerTemperatureValTv.setText(deviceInfo.outdoorAirMap.temperature + "℃");
                outerHumidityValTv.setText(deviceInfo.outdoorAirMap.humidity + "%");
                // Background follows outdoor PM2.5, e.g. 100 selects bg3.
                weatherBgIv.setBackgroundResource(getAqiBackgroundRes(deviceInfo.outdoorAirMap.pm25));
                weatherIcon.setBackgroundResource(AirQualityUtils.getWeatherIconRes(getContext(), deviceInfo.outdoorAirMap.code));
                weatherIcon.setVisibility(View.VISIBLE);
            } else {
                outerPm25ValTv.setText("- -");
                outerPm25DescTv.setText("- -");
                outerAqiValTv.setText("- -");
                outerTemperatureValTv.setText("- -");
                outerHumidityValTv.setText("- -");
                // With no outdoor data the weather icon is hidden and the background falls back to
                // bg1.
                weatherIcon.setVisibility(View.GONE);
                weatherBgIv.setBackgroundResource(R.drawable.device_detail_aqi_layout_bg1);
            }

            // The city name is shown only when indoor data exists, even though it sits in the
            // outdoor panel.
            if (deviceInfo.indoorAirMap != null) {
                // String concatenation turns a null areaName into the text "null".
                deviceCityNameTv.setText("" + deviceInfo.areaName);
            } else {
                deviceCityNameTv.setText(R.string.city_loc_null);
            }

            if (deviceInfo.hasAlert()) {
                deviceItemHintIv.setVisibility(View.VISIBLE);
            } else {
                deviceItemHintIv.setVisibility(View.GONE);
            }
            toolbar_title.setText("" + deviceInfo.nickName);
            updateIndoorViews();
            deviceUpdateTimeTv.setText(timeFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Passed with the device state to the bottom fragment on every indoor redraw; here it is
     * always true, and subclasses may override it.
     */
    protected boolean isBottomEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event handler runs against a fragment being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }
        if (screenDialog != null) {
            screenDialog.dismiss();
            screenDialog = null;
        }
        if (serverHintDialog != null) {
            serverHintDialog.dismiss();
            serverHintDialog = null;
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Runs before the restore below, so a restored deviceInfo wins over what the subclass set.
        handleBundle(savedInstanceState);
        // Any exception here is swallowed, which leaves the rest of the setup, including EventBus
        // registration, undone.
        try {
            if (savedInstanceState != null) {
                deviceInfo = savedInstanceState.getParcelable("INSTANCE_CITY_INFO");
            }
            initLoadManager(loadingView);
            showContent();
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            bottomFragment = DeviceDetailBottomFragment.newInstance(getDeviceType());
            loadRootFragment(R.id.deviceDetailBottomLayout, bottomFragment);
            // Registered last, so events handled here find the animation and bottom fragment
            // already built.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matched on deviceId rather than the MQTT client id, and the title is set directly instead of
     * through enqueueAction. The second if is the unbraced body of the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyName(DeviceNameChangedEvent event) {
        if (deviceInfo != null)
        if (deviceInfo.deviceId.equals(event.deviceId)) {
            deviceInfo.nickName = event.name;
            toolbar_title.setText("" + deviceInfo.nickName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts with the same page name.
        MobclickAgent.onPageEnd("设备详情");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设备详情");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onLazyInitView reads back.
        outState.putParcelable("INSTANCE_CITY_INFO", deviceInfo);
    }

    /**
     * Shows the detail in place of the loading view and refreshes the indoor readings.
     */
    protected void updateDeviceViews() {
        showEmpty();
        updateIndoorViews();
    }

    protected void updateIndoorViews() {
        // Does nothing while deviceInfo is null.
        if (deviceInfo != null) {
            try {
                // Live readings need both a connected device and indoor data; either missing takes
                // the offline branch.
                if (deviceInfo.isConnected() && deviceInfo.indoorAirMap != null) {
                    pm25ProgressView.setPm25Val(deviceInfo.indoorAirMap.getValidPm25());
                    deviceItemPm25.setText("" + deviceInfo.indoorAirMap.getValidPm25());
                    deviceItemPm25Desc.setText(AirQualityUtils.getPm25Desc(deviceInfo.indoorAirMap.getValidPm25()));
                    if (deviceInfo.isCategoryThree()) {
                        deviceNewwindLayout.setVisibility(View.VISIBLE);
                        deviceTemperatureValTv.setText(deviceInfo.indoorAirMap.temperature + "℃");
                        deviceHumidityValTv.setText(deviceInfo.indoorAirMap.humidity + "%");
                        deviceCo2ValTv.setText(deviceInfo.indoorAirMap.co2 + "ppm");
                        // The CO2 text color depends on both the reading and the service type.
                        deviceCo2ValTv.setTextColor(getResources().getColor(
                                AirQualityUtils.getCo2ColorRes(deviceInfo.indoorAirMap.co2, deviceInfo.isServiceTypeTwo())));
                    } else {
                        deviceNewwindLayout.setVisibility(View.GONE);
                    }
                } else {
                    // The gauge is reset to 0 so no stale reading stays on screen while offline.
                    pm25ProgressView.setPm25Val(0.0f);
                    deviceItemPm25.setText("- -");
                    deviceItemPm25Desc.setText(R.string.device_offline_hint_txt);
                    if (deviceInfo.isCategoryThree()) {
                        deviceNewwindLayout.setVisibility(View.VISIBLE);
                        deviceTemperatureValTv.setText("- -");
                        deviceHumidityValTv.setText("- -");
                        deviceCo2ValTv.setText("- -");
                        deviceCo2ValTv.setTextColor(Color.parseColor("#4a4a4a"));
                    } else {
                        deviceNewwindLayout.setVisibility(View.GONE);
                    }
                }
                // Runs after either branch; an exception earlier in the try skips it, because the
                // catch swallows everything.
                bottomFragment.updateDeviceState(deviceInfo, isBottomEnabled());
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
