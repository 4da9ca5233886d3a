/*
 * Exercises a device's detail screen and its panels, reached from the device pager on Home,
 * against the backend and its MQTT broker. setUp logs in as the demo account, binds both seeded
 * devices and registers Statuses, which records each status event the app posts. newWindStatus and
 * cycloneStatus poll that record for a matching status and then clear it, so each step of a test
 * waits for the device's answer to the step before. open drives Home to the device's card, opens
 * the detail and taps refresh until a status arrives. tearDown unregisters Statuses and releases
 * the MQTT connection before idling and destroying the activity.
 */
package biz.obroza.newwind.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.req.login.ReqRegister;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.ui.devices.dialogs.AuthAddDialog;
import biz.obroza.newwind.ui.devices.dialogs.CycloneScreenDialog;
import biz.obroza.newwind.ui.devices.menu.DeviceCycloneControlFragment;
import biz.obroza.newwind.ui.devices.menu.DeviceModifyNameFragment;
import biz.obroza.newwind.ui.devices.menu.DeviceNewWindControlFragment;
import biz.obroza.newwind.ui.devices.menu.DevicePersonalSettingFragment;
import biz.obroza.newwind.ui.main.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.EncryptUtils;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.BaseSuperAdapter;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/**
 * A device opened from Home, against the backend, its broker and the seeded purifiers' stand-ins: NW20170002 (NewWind,
 * category 003, in 杭州) and CY20170002 (Cyclone) are the demo account's; indoor PM2.5 23, CO2 650, 24 ℃, 48 %.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {

    private static final String PHONE = "13800138000";
    private static final String NEW_WIND = "NW20170002";
    private static final String CYCLONE = "CY20170002";

    /**
     * The statuses the devices send the app, as MqttMessageHandler posts them; seen after the screens' own handlers
     * (priority -1), so what those queue for the main thread is there by the time the test idles it.
     */
    public static class Statuses {
        /**
         * A copy-on-write list lets the waitFor loops iterate and clear it while events are added,
         * without a ConcurrentModificationException.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        @Subscribe(priority = -1)
        public void onNewWind(NewWindDeviceStatusChangeEvent event) {
            seen.add(event);
        }

        @Subscribe(priority = -1)
        public void onCyclone(CycloneDeviceStatusChangeEvent event) {
            seen.add(event);
        }
    }

    /**
     * One instance per test, registered in setUp and unregistered in tearDown.
     */
    private final Statuses statuses = new Statuses();
    /**
     * Set by open. It stays null when a test fails before reaching Home, and tearDown checks for
     * that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        // Called once per class, before any test, so the backend and broker are in place for the
        // first login.
        TestBackend.get();
    }

    @Before
    public void setUp() {
        // Each test starts logged in as the demo account, with both of its devices bound again, so
        // the Home pager has their cards.
        DeviceScreens.login(PHONE, "123456");
        bind(NEW_WIND);
        bind(CYCLONE);
        // Registered after login and binding, so the record starts empty for each test.
        EventBus.getDefault().register(statuses);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(statuses);
        // The connection is reached through getInstance(). Releasing it keeps one test's
        // connection from serving the next test's login, the same step the non-manager test takes
        // before switching users.
        MqttConnection.release();
        // events already on their way to the main thread are delivered before the looper is reset
        DeviceScreens.idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void detailShowsIndoorAndOutdoorAirAndThePowerState() {
        DeviceDetailFragment2 detail = open(NEW_WIND);
        // Takes the first recorded NewWind status, whatever it says. The expected switch label
        // then follows the device's actual state.
        MqttNewWindDevicesStatus status = newWindStatus(s -> true);
        DeviceScreens.waitFor(() -> text(detail, R.id.deviceItemPm25).equals("23"));
        assertEquals("24℃", text(detail, R.id.deviceTemperatureValTv));
        assertEquals("48%", text(detail, R.id.deviceHumidityValTv));
        assertEquals("650ppm", text(detail, R.id.deviceCo2ValTv));
        assertEquals(View.VISIBLE, view(detail, R.id.deviceNewwindLayout).getVisibility());
        assertEquals("杭州", text(detail, R.id.deviceCityNameTv));
        // Only the change from the "- -" placeholder is checked for the outdoor PM2.5.
        assertNotEquals("- -", text(detail, R.id.outerPm25ValTv));
        assertEquals(string(status.isOpen ? R.string.device_status_opened : R.string.device_status_closed),
                text(detail, R.id.deviceSwitchStateTv));
    }

    @Test
    public void aFollowedClassDeviceShowsItsAirAndTheFollowButtonOnly() {
        // Joining class C0101 makes its device NC20170001 appear among the Home cards. Leaving the
        // class again in finally restores the usual pager. toBlocking().first() waits for the
        // reply.
        ApiClient.joinSchoolClass("C0101").toBlocking().first();
        try {
            DeviceDetailFragment2 detail = open("NC20170001");
            DeviceScreens.waitFor(() -> text(detail, R.id.deviceItemPm25).equals("23"));
            assertEquals("650ppm", text(detail, R.id.deviceCo2ValTv));
            assertEquals(View.VISIBLE, view(detail, R.id.classConcernBtn).getVisibility());
            // A followed class device shows the follow button and hides the owner's personal
            // settings row.
            assertEquals(View.GONE, view(detail, R.id.devicePersonalLayout).getVisibility());
        } finally {
            ApiClient.leaveSchoolClass("C0101").toBlocking().first();
        }
    }

    @Test
    public void powerSwitchTurnsTheDeviceOnOrOffAndTheScreenFollows() {
        DeviceDetailFragment2 detail = open(NEW_WIND);
        // Records the current power state. Every later expectation is phrased relative to it, so
        // the test passes from either starting state.
        final boolean wasOpen = newWindStatus(s -> true).isOpen;
        DeviceScreens.waitFor(() -> switchText(detail).equals(string(wasOpen ? R.string.device_status_opened : R.string.device_status_closed)));

        DeviceScreens.click(view(detail, R.id.deviceSwitchIv));
        // The tap counts once a status reports the opposite isOpen. The screen is checked only
        // after that.
        newWindStatus(s -> s.isOpen != wasOpen);
        DeviceScreens.waitFor(() -> switchText(detail).equals(string(wasOpen ? R.string.device_status_closed : R.string.device_status_opened)));
        assertEquals(string(wasOpen ? R.string.device_status_closed_hint : R.string.device_status_opened_hint), DeviceScreens.lastToast());
        assertTrue(view(detail, R.id.deviceSwitchIv).isEnabled());
        // The control button is usable only while the device is on: enabled after switching on,
        // disabled after switching off.
        assertEquals(!wasOpen, view(detail, R.id.deviceControlIv).isEnabled());
    }

    @Test
    public void newWindControlsChangeModeSpeedUvAndLock() {
        DeviceDetailFragment2 detail = open(NEW_WIND);
        // The power state from the first status decides whether switchOn must tap the switch at
        // all.
        switchOn(detail, newWindStatus(s -> true).isOpen);
        DeviceScreens.click(view(detail, R.id.deviceControlIv));
        DeviceNewWindControlFragment control = child(detail, DeviceNewWindControlFragment.class);
        View root = control.getView();

        // lastNewWind asks the device for a fresh status, so the loop starts from what the device
        // reports now.
        MqttNewWindDevicesStatus status = lastNewWind();
        // Taps the mode button until the device leaves auto. Each tap waits for a changed mode, so
        // taps are not sent faster than the device answers.
        while (status.mode == MqttNewWindDevicesStatus.NEWWIND_MODE_AUTO) {
            final int mode = status.mode;
            DeviceScreens.click(root.findViewById(R.id.deviceControlModeIv));
            status = newWindStatus(s -> s.mode != mode);
        }
        final MqttNewWindDevicesStatus before = status;
        // Mode 2 shows the fresh-air label, and any other non-auto mode shows the clean label.
        DeviceScreens.waitFor(() -> text(root, R.id.deviceControlModeTv).equals(string(before.mode == 2
                ? R.string.device_new_wind_mode_new_txt : R.string.device_new_wind_mode_clean_txt)));
        // Outside auto mode, the speed button must be usable.
        assertTrue(root.findViewById(R.id.deviceControlSpeedIv).isEnabled());

        DeviceScreens.click(root.findViewById(R.id.deviceControlSpeedIv));
        final MqttNewWindDevicesStatus faster = newWindStatus(s -> s.speed != before.speed);
        // Speed steps through 1, 2, 3 and wraps: from 3, 3 % 3 + 1 = 1, and from 1, 1 % 3 + 1 = 2.
        assertEquals(before.speed % 3 + 1, faster.speed);
        DeviceScreens.waitFor(() -> text(root, R.id.deviceControlSpeedTv).equals(string(faster.speed == 3
                ? R.string.device_new_wind_speed_high_txt : faster.speed == 1 ? R.string.device_new_wind_speed_low_txt
                : R.string.device_new_wind_speed_mid_txt)));

        DeviceScreens.click(root.findViewById(R.id.deviceControlUvIv));
        assertEquals(!before.isUVOn, newWindStatus(s -> s.isUVOn != before.isUVOn).isUVOn);
        // The UV label takes the selected colour when UV turns on and the normal colour when it
        // turns off, so the colour is picked from the state before the tap.
        final int uvColour = RuntimeEnvironment.getApplication().getResources().getColor(
                before.isUVOn ? R.color.device_control_text_nor : R.color.device_control_text_sel);
        DeviceScreens.waitFor(() -> ((TextView) root.findViewById(R.id.deviceControlUvTv)).getCurrentTextColor() == uvColour);

        // the child lock leaves only itself usable, until it is taken off again
        DeviceScreens.click(root.findViewById(R.id.deviceControlKidLockIv));
        // The lock is confirmed by the device before the disabled buttons are checked.
        newWindStatus(s -> s.isKidLockOn);
        DeviceScreens.waitFor(() -> !root.findViewById(R.id.deviceControlModeIv).isEnabled()
                && root.findViewById(R.id.deviceControlKidLockIv).isEnabled());
        assertFalse(root.findViewById(R.id.deviceControlSpeedIv).isEnabled());
        DeviceScreens.click(root.findViewById(R.id.deviceControlKidLockIv));
        // Taking the lock off is confirmed by a status before the mode button is expected to be
        // usable again.
        newWindStatus(s -> !s.isKidLockOn);
        DeviceScreens.waitFor(() -> root.findViewById(R.id.deviceControlModeIv).isEnabled());
    }

    @Test
    public void cycloneControlsChangeModeAndUv() {
        DeviceDetailFragment2 detail = open(CYCLONE);
        // The Cyclone has no NewWind air block, which the next line checks.
        switchOn(detail, cycloneStatus(s -> true).isOpen);
        assertEquals(View.GONE, view(detail, R.id.deviceNewwindLayout).getVisibility());
        DeviceScreens.click(view(detail, R.id.deviceControlIv));
        DeviceCycloneControlFragment control = child(detail, DeviceCycloneControlFragment.class);
        final View root = control.getView();

        // Reaching auto first makes the switch to sleep a real change, which the device must then
        // report.
        if (lastCyclone().mode != MqttDevicesStatus.DEVICE_SPEED_AUTO) {
            DeviceScreens.click(root.findViewById(R.id.deviceControlAutoIv));
            cycloneStatus(s -> s.mode == MqttDevicesStatus.DEVICE_SPEED_AUTO);
        }
        DeviceScreens.click(root.findViewById(R.id.deviceControlSleepIv));
        cycloneStatus(s -> s.mode == MqttDevicesStatus.DEVICE_SPEED_SLEEP);
        DeviceScreens.waitFor(() -> selected(root, R.id.deviceControlSleepTv) && !selected(root, R.id.deviceControlAutoTv));
        // In sleep mode the UV button is disabled. Strong mode, mode 3, enables it again.
        assertFalse(root.findViewById(R.id.deviceControlUvIv).isEnabled());

        DeviceScreens.click(root.findViewById(R.id.deviceControlStrongIv));
        // The UV state to toggle is read from the same status that confirms strong mode.
        final boolean uvWasOn = cycloneStatus(s -> s.mode == 3).isUVOn;
        DeviceScreens.waitFor(() -> selected(root, R.id.deviceControlStrongTv) && root.findViewById(R.id.deviceControlUvIv).isEnabled());

        DeviceScreens.click(root.findViewById(R.id.deviceControlUvIv));
        cycloneStatus(s -> s.isUVOn != uvWasOn);
        // The UV label's selection must end up opposite to the state before the tap.
        DeviceScreens.waitFor(() -> selected(root, R.id.deviceControlUvTv) != uvWasOn);
    }

    @Test
    public void refreshingARunningDeviceDoesNotShowItOff() {
        DeviceDetailFragment2 detail = open(NEW_WIND);
        switchOn(detail, newWindStatus(s -> true).isOpen);
        // Toasts and recorded statuses are cleared, so only what this refresh causes is checked.
        // The refresh must not pass through an off state, so the closed hint never appears and the
        // label stays on.
        ShadowToast.reset();
        statuses.seen.clear();
        DeviceScreens.click(detail.deviceUpdateBtn);
        DeviceScreens.waitFor(() -> detail.deviceUpdateBtn.isEnabled() && !statuses.seen.isEmpty());
        assertFalse(ShadowToast.showedToast(string(R.string.device_status_closed_hint)));
        assertEquals(string(R.string.device_status_opened), switchText(detail));
    }

    @Test
    public void theCycloneFilterScreenShowsTheLifeLeftInPercent() {
        DevicePersonalSettingFragment settings = settings(open(CYCLONE));
        DeviceScreens.click(settings.getView().findViewById(R.id.deviceShowScreenIv));
        // Waits for the filter dialog. Its life left reads 2920 / 4000 = 0.73, shown as 73.
        CycloneScreenDialog dialog = DeviceScreens.waitForDialog(CycloneScreenDialog.class);
        // the seeded 2920 of 4000
        assertEquals("73", ((TextView) dialog.findViewById(R.id.deviceLeftTv)).getText().toString());
    }

    @Test
    public void renameSavesTheNameAndEveryScreenFollows() {
        DeviceDetailFragment2 detail = open(NEW_WIND);
        DevicePersonalSettingFragment settings = settings(detail);
        DeviceScreens.click(settings.getView().findViewById(R.id.deviceModifyNameIv));
        // The rename screen is pushed onto MainActivity's own fragment manager, not into the
        // detail's panel.
        DeviceModifyNameFragment rename = top(DeviceModifyNameFragment.class);
        EditText field = ((TextInputLayout) rename.getView().findViewById(R.id.modifyNameFieldLayout)).getEditText();
        View confirm = rename.getView().findViewById(R.id.dialogConfirmBtn);

        // An empty name shows the field's error and disables confirm, before any request is made.
        field.setText("");
        assertEquals("设备名称不能为空", ((TextInputLayout) rename.getView().findViewById(R.id.modifyNameFieldLayout)).getError().toString());
        assertFalse(confirm.isEnabled());

        // A random suffix from 0 to 999 makes the new name differ from one saved by an earlier run
        // in almost every case, so the title wait sees a real change.
        final String name = "卧室新风" + new SecureRandom().nextInt(1000);
        field.setText(name);
        DeviceScreens.click(confirm);
        // The name is checked in three places: the detail's title, the server's record through
        // DeviceScreens.device, and the Home pager's item.
        DeviceScreens.waitFor(() -> name.equals(text(detail, R.id.toolbar_title)));
        assertEquals("修改成功", DeviceScreens.lastToast());
        assertEquals(name, DeviceScreens.device(NEW_WIND).nickName);
        assertEquals(name, homeDevice(NEW_WIND).nickName);
    }

    @Test
    public void deleteUnbindsTheDeviceAndHomeDropsIt() {
        // A separate device is bound for this test, so deleting it leaves the two demo devices in
        // place.
        bind("NW20170001");
        DeviceDetailFragment2 detail = open("NW20170001");
        DevicePersonalSettingFragment settings = settings(detail);
        DeviceScreens.click(settings.getView().findViewById(R.id.deviceDeleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DeviceScreens.click(confirm.getActionButton(DialogAction.POSITIVE));

        DeviceScreens.waitFor(() -> "删除成功".equals(DeviceScreens.lastToast()));
        // The detail fragment is removed, Home's pager drops the card, and the server no longer
        // has the device.
        DeviceScreens.waitFor(() -> !detail.isAdded());
        DeviceScreens.waitFor(() -> homeDevice("NW20170001") == null);
        assertNull(DeviceScreens.device("NW20170001"));
    }

    @Test
    public void managerLetsAUserUseTheDeviceAndTakesItBack() {
        // A freshly registered user to grant access to.
        String other = register();
        DeviceDetailFragment2 detail = open(CYCLONE);
        DevicePersonalSettingFragment settings = settings(detail);
        // The demo account manages the Cyclone, so the management row is visible.
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.deviceMgrLayout).getVisibility());
        DeviceScreens.click(settings.getView().findViewById(R.id.deviceAuthMgrIv));
        final DeviceAuthMgrFragment auth = top(DeviceAuthMgrFragment.class);
        DeviceScreens.click(auth.getView().findViewById(R.id.authAddTv));
        // AuthAddDialog is a DialogFragment in the auth screen's child fragment manager, found by
        // its tag. Its views live on its Dialog.
        AuthAddDialog add = (AuthAddDialog) auth.getChildFragmentManager().findFragmentByTag("AuthAddDialog");
        TextView phone = add.getDialog().findViewById(R.id.phoneFieldLayout);
        TextView hint = add.getDialog().findViewById(R.id.errHintTv);
        View confirm = add.getDialog().findViewById(R.id.confirmBtn);

        // Empty and seven-digit numbers are refused in the dialog, with a hint, before any
        // request.
        DeviceScreens.click(confirm);
        assertEquals(string(R.string.phone_num_empty), hint.getText().toString());
        phone.setText("1380013");
        DeviceScreens.click(confirm);
        assertEquals(string(R.string.phone_error_hint), hint.getText().toString());

        phone.setText(other);
        DeviceScreens.click(confirm);
        // The auth list reloads with the one user just granted access.
        DeviceScreens.waitFor(() -> auth.adapter.getCount() == 1);
        assertEquals("授权成功", DeviceScreens.lastToast());
        assertEquals(other, auth.adapter.getItem(0).phone);

        View row = row(auth.listView, 0);
        // The row is swiped left before its delete control is clicked.
        swipeLeft(row);
        DeviceScreens.click(row.findViewById(R.id.delete_item));
        DeviceScreens.waitFor(() -> auth.adapter.getCount() == 0);
        assertEquals("操作成功", DeviceScreens.lastToast());
    }

    @Test
    public void aUserWhoIsNotTheManagerSeesNoAuthorisationRow() {
        String other = register();
        // The second user is authorised through the API, and the manager's MQTT connection is
        // released. The app then logs in again as that user, with the password that register set.
        ApiClient.authDevice(CYCLONE, other).toBlocking().first();
        MqttConnection.release();
        DeviceScreens.login(other, "abc123");
        DevicePersonalSettingFragment settings = settings(open(CYCLONE));
        assertEquals(View.GONE, settings.getView().findViewById(R.id.deviceMgrLayout).getVisibility());
    }

    @Test
    public void offlineDeviceHasItsControlsDisabled() throws Exception {
        DeviceDetailFragment2 detail = open(CYCLONE);
        // Waits for a first Cyclone status, so the screen shows the device online before it goes
        // offline.
        cycloneStatus(s -> true);
        DeviceScreens.waitFor(() -> view(detail, R.id.deviceSwitchIv).isEnabled());

        // A client connected to the broker as another freshly registered user, used here to
        // publish on the device's connection topic.
        MqttClient network = networkOf("cy20170002");
        try {
            // Publishes a payload of 0, at QoS 1 and not retained, which must make the screen show
            // the device offline. The finally block publishes 1 to bring it back for later tests.
            network.publish("dev/up/conn/cy20170002", new byte[]{0}, 1, false);
            DeviceScreens.waitFor(() -> switchText(detail).equals(string(R.string.device_status_offline)));
            assertFalse(view(detail, R.id.deviceSwitchIv).isEnabled());
            assertFalse(view(detail, R.id.deviceControlIv).isEnabled());
            assertEquals("- -", text(detail, R.id.deviceItemPm25));

            // A tap while offline sends nothing: the label stays offline and no new status is
            // recorded.
            int seen = statuses.seen.size();
            view(detail, R.id.deviceSwitchIv).performClick();
            DeviceScreens.idle();
            assertEquals(string(R.string.device_status_offline), switchText(detail));
            assertEquals(seen, statuses.seen.size());
        } finally {
            network.publish("dev/up/conn/cy20170002", new byte[]{1}, 1, false);
            network.disconnect();
            network.close();
        }
    }

    @Test
    public void controlWithoutAnAnswerTimesOut() throws InterruptedException {
        // CY20170001 is bound for this test and bound back in finally, since the test removes it
        // from the account.
        bind("CY20170001");
        DeviceDetailFragment2 detail = open("CY20170001");
        DeviceScreens.waitFor(() -> view(detail, R.id.deviceSwitchIv).isEnabled());
        // the device is taken from this account elsewhere: it still obeys, but its answers go to its users only
        ApiClient.removeDevice("CY20170001").toBlocking().first();

        // Robolectric draws no frames, so the test turns the spinner's first and last frames itself; the code
        // times the answer on the wall clock between them.
        ShadowView.setUseRealViewAnimations(true);
        try {
            View power = view(detail, R.id.deviceSwitchIv);
            DeviceScreens.click(power);
            // The tap starts the spinner. The first getTransformation gives it a start time, so it
            // counts as running.
            Animation spinner = power.getAnimation();
            spinner.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            // The looper is idled every 10 ms for 2.1 s of wall-clock time. The power button stays
            // disabled throughout, because the spinner has not ended.
            long end = System.currentTimeMillis() + 2100;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse(power.isEnabled());
            // Steps the spinner 600 ms at a time until it has ended. Only then does the timeout
            // toast appear and the button come back.
            for (long t = SystemClock.uptimeMillis(); !spinner.hasEnded(); t += 600) {
                spinner.getTransformation(t, new Transformation());
            }
            DeviceScreens.idle();
            assertEquals(string(R.string.net_device_control_timeout), DeviceScreens.lastToast());
            assertTrue(power.isEnabled());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            // Turning real animations off again keeps the setting from reaching later tests.
            bind("CY20170001");
        }
    }

    // Home, once logged in and connected, then the device's card, then the refresh the user taps for its state now.
    private DeviceDetailFragment2 open(final String sn) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // ensureConnected is polled until it returns true, so statuses can reach the app before
        // the device is opened.
        DeviceScreens.waitFor(() -> MqttConnection.getInstance().ensureConnected());
        final RecyclerViewPager pager = main.findViewById(R.id.deviceViewPager);
        // The device's card appears in the adapter only after Home has loaded the device list.
        DeviceScreens.waitFor(() -> position(pager, sn) >= 0);
        final int position = position(pager, sn);
        // Each attempt scrolls toward the card and runs 500 ms of looper time. Attempts repeat
        // until that position has a laid-out holder, which row needs.
        DeviceScreens.waitFor(() -> {
            pager.smoothScrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pager.findViewHolderForAdapterPosition(position) != null;
        });
        DeviceScreens.click(row(pager, position).findViewById(R.id.contentView));
        final DeviceDetailFragment2 detail = top(DeviceDetailFragment2.class);
        // A title matching Home's nickname for the device shows that the detail has loaded this
        // device.
        DeviceScreens.waitFor(() -> text(detail, R.id.toolbar_title).equals(homeDevice(sn).nickName));

        // The record is cleared first, so the status awaited comes after the refresh. The refresh
        // is over when its button is enabled again.
        statuses.seen.clear();
        DeviceScreens.click(detail.deviceUpdateBtn);
        DeviceScreens.waitFor(() -> detail.deviceUpdateBtn.isEnabled() && !statuses.seen.isEmpty());
        return detail;
    }

    private DevicePersonalSettingFragment settings(DeviceDetailFragment2 detail) {
        // The settings button opens DevicePersonalSettingFragment in the detail's own container,
        // so child finds it.
        DeviceScreens.click(view(detail, R.id.deviceSettingsIv));
        return child(detail, DevicePersonalSettingFragment.class);
    }

    /**
     * isOpen is the state from the last status. When the device is off, the switch is tapped once.
     * Either way the method returns once the control button is enabled.
     */
    private void switchOn(DeviceDetailFragment2 detail, boolean isOpen) {
        if (!isOpen) {
            DeviceScreens.waitFor(() -> view(detail, R.id.deviceSwitchIv).isEnabled());
            DeviceScreens.click(view(detail, R.id.deviceSwitchIv));
        }
        DeviceScreens.waitFor(() -> view(detail, R.id.deviceControlIv).isEnabled());
    }

    /** The first status from the NewWind since the last clear that matches, waited for. */
    private MqttNewWindDevicesStatus newWindStatus(java.util.function.Predicate<MqttNewWindDevicesStatus> match) {
        final MqttNewWindDevicesStatus[] found = new MqttNewWindDevicesStatus[1];
        DeviceScreens.waitFor(() -> {
            for (Object e : statuses.seen) {
                if (e instanceof NewWindDeviceStatusChangeEvent && match.test(((NewWindDeviceStatusChangeEvent) e).status)) {
                    found[0] = ((NewWindDeviceStatusChangeEvent) e).status;
                    // Clearing on a match makes the next call wait for a newer status, never this
                    // one or an older one.
                    statuses.seen.clear();
                    return true;
                }
            }
            return false;
        });
        // Idles, so that the screen's own handlers, queued before this subscriber ran, have
        // updated the views before the caller checks them.
        DeviceScreens.idle();
        return found[0];
    }

    /**
     * Works like newWindStatus, for Cyclone statuses.
     */
    private MqttDevicesStatus cycloneStatus(java.util.function.Predicate<MqttDevicesStatus> match) {
        final MqttDevicesStatus[] found = new MqttDevicesStatus[1];
        DeviceScreens.waitFor(() -> {
            for (Object e : statuses.seen) {
                if (e instanceof CycloneDeviceStatusChangeEvent && match.test(((CycloneDeviceStatusChangeEvent) e).status)) {
                    found[0] = ((CycloneDeviceStatusChangeEvent) e).status;
                    statuses.seen.clear();
                    return true;
                }
            }
            return false;
        });
        DeviceScreens.idle();
        return found[0];
    }

    private MqttNewWindDevicesStatus lastNewWind() {
        // Asks the device for its current status instead of using one already recorded.
        // requestStatus and the MQTT topics take the serial in lower case.
        statuses.seen.clear();
        MqttConnection.getInstance().requestStatus("nw20170002");
        return newWindStatus(s -> true);
    }

    private MqttDevicesStatus lastCyclone() {
        statuses.seen.clear();
        MqttConnection.getInstance().requestStatus("cy20170002");
        return cycloneStatus(s -> true);
    }

    private static String register() {
        // 10000000 plus a value in [0, 90000000) gives an eight-digit number from 10000000 to
        // 99999999, so the phone has 11 digits after 139.
        String phone = "139" + (10000000 + new SecureRandom().nextInt(90000000));
        ApiClient.service.getSmsCode(new ReqSmscode("register", phone)).toBlocking().first();
        // The SMS code the backend sent for this phone is read back from the backend itself. The
        // password abc123 is what the other helpers log in with.
        ApiClient.service.register(new ReqRegister(phone, "abc123", TestBackend.get().lastSmsCode(phone))).toBlocking().first();
        return phone;
    }

    /** Another user's MQTT link, standing in for the device's network going away and coming back. */
    private static MqttClient networkOf(String device) throws Exception {
        String phone = register();
        // The client id and user name are both the new phone. The broker address comes from the
        // newwind.mqtt.uri system property.
        MqttClient client = new MqttClient(System.getProperty("newwind.mqtt.uri"), phone, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(phone);
        options.setPassword((EncryptUtils.hash(phone + EncryptUtils.hash("abc123") + 7) + ",7").toCharArray());
        client.connect(options);
        return client;
    }

    private static void bind(String sn) {
        ApiClient.service.bindDevice(new ReqDeviceSN(sn)).toBlocking().first();
    }

    private DeviceInfo homeDevice(String sn) {
        RecyclerViewPager pager = main.findViewById(R.id.deviceViewPager);
        int position = position(pager, sn);
        // Returns null when the pager has no card for sn.
        return position < 0 ? null : adapter(pager).getItem(position);
    }

    @SuppressWarnings("unchecked")
    private static BaseSuperAdapter<DeviceInfo> adapter(RecyclerViewPager pager) {
        return (BaseSuperAdapter<DeviceInfo>) pager.getAdapter();
    }

    /**
     * Returns the adapter position of the card with this serial. It returns -1 when the card is
     * absent or the adapter is not set yet.
     */
    private static int position(RecyclerViewPager pager, String sn) {
        BaseSuperAdapter<DeviceInfo> adapter = adapter(pager);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (sn.equals(adapter.getItem(i).sn)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(RecyclerView list, int position) {
        DeviceScreens.idle();
        // Throws NullPointerException when that position has no view holder yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends a down near the right edge, a 30 px move that starts the drag, then a move and an up
     * half a row width to the left, 10 ms apart. A 1000 px row goes from x 990 to 490.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 30, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - row.getWidth() / 2f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        DeviceScreens.idle();
    }

    private <T extends Fragment> T top(Class<T> type) {
        DeviceScreens.idle();
        // Returns null when no fragment has that tag.
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    // The detail's bottom panel starts its screens in its own container, within the detail.
    private static <T extends Fragment> T child(DeviceDetailFragment2 detail, Class<T> type) {
        DeviceScreens.idle();
        // Returns null when the detail's child manager has no fragment with that tag.
        return type.cast(detail.getChildFragmentManager().findFragmentByTag(type.getName()));
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String switchText(DeviceDetailFragment2 detail) {
        return text(detail, R.id.deviceSwitchStateTv);
    }

    /**
     * A label counts as selected when its text uses the selected control colour.
     */
    private static boolean selected(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor()
                == RuntimeEnvironment.getApplication().getResources().getColor(R.color.device_control_text_sel);
    }

    private static String string(int res) {
        // Reads the string from the app's resources, so the expected text follows the current
        // locale's resources.
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
