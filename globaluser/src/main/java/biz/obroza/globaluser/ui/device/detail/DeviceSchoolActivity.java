/*
 * Shows one school-class air device on a two-page pager, keeps its DeviceInfo in step with live
 * device events, and offers a more menu with renewal, payment history and delete entries. initData
 * reads the device from the intent, builds the pager, menu and renewal prompt, sets the status bar
 * color, and only then registers on EventBus and subscribes MQTT for the device's client id. The
 * three subscriber methods update the shared deviceInfo in place and ask the adapter to refresh
 * the page index kept in the pager's tag. Delete success posts change events for other screens and
 * closes the activity.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.ClassesChangeEvent;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.event.SchoolWindUnlockEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.base.AirInfo;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.ui.device.pay.PayRecordActivity;
import biz.obroza.globaluser.ui.device.pay.SchoolServerOrderActivity;
import biz.obroza.globaluser.ui.device.views.ConfirmDialog;
import biz.obroza.globaluser.ui.device.views.OrderDialog;
import biz.obroza.globaluser.views.DirectionalViewPager;
import biz.obroza.globaluser.views.MenuPopup;
import biz.obroza.newwind.utils.PrefStore;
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

public class DeviceSchoolActivity extends BaseActivity {
    @Bind(R.id.device_detail_nickname)          TextView                deviceDetailNickname;
    @Bind(R.id.device_detail_modify_layout)     FrameLayout             deviceDetailModifyLayout;
    @Bind(R.id.viewPager)                       DirectionalViewPager    viewPager;

    private DeviceInfo          deviceInfo;
    private MenuPopup           moreMenu;
    ConfirmDialog               deleteDialog;
    OrderDialog                 orderDialog;
    SchoolPagerAdapter          pagerAdapter;

    int                         remainingDays;

    /**
     * Converts the 130 dp popup width to pixels and passes it negated as the x offset when
     * anchoring the menu to the clicked view.
     */
    void showMoreMenu(View view) {
        int popupWidth = DensityUtils.dp2px(this, 130.0F);
        moreMenu.showAt(view, -popupWidth, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        // Events for other devices are ignored; the tag holds the current page index, set to 0 in
        // initData and updated on each page change.
        if (deviceInfo.clientID.equals(event.clientId)) {
            deviceInfo.isConnected = event.isConn;
            final int pagePos = (int)viewPager.getTag();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.refreshPage(pagePos);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(DeviceStatusChangeEvent event) {
        if (deviceInfo.clientID.equals(event.clientId)) {
            MqttDevicesStatus status = event.status;
            // Copies the MQTT status into the shared deviceInfo, which the fragments received from
            // the adapter also read when refreshed.
            deviceInfo.isLock = status.isLocked;
            deviceInfo.isWorking = status.isOpen;
            // the device reports its mode in a different order than the app's model index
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

            final int pagePos = (int)viewPager.getTag();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.refreshPage(pagePos);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getServerTime(SchoolWindUnlockEvent event) {
        // Matches on class id rather than client id, and only the first page is told about the new
        // service window.
        if (deviceInfo.schoolClassID.equals(event.classId)) {
            deviceInfo.serviceStartDT = event.serviceStartDT;
            deviceInfo.serviceEndDT = event.serviceEndDT;
            pagerAdapter.updateServiceTime(deviceInfo.serviceStartDT, deviceInfo.serviceEndDT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_school_activity;
    }

    @Override
    protected void initData() {
        try {
            // Any failure in setup, such as missing extras, is logged and closes the activity
            // before it registers for events.
            deviceInfo = getIntent().getExtras().getParcelable("INTENT_DEVICE_DETAIL_INFO");
            if (deviceInfo.curAirInfo == null) {
                deviceInfo.curAirInfo = new AirInfo();
            }
            // The adapter reads deviceInfo from the activity while constructing its fragments, so
            // deviceInfo must be set first.
            pagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager(), this);
            deviceDetailModifyLayout.setVisibility(View.GONE);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setOrientation(1);
            deviceDetailNickname.setText(deviceInfo.nickName);
            // Seeds the current page index read back by the event handlers, which cast it to int.
            viewPager.setTag(0);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Refreshes the newly selected page and records it so later device events
                    // refresh that same page.
                    pagerAdapter.refreshPage(position);
                    viewPager.setTag(position);
                }
            });

            // remainingDays must be computed before setupMoreMenu, which chooses the menu height
            // and entries from it.
            remainingDays = AirQualityChecker.getRemainingDays(deviceInfo.serviceEndDT);

            setupMoreMenu();
            // A window of 7 days or fewer opens the renewal prompt, unless the user opted out for
            // this class and end time.
            if (remainingDays <= 7) {
                showOrderDialog();
            }

            int normal = getResources().getColor(R.color.device_detail_fragment1_nor_end);
            int warning = getResources().getColor(R.color.device_detail_fragment1_warn_end);
            // The warning color is used only when the device is connected and its PM2.5 counts as
            // polluted; otherwise the normal color.
            if (deviceInfo.isConnected) {
                if (AirQualityChecker.isPolluted(deviceInfo.curAirInfo.pm25)) {
                    StatusBarUtils.setColor(this, warning);
                } else {
                    StatusBarUtils.setColor(this, normal);
                }
            } else {
                StatusBarUtils.setColor(this, normal);
            }

            // Registration comes last so no event arrives before deviceInfo, the adapter and the
            // page tag exist.
            EventBus.getDefault().register(this);
            MqttManager.getInstance().subscribe(deviceInfo.clientID);
        } catch (Exception e) {
            LogUtils.logError(e);
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.device_detail_fragment1_nor_end);
    }

    @OnClick({R.id.backImg, R.id.device_detail_more_layout})
    public void onClick(View view) {
        // Both bound views share this handler and are told apart by id.
        switch (view.getId()) {

            case R.id.backImg:
                onBackPressed();
                break;

            case R.id.device_detail_more_layout:
                showMoreMenu(view);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and releases the delete dialog built in setupMoreMenu.
        EventBus.getDefault().unregister(this);
        if (deleteDialog != null) {
            deleteDialog.release();
        }
    }

    void setupMoreMenu() {
        // Inflates the popup content with the application context and no parent, so the root's
        // layout params are whatever the inflated layout supplies.
        View contentView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.device_detail_school_menu, null);
        moreMenu = new MenuPopup(contentView);

        LinearLayout rootLayout = (LinearLayout)contentView.findViewById(R.id.device_menu_root_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rootLayout.getLayoutParams();

        // The dialog gets the device serial number; its callback reports success or a message to
        // show on failure.
        deleteDialog = new ConfirmDialog(this, deviceInfo.sN, new ConfirmDialog.DeleteCallback() {
            @Override
            public void onResult(ConfirmDialog dialog, boolean isDone, String msg) {
                if (isDone) {
                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent(deviceInfo, 2);
                    // Integer.parseInt throws NumberFormatException if schoolClassID is not
                    // numeric, and nothing here catches it.
                    ClassesChangeEvent classesChangeEvent = new ClassesChangeEvent(Integer.parseInt(deviceInfo.schoolClassID), false);
                    // Both events are posted before finish so other screens can drop the device
                    // and update the class.
                    EventBus.getDefault().post(deviceChangeEvent);
                    EventBus.getDefault().post(classesChangeEvent);
                    DeviceSchoolActivity.this.showToast("删除成功");
                    finish();
                } else {
                    DeviceSchoolActivity.this.showToast(msg);
                }

            }
        });

        // Each menu entry closes the popup after acting; the two navigation entries pass the class
        // id, and renewal also passes the nickname.
        contentView.findViewById(R.id.device_menu_to_buy_layout).setOnClickListener(new SafeClickListener() {
            @Override
             public void onSafeClick(View view) {
                DeviceSchoolActivity.this.navigateWithBundle(SchoolServerOrderActivity.class, SchoolServerOrderActivity.createArguments(deviceInfo.schoolClassID, deviceInfo.nickName));
                moreMenu.dismiss();
            }
        });

        contentView.findViewById(R.id.device_menu_buy_list_layout).setOnClickListener(new SafeClickListener() {
            @Override
             public void onSafeClick(View view) {
                DeviceSchoolActivity.this.navigateWithBundle(PayRecordActivity.class, PayRecordActivity.createArgs(deviceInfo.schoolClassID));
                moreMenu.dismiss();
            }
        });

        contentView.findViewById(R.id.device_menu_del_layout).setOnClickListener(new SafeClickListener() {
            @Override
             public void onSafeClick(View view) {
                deleteDialog.show();
                moreMenu.dismiss();
            }
        });

        // With 7 or more days left the renewal entry and its divider are hidden and the menu is 80
        // dp tall; otherwise both show and it is 120 dp tall.
        if (remainingDays >= 7) {
            layoutParams.height = DensityUtils.dp2px(this, 80.0F);
            rootLayout.setLayoutParams(layoutParams);
            contentView.findViewById(R.id.device_menu_to_buy_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.device_menu_buy_divider).setVisibility(View.GONE);
        } else {
            layoutParams.height = DensityUtils.dp2px(this, 120.0F);
            rootLayout.setLayoutParams(layoutParams);
            contentView.findViewById(R.id.device_menu_to_buy_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.device_menu_buy_divider).setVisibility(View.VISIBLE);
        }
    }

    void showOrderDialog() {
        final PrefStore cache = PrefStore.getInstance(MyApplication.appContext, "obroza");
        // the "don't remind again" choice is stored per class and service end time
        final String cacheKey = deviceInfo.schoolClassID + deviceInfo.serviceEndDT;
        Boolean isNoToast = (Boolean)cache.getObject(cacheKey);
        // A missing entry (never answered) or a stored false both show the prompt.
        if (isNoToast == null || !isNoToast) {
            // The dialog is built once and reused on later calls.
            if (orderDialog == null) {
                orderDialog = new OrderDialog(this, new OrderDialog.OrderCallback() {
                    @Override
                    public void onResult(OrderDialog dialog, boolean isNoToastNextTime, boolean isDelay) {
                        // The opt-out choice is saved whatever button was pressed; when isDelay is
                        // false the user is also sent to the renewal order screen.
                        cache.put(cacheKey, isNoToastNextTime);
                        if (!isDelay) {
                            dialog.dismiss();
                            DeviceSchoolActivity.this.navigateWithBundle(SchoolServerOrderActivity.class,
                                    SchoolServerOrderActivity.createArguments(deviceInfo.schoolClassID, deviceInfo.nickName));
                        }
                        dialog.dismiss();
                    }
                });

            }
            orderDialog.show();
        }
    }

    /**
     * Serves the two detail fragments and keeps references to the instances actually shown, so the
     * activity can push updates into them.
     */
    static class SchoolPagerAdapter extends FragmentPagerAdapter {
        WeakReference<DeviceSchoolActivity> activityRef;
        /**
         * The weak reference is read once into this strong field, which is what the constructor
         * and the fragments' setup use.
         */
        DeviceSchoolActivity                activity;

        DeviceDetailFirstFragment   firstFragment;
        DeviceDetailSecondFragment  secondFragment;

        public SchoolPagerAdapter(FragmentManager fm, DeviceSchoolActivity activity) {
            super(fm);
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            // Both fragments are created up front from the same DeviceInfo object the activity
            // later mutates.
            firstFragment = DeviceDetailFirstFragment.newInstance(this.activity.deviceInfo);
            secondFragment = DeviceDetailSecondFragment.newInstance(this.activity.deviceInfo);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return firstFragment;
            } else {
                return secondFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager can return restored fragments
            // without calling getItem, so the fields are replaced with the instances actually
            // attached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                firstFragment = (DeviceDetailFirstFragment) fragment;
            } else {
                secondFragment = (DeviceDetailSecondFragment) fragment;
            }
            return fragment;
        }

        public void updateServiceTime(long startTime, long endTime) {
            // Only the first page shows the service window.
            firstFragment.updateServiceTime(startTime, endTime);
        }

        @Override
        public int getCount() {
            // Any position other than 0 maps to the second fragment in getItem and refreshPage.
            return 2;
        }

        /**
         * Page 0 recolors its status display; any other index shows the second page's status tip.
         */
        public void refreshPage(int position) {
            if (position == 0) {
                firstFragment.updateStatusColor();
            } else {
                secondFragment.showStatusTip();
            }
        }
    }
}
