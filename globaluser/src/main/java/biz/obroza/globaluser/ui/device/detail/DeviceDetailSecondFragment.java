/*
 * Shows a second detail page for one device: a 24-hour chart of indoor and outdoor PM2.5, the
 * indoor and outdoor readings for the point picked on the chart, and a control bar for devices
 * that are not school devices. The DeviceInfo passed through newInstance is read in onCreate and
 * is the state every method shares. The EventBus handlers update it from connection and status
 * events, then call refreshControlBar or refreshSchoolStatus to repaint. onActivityCreated sets up
 * the bar and the chart and starts the PM2.5 request, whose result fills the chart. Chart
 * selections come back through updateAqi. onDestroyView cancels the request and onDestroy
 * unregisters from EventBus.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.RespDevicePm25List;
import biz.obroza.globaluser.model.resp.base.AirInfo;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.ui.device.menu.DeviceChangeLwActivity;
import biz.obroza.globaluser.ui.device.views.charts.BrokenLineLayout;
import biz.obroza.globaluser.ui.device.views.device.DeviceControlBar;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.google.gson.Gson;
import com.fenrovio.common.statusbar.StatusBarUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceDetailSecondFragment extends BaseFragment {

    @Bind(R.id.device_detail_chart)
    BrokenLineLayout deviceDetailChart;
    @Bind(R.id.device_detail_out_aqi_val_text)
    TextView deviceDetailOutAqiValText;
    @Bind(R.id.device_detail_out_aqi_level_text)
    AppCompatTextView deviceDetailOutAqiLevelText;
    @Bind(R.id.device_detail_in_aqi_val_text)
    TextView deviceDetailInAqiValText;
    @Bind(R.id.device_detail_in_aqi_level_text)
    AppCompatTextView deviceDetailInAqiLevelText;
    @Bind(R.id.device_detail_out_aqi_nodata_text)
    TextView deviceDetailOutAqiNoDataText;
    @Bind(R.id.device_detail_in_aqi_nodata_text)
    TextView deviceDetailInAqiNoDataText;
    @Bind(R.id.device_detail_control_bar)
    DeviceControlBar deviceDetailControlBar;
    @Bind(R.id.device_detail_fragment2_root)
    View rootLayout;


    /**
     * Device state shared by every method here. It is null unless the fragment was created with
     * arguments, and the methods below dereference it without a check, so create the fragment
     * through newInstance.
     */
    DeviceInfo deviceInfo;
    /**
     * Holds the PM2.5 list request so that onDestroyView can cancel it.
     */
    private Subscription subscription;

    /**
     * X-axis labels for the chart, one per hour of the day, built once when the class loads and
     * shared by every instance. Each label is a zero-padded hour, a line break, then AM or PM. For
     * example, i = 9 gives 09:00 over AM and i = 13 gives 13:00 over PM, so the hour stays on the
     * 24-hour clock.
     */
    static ArrayList<String> hourLabels;
    static {
        if (hourLabels == null) {
            hourLabels = new ArrayList<>(24);
            for (int i = 0; i < 24; i++) {
                String ampm = i >= 12 ? "PM" : "AM";
                String hourStr = i < 10 ? "0" + i + ":00\n" : i + ":00\n";
                hourStr += ampm;
                hourLabels.add(hourStr);
            }
        }
    }

    /**
     * Stores the device under the same argument key that onCreate reads back. Building the
     * fragment any other way leaves deviceInfo null.
     */
    public static DeviceDetailSecondFragment newInstance(DeviceInfo deviceInfo) {
        DeviceDetailSecondFragment fragment = new DeviceDetailSecondFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PARAM_DEVICE_INFO", deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_detail_second_fragment;
    }

    /**
     * Repaints the control bar and the root's selected state for one of three cases: disconnected,
     * connected but locked, or connected and unlocked. Only the unlocked case sets power, mode and
     * UV. The root is selected when the current PM2.5 counts as polluted, and updateAqi later
     * reads that state to choose a tint.
     */
    void refreshControlBar() {
        // A disconnected device clears the polluted look whatever its last reading was.
        if (!deviceInfo.isConnected) {
            rootLayout.setSelected(false);
            deviceDetailControlBar.onDisconnected();
        } else if (deviceInfo.isLock) {
            deviceDetailControlBar.onConnected();
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
            deviceDetailControlBar.lockControls();
        } else {
            deviceDetailControlBar.onConnected();
            deviceDetailControlBar.unlockControls();
            AirQualityChecker.getFilterPercent(deviceInfo.filterRemainderLife);
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
            if (deviceInfo.isWorking) {
                deviceDetailControlBar.setPowerState(true);
                // model 0, 1 and 2 select sleep, auto and strong. Any other value leaves the bar's
                // mode selection as it was.
                if (deviceInfo.model == 0) {
                    deviceDetailControlBar.selectSleep();
                } else if (deviceInfo.model == 1) {
                    deviceDetailControlBar.selectAuto();
                } else if (deviceInfo.model == 2) {
                    deviceDetailControlBar.selectStrong();
                }
                if (deviceInfo.uvIsWorking) {
                    deviceDetailControlBar.selectUv();
                } else {
                    deviceDetailControlBar.deselectUv();
                }
            } else {
                // When the device is powered off, the mode and UV selections are not touched.
                deviceDetailControlBar.setPowerState(false);
            }
        }
    }

    /**
     * School devices have no control bar, so only the root's polluted state is refreshed, using
     * the same rule as refreshControlBar.
     */
    void refreshSchoolStatus() {
        if (!deviceInfo.isConnected) {
            rootLayout.setSelected(false);
        } else {
            rootLayout.setSelected(AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25));
        }
    }

    /**
     * Tints the status bar with the warning color only when the device is connected and its
     * current PM2.5 counts as polluted. Both colors are read in onActivityCreated, so a call made
     * earlier passes 0 as the color.
     */
    public void showStatusTip() {
        if (AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25) && deviceInfo.isConnected) {
            StatusBarUtils
                    .setColor(getActivity(), warnColor);
        } else {
            StatusBarUtils
                    .setColor(getActivity(), normalColor);
        }
    }

    /**
     * Status bar colors loaded from resources in onActivityCreated and used only by showStatusTip.
     */
    int warnColor;
    int normalColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceInfo = getArguments().getParcelable("ARG_PARAM_DEVICE_INFO");
        }
        // Registration lasts until onDestroy. The handlers below can therefore be called at any
        // time while the fragment exists, not only while its view does.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread and ignores events for other devices by comparing client ids. Only
     * the connection flag changes before the matching refresh repaints the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            deviceInfo.isConnected = event.isConn;
            if (deviceInfo.isSchoolDevice()) {
                refreshSchoolStatus();
            } else {
                refreshControlBar();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        normalColor = getResources().getColor(R.color.device_detail_fragment2_nor);
        warnColor = getResources().getColor(R.color.device_detail_fragment2_warn);
        // School devices hide the control bar entirely. Other devices give the bar their id,
        // connection state and lock state, plus a lock-button listener that opens
        // DeviceChangeLwActivity for this device's serial number, and then get a first
        // refreshControlBar.
        if (deviceInfo.isSchoolDevice()) {
            deviceDetailControlBar.setVisibility(View.GONE);
            refreshSchoolStatus();
        } else {
            deviceDetailControlBar
                    .setDeviceId(deviceInfo.clientID)
                    .setConnected(deviceInfo.isConnected)
                    .setLocked(deviceInfo.isLock)
                    .setLockListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            navigateWithBundle(
                                    DeviceChangeLwActivity.class,
                                    DeviceChangeLwActivity.buildArguments(deviceInfo.sN));
                        }
                    })
                    .setDeviceType(2);
            refreshControlBar();
        }
        // The chart gets the 24 hour labels, and each selection is passed to updateAqi, which
        // shows a negative value as no data.
        deviceDetailChart.setXVals(hourLabels);
        deviceDetailChart.setListener(new BrokenLineLayout.SelectionListener() {
            @Override
            public void onSelected(int indoorIndex, int outdoorIndex) {
                updateAqi(indoorIndex, outdoorIndex);
            }
        });
        // subscribeOn asks for the request to start on the io scheduler, and observeOn moves
        // delivery of the result to the main thread, where the views are touched. Any exception
        // thrown in map reaches the error action, which only logs it. One example is a publishDate
        // that is not a number.
        this.subscription = ApiClient.getPm25List(deviceInfo.deviceID)
                .map(new Func1<RespBase<RespDevicePm25List>, ChartData>() {
                    @Override
                    public ChartData call(RespBase<RespDevicePm25List> resp) {
                        ChartData data = new ChartData();
                        data.code = resp.code;
                        data.msg = resp.msg;
                        // The lists are filled only for a successful response that carries data.
                        // Otherwise they stay null and only code and msg are passed on.
                        if (resp.code == 0 && resp.data != null) {
                            Gson gson = new Gson();
                            // 取得室外空气数据
                            String[] outsideAirInfo = resp.data.outsideAirInfo;
                            List<Integer> outdoorAirs = new ArrayList<>(outsideAirInfo.length);
                            // The seed string only has to differ from the first publishDate, so
                            // that the first entry is kept. After that, an entry whose publishDate
                            // repeats the one just kept is skipped. Walking from the end reverses
                            // the order: dates 0, 1, 1 with pm25 40, 50, 55 give [55, 40].
                            String value = "hello";
                            for (int i = outsideAirInfo.length - 1; i >= 0; i--) {
                                AirInfo tmp = gson.fromJson(outsideAirInfo[i], AirInfo.class);
                                if (!value.equals(tmp.publishDate)) {
                                    value = tmp.publishDate;
                                    outdoorAirs.add(tmp.pm25);
                                }
                            }
                            data.outdoorPm25 = outdoorAirs;
                            // 取得室内空气数据
                            String[] airInfo = resp.data.airInfo;
                            // Indoor values start as a copy of the outdoor list. Each indoor
                            // reading then overwrites the slot whose position is its publishDate
                            // parsed as an int, or is appended when that position lies past the
                            // end. With outdoor [55, 40] and indoor readings dated 1 (pm25 30) and
                            // 3 (pm25 20), walked from the end: date 3 gets appended, giving [55,
                            // 40, 20], and date 1 replaces slot 1, giving [55, 30, 20].
                            List<Integer> indoorAirs = new ArrayList<>();
                            indoorAirs.addAll(outdoorAirs);
                            String value2 = "hello";
                            for (int i = airInfo.length - 1; i >= 0; i--) {
                                AirInfo tmp = gson.fromJson(airInfo[i], AirInfo.class);
                                if (!value2.equals(tmp.publishDate)) {
                                    value2 = tmp.publishDate;
                                    int index = Integer.parseInt(tmp.publishDate);
                                    if (index < indoorAirs.size()) {
                                        // Removing and then adding at the same index replaces the
                                        // element and keeps the list size unchanged.
                                        indoorAirs.remove(index);
                                        indoorAirs.add(index, tmp.pm25);
                                    } else {
                                        indoorAirs.add(tmp.pm25);
                                    }
                                }
                            }
                            data.indoorPm25 = indoorAirs;
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ChartData>() {
                    @Override
                    public void call(ChartData resp) {
                        // A non-zero code shows a message built from the response's msg and code,
                        // and the chart is not updated.
                        if (resp.code == 0) {
                            deviceDetailChart.setData(resp.indoorPm25, resp.outdoorPm25);
                        } else {
                            showToast(ErrorMessages.getMessage(resp.msg, resp.code));
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request and parsing failures are only logged, and the chart keeps
                        // whatever it showed before.
                        LogUtils.logError(throwable);
                    }
                });

    }

    /**
     * Fills the indoor and outdoor reading panels for the chart's current selection, indoor first,
     * then outdoor by identical rules. A negative value shows the no-data text, hides the number
     * with INVISIBLE so the layout keeps its space, disables the level label and sets it to a dash
     * placeholder. A value of zero or more shows the number and its level text. A polluted value
     * marks the level label selected, and tints it red only while rootLayout is selected.
     */
    void updateAqi(int indoor, int outdoor) {
        String indoorText = null;
        String outdoorText = null;
        String indoorLevel;
        String outdoorLevel;
        if (indoor < 0) {
            deviceDetailInAqiNoDataText.setVisibility(View.VISIBLE);
            deviceDetailInAqiValText.setVisibility(View.INVISIBLE);
            indoorLevel = "- -";
            deviceDetailInAqiLevelText.setEnabled(false);
        } else {
            indoorText = indoor + "";
            indoorLevel = AirQualityChecker.getLevelText(indoor);
            deviceDetailInAqiNoDataText.setVisibility(View.INVISIBLE);
            deviceDetailInAqiValText.setVisibility(View.VISIBLE);
            deviceDetailInAqiValText.setText(indoorText);
            deviceDetailInAqiLevelText.setEnabled(true);
            if (AirQualityChecker.isPolluted(indoor)) {
                if (rootLayout.isSelected()) {
                    deviceDetailInAqiLevelText.setSupportBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.device_red2)));
                } else{
                    // Clearing the tint here removes a red tint applied earlier, once the root is
                    // no longer selected.
                    deviceDetailInAqiLevelText.setSupportBackgroundTintList(null);
                }
                deviceDetailInAqiLevelText.setSelected(true);
            } else {
                deviceDetailInAqiLevelText.setSupportBackgroundTintList(null);
                deviceDetailInAqiLevelText.setSelected(false);
            }
        }
        deviceDetailInAqiLevelText.setText(indoorLevel);
        if (outdoor < 0) {
            deviceDetailOutAqiNoDataText.setVisibility(View.VISIBLE);
            deviceDetailOutAqiValText.setVisibility(View.INVISIBLE);
            outdoorLevel = "- -";
            deviceDetailOutAqiLevelText.setEnabled(false);
        } else {
            outdoorText = outdoor + "";
            outdoorLevel = AirQualityChecker.getLevelText(outdoor);
            deviceDetailOutAqiNoDataText.setVisibility(View.INVISIBLE);
            deviceDetailOutAqiValText.setVisibility(View.VISIBLE);
            deviceDetailOutAqiValText.setText(outdoorText);
            deviceDetailOutAqiLevelText.setEnabled(true);
            if (AirQualityChecker.isPolluted(outdoor)) {
                if (rootLayout.isSelected()) {
                    deviceDetailOutAqiLevelText.setSupportBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.device_red2)));
                } else{
                    deviceDetailOutAqiLevelText.setSupportBackgroundTintList(null);
                }
                deviceDetailOutAqiLevelText.setSelected(true);
            } else {
                deviceDetailOutAqiLevelText.setSupportBackgroundTintList(null);
                deviceDetailOutAqiLevelText.setSelected(false);
            }
        }
        deviceDetailOutAqiLevelText.setText(outdoorLevel);
    }

    /**
     * Copies a status report for this device into deviceInfo and repaints. The status mode maps 2
     * to model 0, 1 to 1 and 3 to 2, which are the model numbers refreshControlBar reads; any
     * other mode keeps the previous model. Receiving a status also marks the device as connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(DeviceStatusChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            MqttDevicesStatus status = event.status;
            deviceInfo.isLock = status.isLocked;
            deviceInfo.isWorking = status.isOpen;
            if (status.mode == 2) {
                deviceInfo.model = 0;
            } else if (status.mode == 1) {
                deviceInfo.model = 1;
            } else if (status.mode == 3) {
                deviceInfo.model = 2;
            }
            deviceInfo.windSpeed = status.speed;
            deviceInfo.filterRemainderLife = status.leftTime;
            deviceInfo.curAirInfo.pm25 = status.pm25Val;
            deviceInfo.uvIsWorking = status.isUVOn;
            deviceInfo.isConnected = true;
            if (deviceInfo.isSchoolDevice()) {
                refreshSchoolStatus();
            } else {
                refreshControlBar();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the field may already be null. Pending bar commands are cancelled before
        // the view goes away.
        if (deviceDetailControlBar != null) {
            deviceDetailControlBar.cancelPendingCommand();
        }
        ApiClient.unsubscribe(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Result of the map step: the response's code and msg, plus the outdoor and indoor PM2.5
     * lists. The lists stay null unless code is 0 and data was present.
     */
    static class ChartData {
        public int code;
        public String msg;
        public List<Integer> outdoorPm25;
        public  List<Integer> indoorPm25;
    }

}
