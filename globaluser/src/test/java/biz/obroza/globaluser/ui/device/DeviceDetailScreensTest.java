/*
 * Opens the device detail screens the way the device list does, against the test backend's HTTP
 * API and MQTT broker, and checks them through the status events the app posts on EventBus. Each
 * test signs up a new account and gets a device onto it, either by serial number or by joining a
 * school class. It then finds the device in the list, opens a screen with it and waits for a
 * status event. Commands are checked both on screen, through the selected state of the control bar
 * icons, and through the last recorded status. The backend is shared by the JVM, while statuses
 * and controller belong to each test.
 */
package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.req.ReqSchoolClassAdd;
import biz.obroza.globaluser.model.resp.RespDeviceList;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.mqtt3.MqttCmdUtil;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.device.detail.DeviceDetailFirstFragment;
import biz.obroza.globaluser.ui.device.detail.DeviceDetailSecondFragment;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalActivity;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalWithDetectorActivity;
import biz.obroza.globaluser.ui.device.detail.DeviceSchoolActivity;
import biz.obroza.globaluser.ui.device.pay.SchoolServerOrderActivity;
import biz.obroza.globaluser.ui.device.views.OrderDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device detail pages against the backend replacement, its broker and its device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailScreensTest {
    /**
     * Shared by all tests in the class and started once through TestBackend.
     */
    private static Backend backend;
    /**
     * Every DeviceStatusChangeEvent posted while a test runs, in posting order. Tests treat the
     * last one as the device's current state, and compare the size against a count taken earlier
     * to wait for a new one.
     */
    private final List<DeviceStatusChangeEvent> statuses = new ArrayList<>();
    /**
     * Set by openScreen; it stays null when a test never opens a screen, hence the check in close.
     */
    private ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
        // Points globaluser.mqtt.uri at the backend's broker before any test builds a screen or
        // uses MqttManager.
        System.setProperty("globaluser.mqtt.uri", "tcp://127.0.0.1:" + backend.mqttPort());
    }

    @Before
    public void listen() {
        // Registered before each test so no status event from the screen's start is missed; close
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Destroys the screen so it does not carry into the next test.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Subscribe
    public void onStatus(DeviceStatusChangeEvent event) {
        statuses.add(event);
    }

    /** The user's device with this SN as the device list route gives it. */
    private static DeviceInfo listed(String sn) {
        // Calls the list route with argument 0 as given and fails on a non-zero response code,
        // using the server's msg as the message. It returns the entry whose sN matches, and the
        // screens are opened with that entry.
        AtomicReference<RespBase<RespDeviceList>> list = new AtomicReference<>();
        ApiClient.getDeviceList(0, subscriber(list));
        idleUntil(() -> list.get() != null);
        assertEquals(list.get().msg, 0, list.get().code);
        for (DeviceInfo d : list.get().data.devices) {
            if (d.sN.equals(sn)) return d;
        }
        throw new AssertionError(sn + " not listed");
    }

    /** Asks the device for its status as the detail screens do, and waits for it: the device's reading of this hour. */
    private void report(DeviceInfo device) {
        // Subscribes only once MqttManager reports a connection. The count taken first lets the
        // wait tell the new status from earlier ones.
        idleUntil(() -> MqttManager.getInstance().isConnected());
        int before = statuses.size();
        MqttManager.getInstance().subscribe(device.clientID);
        idleUntil(() -> statuses.size() > before);
    }

    /**
     * The screen as the device list opens it. The device's status answer waits until the screen has drawn its
     * pages, as it does over a real network; the local broker would otherwise answer before the first frame.
     */
    private <T extends Activity> T openScreen(Class<T> screen, DeviceInfo device) {
        // Waits for the broker connection before building the screen. The count taken next
        // separates the screen's status answer from earlier events.
        idleUntil(() -> MqttManager.getInstance().isConnected());
        int before = statuses.size();
        Bundle extras = new Bundle();
        // The device travels as the Parcelable extra INTENT_DEVICE_DETAIL_INFO, as the list sends
        // it.
        extras.putParcelable("INTENT_DEVICE_DETAIL_INFO", device);
        // The screen is built and given 100 ms of main-looper time while this thread holds the
        // MqttManager instance's monitor. Any code synchronized on that instance waits until the
        // block ends, which holds back the status answer until the pages have been drawn.
        synchronized (MqttManager.getInstance()) {
            controller = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Returns only after a new status event has arrived.
        idleUntil(() -> statuses.size() > before);
        return screen.cast(controller.get());
    }

    private static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        // Returns the first attached fragment of the type, and fails the test if the screen has
        // none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void clickLater(View page, int id) {
        // Lets 600 ms of main-looper time pass before clicking, so delayed work the screen posted
        // up to then runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.findViewById(id).performClick();
    }

    @Test
    public void theControlBarCommandsTheDeviceAndFollowsItsState() {
        signUp("abcdef");
        DeviceScreensTest.bind("CY20170002");
        DeviceInfo device = listed("CY20170002");
        DevicePersonalWithDetectorActivity screen = openScreen(DevicePersonalWithDetectorActivity.class, device);
        View page = page(screen, DeviceDetailFirstFragment.class).getView();
        // If the control bar is hidden, the test taps tempLayout so that it shows.
        if (page.findViewById(R.id.device_detail_control_bar).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.tempLayout).performClick();
        }
        View power = page.findViewById(R.id.device_control_bar_switch_icon);
        View strong = page.findViewById(R.id.device_control_bar_strong_text);

        // Strong mode is tested from the on state, so the device is switched on first if needed.
        if (!power.isSelected()) {
            clickLater(page, R.id.device_control_bar_switch_icon);
            idleUntil(power::isSelected);
        }
        clickLater(page, R.id.device_control_bar_strong_icon);
        idleUntil(strong::isSelected);
        // Once the strong icon is selected, the device's reported mode must be 3.
        assertEquals(3, statuses.get(statuses.size() - 1).status.mode);

        clickLater(page, R.id.device_control_bar_switch_icon);
        idleUntil(() -> !power.isSelected());
        // Turning off must clear isOpen and strong mode's selection.
        assertFalse(statuses.get(statuses.size() - 1).status.isOpen);
        assertFalse(strong.isSelected());

        // the phone turned: the screen is made anew from what it saved, pages to its chart and back, and its bar still works
        int seen = statuses.size();
        // recreate rebuilds the activity from its saved state; the wait needs a fresh status event
        // for the new instance.
        controller.recreate();
        idleUntil(() -> statuses.size() > seen);
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // The first page's view is looked up again, because the earlier views belong to the
        // destroyed activity.
        View turned = page((FragmentActivity) controller.get(), DeviceDetailFirstFragment.class).getView();
        View turnedPower = turned.findViewById(R.id.device_control_bar_switch_icon);
        clickLater(turned, R.id.device_control_bar_switch_icon);
        idleUntil(turnedPower::isSelected);
        assertTrue(statuses.get(statuses.size() - 1).status.isOpen);
    }

    @Test
    public void theChartShowsTheSelectedHoursIndoorAndOutdoorPm25() {
        signUp("abcdef");
        DeviceScreensTest.bind("CY20170001");
        DeviceInfo device = listed("CY20170001");
        // A status is requested and received before the screen opens, which gives the device's
        // reading for this hour.
        report(device);
        DevicePersonalWithDetectorActivity screen = openScreen(DevicePersonalWithDetectorActivity.class, device);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The chart is the pager's second page, DeviceDetailSecondFragment.
        View page = page(screen, DeviceDetailSecondFragment.class).getView();
        TextView indoor = page.findViewById(R.id.device_detail_in_aqi_val_text);
        TextView outdoor = page.findViewById(R.id.device_detail_out_aqi_val_text);

        // The value text stays empty until data arrives; 23 and 59 are what the test backend gives
        // for this device.
        idleUntil(() -> indoor.getText().length() > 0);
        assertEquals("23", indoor.getText().toString());
        assertEquals("59", outdoor.getText().toString());
    }

    @Test
    public void theNewWindScreenTurnsTheDeviceOnAndOff() {
        signUp("abcdef");
        DeviceScreensTest.bind("NW20170002");
        DevicePersonalActivity screen = openScreen(DevicePersonalActivity.class, listed("NW20170002"));
        View power = screen.findViewById(R.id.device_control_bar_switch_icon);
        // The starting state is read from the last status, so the test works whether the device
        // starts on or off.
        boolean wasOn = statuses.get(statuses.size() - 1).status.isOpen;

        clickLater(screen.getWindow().getDecorView(), R.id.device_control_bar_switch_icon);
        // Waits until the switch shows the opposite state; the device's reported isOpen must then
        // match it.
        idleUntil(() -> power.isSelected() != wasOn);
        assertEquals(!wasOn, statuses.get(statuses.size() - 1).status.isOpen);
    }

    @Test
    public void theNewWindScreenTakesStrongMode() {
        signUp("abcdef");
        DeviceScreensTest.bind("NW20170001");
        DevicePersonalActivity screen = openScreen(DevicePersonalActivity.class, listed("NW20170001"));
        View power = screen.findViewById(R.id.device_control_bar_switch_icon);
        // The switch is turned on first if needed, so the strong mode command is given while on.
        if (!power.isSelected()) {
            clickLater(screen.getWindow().getDecorView(), R.id.device_control_bar_switch_icon);
            idleUntil(power::isSelected);
        }
        clickLater(screen.getWindow().getDecorView(), R.id.device_control_bar_strong_icon);
        TextView mode = screen.findViewById(R.id.device_detail_curmode_text);
        // Here the mode label is checked, not the icon.
        idleUntil(() -> "强劲模式".equals(mode.getText().toString()));
        // this bar's device has no UV
        assertFalse(screen.findViewById(R.id.device_control_bar_uv_text).isEnabled());

        // the device locks and unlocks: the switch looks as before
        String clientId = statuses.get(statuses.size() - 1).clientId;
        // The same status object is posted twice, with isLocked flipped between the posts and the
        // clientId of the device's last event.
        MqttDevicesStatus status = statuses.get(statuses.size() - 1).status;
        status.isLocked = true;
        EventBus.getDefault().post(new DeviceStatusChangeEvent(status, clientId));
        status.isLocked = false;
        EventBus.getDefault().post(new DeviceStatusChangeEvent(status, clientId));
        idle();
        // After unlocking, the switch must be selected again and keep its state-list background.
        assertTrue(power.isSelected());
        assertTrue(power.getBackground() instanceof StateListDrawable);

        // it goes offline while on
        EventBus.getDefault().post(new DeviceNetChangeEvent(false, clientId));
        // An offline DeviceNetChangeEvent for this clientId must deselect the switch even though
        // the last status was on.
        idle();
        assertFalse(power.isSelected());
    }

    @Test
    public void aClassDeviceWhoseServiceHasEndedStaysLocked() {
        signUp("abcdef");
        // Joining a class, rather than binding a serial number, puts the class's device on the
        // account.
        AtomicReference<RespBase> joined = new AtomicReference<>();
        // 初二三班, whose service has ended
        ApiClient.addSchoolClass(new ReqSchoolClassAdd(3), subscriber(joined));
        idleUntil(() -> joined.get() != null);
        DeviceInfo device = listed("NC20170002");
        DeviceSchoolActivity screen = openScreen(DeviceSchoolActivity.class, device);
        TextView mode = page(screen, DeviceDetailFirstFragment.class).getView().findViewById(R.id.device_detail_curmode_text);
        // On opening, the mode label reads 锁定状态.
        assertEquals("锁定状态", mode.getText().toString());

        // a command finds it as it was
        MqttDevicesStatus before = statuses.get(statuses.size() - 1).status;
        // The command goes straight to the device's control topic at QoS 2, without the screen.
        // Its byte is chosen from the last isOpen.
        int seen = statuses.size();
        MqttManager.getInstance().publish("dev/down/control/" + device.clientID, 2, MqttCmdUtil.encodeControlCmd((byte) (before.isOpen ? 2 : 1)));
        idleUntil(() -> statuses.size() > seen);
        // A new status must arrive, and it must keep the previous isOpen.
        assertEquals(before.isOpen, statuses.get(statuses.size() - 1).status.isOpen);
    }

    @Test
    public void aSchoolDeviceWhoseServiceEndsWithinAWeekOffersToOrderMore() {
        signUp("abcdef");
        AtomicReference<RespBase> joined = new AtomicReference<>();
        ApiClient.addSchoolClass(new ReqSchoolClassAdd(1), subscriber(joined));
        idleUntil(() -> joined.get() != null);
        DeviceInfo device = listed("NC20170001");
        // as the list gives it three days before the class's service ends
        device.serviceEndDT = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3);
        // openScreen returns once a status has arrived, and by then the offer should be up.
        openScreen(DeviceSchoolActivity.class, device);

        // The order offer must be the latest dialog, and it must be showing.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof OrderDialog && offer.isShowing());
        offer.findViewById(R.id.device_order_buy).performClick();
        idle();
        // Tapping buy must start SchoolServerOrderActivity and close the dialog.
        assertEquals(SchoolServerOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(offer.isShowing());
    }
}
