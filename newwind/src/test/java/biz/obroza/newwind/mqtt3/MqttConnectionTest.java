/*
 * Runs the app's MQTT client against the backend replacement. setUp logs in the demo account,
 * binds one new-wind and one cyclone device, and connects as MainActivity does. Tests then request
 * status or publish commands and wait on the Events queue for the status events that come back.
 * Some tests use separate Paho clients to take over the account's connection or to try a wrong
 * password. A freshly registered user checks that it gets no status for devices it has not bound,
 * and tearDown releases the connection after every test.
 */
package biz.obroza.newwind.mqtt3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.req.login.ReqRegister;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;
import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.PrefsHelper;
import java.security.SecureRandom;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's MQTT link (MqttConnection publishing, MqttMessageHandler posting events) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectionTest {

    private static final String PHONE = "13800138000";
    private static final String NEW_WIND = "nw20170001";
    /**
     * These are the device ids used in topics and events, while setUp binds the same serials in
     * upper case.
     */
    private static final String CYCLONE = "cy20170001";

    /** Receives the events MqttMessageHandler posts from Paho's thread. */
    public static class Events {
        /**
         * A blocking queue lets the test thread wait for events posted from another thread.
         */
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        @Subscribe
        public void onNewWind(NewWindDeviceStatusChangeEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onCyclone(CycloneDeviceStatusChangeEvent event) {
            received.add(event);
        }
    }

    private final Events events = new Events();

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(events);
        // toBlocking runs each request to completion on the test thread, so the account is logged
        // in and both devices are bound before connecting.
        login(ApiClient.service.login(new ReqLogin(PHONE, "123456")).toBlocking().first(), "123456");
        ApiClient.service.bindDevice(new ReqDeviceSN("NW20170001")).toBlocking().first();
        ApiClient.service.bindDevice(new ReqDeviceSN("CY20170001")).toBlocking().first();
        connectMqtt();
    }

    @After
    public void tearDown() {
        MqttConnection.release();
        EventBus.getDefault().unregister(events);
    }

    private static void login(RespBase<RespLogin> resp, String password) {
        // MyApplication.login must accept the response data and the plain password, or the test
        // stops here.
        assertTrue(MyApplication.login(resp.data, password));
    }

    /** As MainActivity.connectMqtt after a login, then waits (5 s at most) for the connection. */
    private static void connectMqtt() throws InterruptedException {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        String phone = prefs.getString("SP_KEY_PHONE", "");
        int random = new SecureRandom().nextInt(10000);
        // The password is the hash of phone, stored password and a random number from 0 to 9999,
        // then a comma and that number, e.g. random 7 gives hash(…7) + ",7".
        String password = EncryptUtils.hash(phone + prefs.getString("SP_KEY_PASSWORD", "") + random) + "," + random;
        MqttConnection.getInstance().connect(System.getProperty("newwind.mqtt.uri"), phone, password, phone);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // The connection is checked every 10 ms, and the assertion fails once the 5 s deadline
        // passes.
        while (!MqttConnection.getInstance().ensureConnected()) {
            assertTrue("not connected", System.nanoTime() < deadline);
            Thread.sleep(10);
        }
    }

    /** The next event of this type for this device, or null after the wait. */
    private <T> T next(Class<T> type, String clientId, long millis) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        // The remaining time is recomputed after each poll, so skipped events never lengthen the
        // total wait, and events of another type or device are dropped.
        for (long left = millis; left > 0; left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())) {
            Object event = events.received.poll(left, TimeUnit.MILLISECONDS);
            // A timed-out poll yields null, which isInstance rejects; after that check, the client
            // id is read from whichever event class was asked for.
            if (type.isInstance(event) && clientId.equals(type == NewWindDeviceStatusChangeEvent.class
                    ? ((NewWindDeviceStatusChangeEvent) event).clientId : ((CycloneDeviceStatusChangeEvent) event).clientId)) {
                return type.cast(event);
            }
        }
        return null;
    }

    private MqttNewWindDevicesStatus newWindStatus() throws InterruptedException {
        // A true result only shows the request went out, as the unbound-user test proves, so the
        // reply is awaited as an event for up to 5 s.
        assertTrue(MqttConnection.getInstance().requestStatus(NEW_WIND));
        NewWindDeviceStatusChangeEvent event = next(NewWindDeviceStatusChangeEvent.class, NEW_WIND, 5000);
        assertNotNull(event);
        return event.status;
    }

    @Test
    public void statusRequestBringsTheBoundDevicesState() throws Exception {
        MqttNewWindDevicesStatus newWind = newWindStatus();
        assertEquals(23, newWind.pm25Val);
        assertEquals(650, newWind.co2Val);
        assertEquals(24, newWind.temperatureVal);
        assertEquals(48, newWind.humidityVal);

        assertTrue(MqttConnection.getInstance().requestStatus(CYCLONE));
        CycloneDeviceStatusChangeEvent cyclone = next(CycloneDeviceStatusChangeEvent.class, CYCLONE, 5000);
        assertNotNull(cyclone);
        assertEquals(23, cyclone.status.pm25Val);
    }

    @Test
    public void powerCommandSwitchesTheDeviceAndTheNextStatusSaysSo() throws Exception {
        boolean wasOpen = newWindStatus().isOpen;

        assertTrue(MqttConnection.getInstance().publish("dev/down/control/" + NEW_WIND, 2,
                MqttCmdUtil.buildCmdPayload((byte) (wasOpen ? 0x02 : 0x01))));
        NewWindDeviceStatusChangeEvent reply = next(NewWindDeviceStatusChangeEvent.class, NEW_WIND, 5000);
        assertNotNull(reply);
        assertEquals(!wasOpen, reply.status.isOpen);
        assertEquals(!wasOpen, newWindStatus().isOpen);
    }

    @Test
    public void lostConnectionIsMadeAgainOnceTheLoginIsChecked() throws Exception {
        // The same account connecting elsewhere makes the broker drop the app's connection; the app's
        // reconnect (connectionLost, fetchConnectInfo, ensureConnected) drops the other one in turn.
        MqttClient other = new MqttClient(System.getProperty("newwind.mqtt.uri"), PHONE, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(PHONE);
        // Built like connectMqtt's password, with the fixed number 7 and EncryptUtils.hash of the
        // plain password where connectMqtt uses the stored value.
        options.setPassword((EncryptUtils.hash(PHONE + EncryptUtils.hash("123456") + 7) + ",7").toCharArray());
        other.connect(options);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Waits until the broker has dropped the other client and the app is connected again;
        // idling the main looper lets any reconnect step posted there run.
        while (other.isConnected() || !MqttConnection.getInstance().ensureConnected()) {
            assertTrue("not reconnected", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        other.close();

        assertEquals(23, newWindStatus().pm25Val);
    }

    @Test
    public void clientWithAWrongPasswordIsRefused() throws Exception {
        MqttClient client = new MqttClient(System.getProperty("newwind.mqtt.uri"), PHONE, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(PHONE);
        // The same construction with a different password, so the broker must refuse it with
        // Paho's failed-authentication reason code.
        options.setPassword((EncryptUtils.hash(PHONE + EncryptUtils.hash("654321") + 7) + ",7").toCharArray());
        try {
            client.connect(options);
            fail();
        } catch (MqttSecurityException e) {
            assertEquals(MqttException.REASON_CODE_FAILED_AUTHENTICATION, e.getReasonCode());
        } finally {
            client.close();
        }
    }

    @Test
    public void userNotBoundToTheDeviceReceivesNothingOfIt() throws Exception {
        // The demo account's connection from setUp is released first, so only the new user is
        // connected.
        MqttConnection.release();
        // 139 followed by eight digits from 10000000 to 99999999, drawn at random for the new
        // registration.
        String phone = "139" + (10000000 + new SecureRandom().nextInt(90000000));
        ApiClient.service.getSmsCode(new ReqSmscode("register", phone)).toBlocking().first();
        // The SMS code is read from the backend replacement, not from a message.
        login(ApiClient.service.register(new ReqRegister(phone, "abc123", TestBackend.get().lastSmsCode(phone)))
                .toBlocking().first(), "abc123");
        connectMqtt();

        assertTrue(MqttConnection.getInstance().requestStatus(NEW_WIND));
        // A shorter 1.5 s wait is used, because here the test passes only if nothing arrives
        // before it ends.
        assertNull(next(NewWindDeviceStatusChangeEvent.class, NEW_WIND, 1500));
    }
}
