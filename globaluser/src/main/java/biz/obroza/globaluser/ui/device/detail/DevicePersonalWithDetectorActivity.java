/*
 * Shows one device's detail in a two-page DirectionalViewPager, with a name header and a popup
 * menu of device actions. initData reads a DeviceInfo from the launching intent and builds the
 * pager adapter, the menu and the delete dialog from it. It then registers with EventBus and
 * subscribes to the device's MQTT topic, so the three @Subscribe handlers receive updates. Each
 * handler matches the event to this device, writes the new values into deviceInfo in place and,
 * where it refreshes, refreshes only the page whose index is kept in the pager's tag. deviceInfo
 * must be set before the adapter and menu are built, because both read it.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.base.AirInfo;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.ui.device.menu.DeviceAuthActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceChangeLwActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceUnAuthActivity;
import biz.obroza.globaluser.ui.device.views.ConfirmDialog;
import biz.obroza.globaluser.views.DirectionalViewPager;
import biz.obroza.globaluser.views.MenuPopup;
import biz.obroza.newwind.views.SafeClickListener;

import com.fenrovio.common.statusbar.StatusBarUtils;
import com.fenrovio.common.utils.DensityUtils;
import com.fenrovio.common.utils.LogUtils;

import butterknife.Bind;
import butterknife.OnClick;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePersonalWithDetectorActivity extends BaseActivity {

    /**
     * Set once in initData; the event handlers change its fields in place rather than replacing
     * it.
     */
    private DeviceInfo deviceInfo;

    @Bind(R.id.device_detail_nickname)
    TextView deviceDetailNickname;

    @Bind(R.id.viewPager)
    DirectionalViewPager viewPager;

    private DetailPagerAdapter pagerAdapter;

    /**
     * Click catcher that brings back the first page's control panel when it is hidden, then hides
     * itself.
     */
    @Bind(R.id.tempLayout)
    View tempLayout;

    private MenuPopup moreMenuPopup;
    /**
     * Created in initMenu and released in onDestroy; it stays null if initData fails before
     * initMenu runs.
     */
    ConfirmDialog deleteDialog;

    /**
     * The 130dp offset is converted to pixels and passed negated as the x offset, with a y offset
     * of 0. For example, if 130dp comes to 390px, the call is showAt(view, -390, 0).
     */
    void showMoreMenu(View view) {
        int pxOffset = DensityUtils.dp2px(this, 130.0F);
        moreMenuPopup.showAt(view, -pxOffset, 0);
    }

    @Override
    protected void initData() {
        // Any exception during setup, such as missing extras or a missing parcelable, is logged
        // and the activity finishes, so later steps may never run.
        try {
            deviceInfo = getIntent().getExtras().getParcelable("INTENT_DEVICE_DETAIL_INFO");
            // A default AirInfo makes sure the pm25 reads below and the writes in getDeviceStatus
            // never run into a null curAirInfo.
            if (deviceInfo.curAirInfo == null) {
                deviceInfo.curAirInfo = new AirInfo();
            }
            // The adapter constructor reads this.deviceInfo to create both fragments, so it must
            // come after the assignment above.
            pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), this);
            // The adapter has two pages, so a limit of 2 keeps both page fragments alive while the
            // user moves between them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOrientation(1);
            viewPager.setAdapter(pagerAdapter);
            deviceDetailNickname.setText(deviceInfo.nickName);

            // 用于接收点击事件：控制板未显示时点击则显示控制板，并隐藏该view
            tempLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only when the panel is currently hidden. The null check covers a click
                    // that comes before the adapter is assigned.
                    if (pagerAdapter!=null && !pagerAdapter.isPanelShown()) {
                        pagerAdapter.showPanel();
                        tempLayout.setVisibility(View.GONE);
                    }
                }
            });

            // The tag holds the current page index as an Integer. It starts at 0 and is updated in
            // onPageSelected. deviceConnChange and getDeviceStatus cast it back to find which page
            // to refresh.
            viewPager.setTag(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    // While position 0 is the leading page, the panel on the first page is shown
                    // only when the pager's vertical scroll offset is exactly 0. Any other offset
                    // hides it, and each state is applied only when it differs from the current
                    // one.
                    if (i == 0) {
                        if (viewPager.getScrollY()==0) {
                            if (!pagerAdapter.isPanelShown()) {
                                pagerAdapter.showPanel();
                            }
                        }
                        else {
                            if (pagerAdapter.isPanelShown()) {
                                pagerAdapter.hidePanel();
                            }
                        }
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    // Refreshes the newly selected page, then records its index for the event
                    // handlers.
                    pagerAdapter.refreshFragment(i);
                    viewPager.setTag(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            initMenu();

            // 根据当前PM值改变颜色
            int statusBarColor = getResources().getColor(R.color.device_detail_fragment1_nor_end);
            int warnStatusBarColor = getResources().getColor(R.color.device_detail_fragment1_warn_end);
            // The warning colour is used only when the device is connected and its pm25 counts as
            // polluted. A disconnected device always gets the normal colour, whatever its stored
            // pm25.
            if (deviceInfo.isConnected) {
                if (AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25)) {
                    StatusBarUtils.setColor(this, warnStatusBarColor);
                }
                else {
                    StatusBarUtils.setColor(this, statusBarColor);
                }
            }
            else {
                StatusBarUtils.setColor(this, statusBarColor);
            }

            // 监听实时数据
            EventBus.getDefault().register(this);

            // 订阅设备主题（实时数据）
            MqttManager.getInstance().subscribe(deviceInfo.clientID);
        }
        catch (Exception e) {
            LogUtils.logError(e);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_personal_with_detector_activity;
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    /**
     * Reached through the listeners set by the view binder; ids other than the three listed are
     * ignored.
     */
    @OnClick( {R.id.device_detail_modify_layout, R.id.device_detail_more_layout, R.id.backImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_detail_modify_layout:
                openModifyName();
                break;
            case R.id.device_detail_more_layout:
                showMoreMenu(view);
                break;
            case R.id.backImg:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Events for other devices are ignored. This handler updates only the connection flag and
     * refreshes the current page; the status bar colour set in initData is not recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            deviceInfo.isConnected = event.isConn;
            final int curPos = (Integer) viewPager.getTag();

            // EventBus already delivers on the main thread, so runOnUiThread runs this Runnable at
            // once instead of queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.refreshFragment(curPos);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceNameChange(DeviceNameChangedEvent event) {
        // This event is matched on deviceID, whereas the connection and status events are matched
        // on clientID.
        if (deviceInfo.deviceID.equals(event.deviceId)) {
            deviceInfo.nickName = event.name;
            deviceDetailNickname.setText(event.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(DeviceStatusChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            MqttDevicesStatus mqttDevicesStatus = event.status;

            deviceInfo.isLock = mqttDevicesStatus.isLocked;
            deviceInfo.isWorking = mqttDevicesStatus.isOpen;
            // Maps the MQTT mode to the local model index: 2 becomes 0, 1 becomes 1, and 3 becomes
            // 2. Any other mode leaves deviceInfo.model unchanged; for example, a mode of 0 keeps
            // the previous model.
            if (mqttDevicesStatus.mode == 2) {
                deviceInfo.model = 0;
            }
            else if (mqttDevicesStatus.mode == 1) {
                deviceInfo.model = 1;
            }
            else if (mqttDevicesStatus.mode == 3) {
                deviceInfo.model = 2;
            }
            deviceInfo.windSpeed = mqttDevicesStatus.speed;
            deviceInfo.filterRemainderLife = mqttDevicesStatus.leftTime;
            // Writing into curAirInfo depends on initData having replaced a null curAirInfo.
            deviceInfo.curAirInfo.pm25 = mqttDevicesStatus.pm25Val;
            deviceInfo.uvIsWorking = mqttDevicesStatus.isUVOn;

            final int curPos = (Integer) viewPager.getTag();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.refreshFragment(curPos);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (deleteDialog!=null) {
            deleteDialog.release();
        }
    }

    /**
     * Inflates the menu layout with the application context and no parent, then wraps it in the
     * popup. Each navigation item opens its screen with deviceInfo.sN and dismisses the popup; the
     * delete item shows deleteDialog instead.
     */
    void initMenu() {
        View menuTextView = LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.device_detail_personal_menu, null);
        moreMenuPopup = new MenuPopup(menuTextView);

        // 删除对话框
        deleteDialog = new ConfirmDialog(this, deviceInfo.sN, new ConfirmDialog.DeleteCallback() {
            @Override
            public void onResult(ConfirmDialog dlg, boolean isSuccess, String msg) {
                if (isSuccess) {
                    DeviceChangeEvent addEvent = new DeviceChangeEvent(deviceInfo, 2);
                    EventBus.getDefault().post(addEvent);
                    showToast("删除成功");
                    finish();
                }
                else {
                    showToast(msg);
                }
            }
        });

        menuTextView.findViewById(R.id.device_menu_auth_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceAuthActivity.class, DeviceAuthActivity.buildArguments(deviceInfo.sN));
                moreMenuPopup.dismiss();
            }
        });

        menuTextView.findViewById(R.id.device_menu_lw_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceChangeLwActivity.class, DeviceChangeLwActivity.buildArguments(deviceInfo.sN));
                moreMenuPopup.dismiss();
            }
        });

        menuTextView.findViewById(R.id.device_menu_del_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                deleteDialog.show();
                moreMenuPopup.dismiss();
            }
        });

        menuTextView.findViewById(R.id.device_menu_unauth_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateWithBundle(DeviceUnAuthActivity.class, DeviceUnAuthActivity.buildArguments(deviceInfo.sN));
                moreMenuPopup.dismiss();
            }
        });

    }

    /**
     * Passes the current nickname and deviceID to the rename screen. The header changes only when
     * deviceNameChange receives a matching DeviceNameChangedEvent.
     */
    void openModifyName() {
        navigateWithBundle(DeviceModifyNameActivity.class, DeviceModifyNameActivity.createArguments(deviceInfo.nickName, deviceInfo.deviceID));
    }


    /**
     * Two-page adapter. Both fragments are created in the constructor from the activity's
     * deviceInfo, and the page-control methods below act on whichever instances the fields hold.
     */
    static class DetailPagerAdapter extends FragmentPagerAdapter {

        private DeviceDetailFirstFragment firstFragment;
        private DeviceDetailSecondFragment secondFragment;

        WeakReference<DevicePersonalWithDetectorActivity> activityRef;
        DevicePersonalWithDetectorActivity activity;

        public DetailPagerAdapter(FragmentManager fm, DevicePersonalWithDetectorActivity activity) {
            super(fm);
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            firstFragment = DeviceDetailFirstFragment.newInstance(this.activity.deviceInfo);
            secondFragment = DeviceDetailSecondFragment.newInstance(this.activity.deviceInfo);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 returns the second fragment.
            if (i==0){
                return firstFragment;
            }
            else {
                return secondFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds instead of
            // the one from getItem. Storing the returned fragment keeps the panel and refresh
            // calls aimed at the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                firstFragment = (DeviceDetailFirstFragment) fragment;
            }
            else {
                secondFragment = (DeviceDetailSecondFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at two, so refreshFragment treats every position other than 0 as
            // the second page.
            return 2;
        }

        // 隐藏第一页的控制板
        public void hidePanel() {
            firstFragment.setControlBarVisibility(View.INVISIBLE);
        }

        // 显示第一页的控制板
        public void showPanel() {
            firstFragment.setControlBarVisibility(View.VISIBLE);
        }

        /**
         * Position 0 recolours the first page; any other position asks the second page to show its
         * status tip.
         */
        public void refreshFragment(int pos) {
            if (pos==0) {
                firstFragment.updateStatusColor();
            }
            else {
                secondFragment.showStatusTip();
            }
        }

        /**
         * Reports the first fragment's control bar state; onPageScrolled and the tempLayout
         * listener check it so they do not show or hide the panel twice.
         */
        public boolean isPanelShown() {
            return firstFragment.isControlBarShown();
        }
    }

}
