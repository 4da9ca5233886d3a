package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.resp.RespDeviceList;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.mqtt3.MqttManager;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.device.detail.DeviceDetailSecondFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;

/** The device detail pages against the backend replacement, its broker and its device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailScreensTest {
    private static Backend backend;
    private final List<DeviceStatusChangeEvent> statuses = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
        System.setProperty("globaluser.mqtt.uri", "tcp://127.0.0.1:" + backend.mqttPort());
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStatus(DeviceStatusChangeEvent event) {
        statuses.add(event);
    }

    /** The user's device with this SN as the device list route gives it. */
    private static DeviceInfo listed(String sn) {
        AtomicReference<RespBase<RespDeviceList>> list = new AtomicReference<>();
        ApiClient.getDeviceList(0, DeviceScreensTest.subscriber(list));
        idleUntil(() -> list.get() != null);
        assertEquals(list.get().msg, 0, list.get().code);
        for (DeviceInfo d : list.get().data.devices) {
            if (d.sN.equals(sn)) return d;
        }
        throw new AssertionError(sn + " not listed");
    }

    /** Subscribes to the device as its detail screen does, and waits for the status it answers with. */
    private void subscribe(DeviceInfo device) {
        int before = statuses.size();
        MqttManager.getInstance().subscribe(device.clientID);
        idleUntil(() -> statuses.size() > before || MqttManager.getInstance().isConnected() && retry(device, before));
        idleUntil(() -> statuses.size() > before);
    }

    private boolean retry(DeviceInfo device, int before) {
        if (statuses.size() == before) MqttManager.getInstance().subscribe(device.clientID);
        return statuses.size() > before;
    }

    /** The page as its screen hosts it: added while the screen is created, shown when it is. */
    private static DeviceDetailSecondFragment openChartPage(DeviceInfo device) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        DeviceDetailSecondFragment page = DeviceDetailSecondFragment.newInstance(device);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.start().postCreate(null).resume().visible();
        return page;
    }

    private static void clickLater(View page, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.findViewById(id).performClick();
    }

    @Test
    public void theControlBarCommandsTheDeviceAndFollowsItsState() {
        DeviceScreensTest.signUp("abcdef");
        DeviceScreensTest.bind("CY20170002");
        DeviceInfo device = listed("CY20170002");
        subscribe(device);
        View page = openChartPage(device).getView();
        View power = page.findViewById(R.id.device_control_bar_switch_icon);
        View strong = page.findViewById(R.id.device_control_bar_strong_text);

        if (!power.isSelected()) {
            clickLater(page, R.id.device_control_bar_switch_icon);
            idleUntil(power::isSelected);
        }
        clickLater(page, R.id.device_control_bar_strong_icon);
        idleUntil(strong::isSelected);
        assertEquals(3, statuses.get(statuses.size() - 1).status.mode);

        clickLater(page, R.id.device_control_bar_switch_icon);
        idleUntil(() -> !power.isSelected());
        assertFalse(statuses.get(statuses.size() - 1).status.isOpen);
        assertFalse(strong.isSelected());
    }

    @Test
    public void theChartShowsTheSelectedHoursIndoorAndOutdoorPm25() {
        DeviceScreensTest.signUp("abcdef");
        DeviceScreensTest.bind("CY20170001");
        DeviceInfo device = listed("CY20170001");
        subscribe(device);
        View page = openChartPage(device).getView();
        TextView indoor = page.findViewById(R.id.device_detail_in_aqi_val_text);
        TextView outdoor = page.findViewById(R.id.device_detail_out_aqi_val_text);

        idleUntil(() -> indoor.getText().length() > 0);
        assertEquals("23", indoor.getText().toString());
        assertEquals("59", outdoor.getText().toString());
    }
}
