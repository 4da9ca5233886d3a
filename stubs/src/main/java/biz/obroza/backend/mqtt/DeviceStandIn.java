// Stands in for an air purifier on the vendor's broker: a Cyclone (category "001", 5-byte status) or a
// NewWind fresh-air unit (any other category, e.g. "003"; 19-byte status), in the layouts the app's
// MqttCmdUtil parses. It says its status when it comes online, answers dev/down/sta/<id> with it, and applies each
// dev/down/control/<id> command byte before publishing the new status; while locked it applies none.
package biz.obroza.backend.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.function.BooleanSupplier;

public class DeviceStandIn implements MqttCallback {

    private static final int PM25 = 23;
    private static final int CO2 = 650;
    private static final int TEMPERATURE = 24;
    private static final int HUMIDITY = 48;

    private final String id;
    private final boolean cyclone;
    /** The store's lock: a class device whose service has ended, or a device with a spent filter. */
    private final BooleanSupplier locked;
    private MqttClient client;

    private boolean power = true;
    /** Mode bits 5-6: Cyclone 0 sleep, 1 auto, 2 strong; NewWind 0 clean, 1 auto, 2 fresh air. */
    private int mode = 1;
    /** Speed bits 1-2: 1 low, 2 mid, 3 high. */
    private int speed = 2;
    private boolean uv;
    private boolean kidLock;
    /** Cyclone: {filter}; NewWind: {low, mid, high, carbon, UV lamp}: the seeded strainers' remaining lives. */
    private final int[] lives;

    private DeviceStandIn(String id, String category, int[] lives, BooleanSupplier locked) {
        this.id = id;
        this.cyclone = "001".equals(category);
        this.lives = lives;
        this.locked = locked;
    }

    public static DeviceStandIn start(String brokerUri, String mqttClientId, String category, int[] lives, BooleanSupplier locked) {
        DeviceStandIn device = new DeviceStandIn(mqttClientId, category, lives, locked);
        try {
            device.client = new MqttClient(brokerUri, mqttClientId, new MemoryPersistence());
            device.client.setCallback(device);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            device.client.connect(options);
            device.client.subscribe(new String[]{"dev/down/control/" + mqttClientId, "dev/down/sta/" + mqttClientId},
                    new int[]{2, 1});
            device.publish("dev/up/conn/" + mqttClientId, new byte[]{1});
            device.publishStatus();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
        return device;
    }

    /** Sets filter {@code index} (see {@link #lives}) back to its full life and publishes the status. */
    public synchronized void resetFilter(int index, int life) {
        lives[index] = life;
        publishStatus();
    }

    /** Says it goes offline, then leaves the broker. */
    public void stop() {
        try {
            publish("dev/up/conn/" + id, new byte[]{0});
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void messageArrived(String topic, MqttMessage message) {
        if (topic.startsWith("dev/down/control/") && message.getPayload().length == 1 && !locked.getAsBoolean()) {
            apply(message.getPayload()[0]);
        }
        publishStatus();
    }

    /** 1/2 power on/off, 9/10 UV on/off, 3 sleep, 4 auto, 5 strong (mode bits 0/1/2, as both apps' Cyclone parser and
     *  globaluser's personal purifier read them); NewWind 14 clean, 15 auto, 16 fresh air, 17/18/19 speed low/mid/high,
     *  26/27 kid lock on/off. Other bytes change nothing. */
    private void apply(byte cmd) {
        if (cmd == 1 || cmd == 2) {
            power = cmd == 1;
        } else if (cmd == 9 || cmd == 10) {
            uv = cmd == 9;
        } else if (cmd >= 3 && cmd <= 5) {
            mode = cmd - 3;
            speed = cmd - 2;
        } else if (!cyclone && cmd >= 14 && cmd <= 16) {
            mode = cmd - 14;
        } else if (!cyclone && cmd >= 17 && cmd <= 19) {
            speed = cmd - 16;
        } else if (!cyclone && (cmd == 26 || cmd == 27)) {
            kidLock = cmd == 26;
        }
    }

    /** b0: bit0 power, bits1-2 speed, bit3 device lock, bit4 UV, bits5-6 mode, bit7 kid lock (NewWind). */
    private byte[] status() {
        int b0 = (power ? 1 : 0) | speed << 1 | (locked.getAsBoolean() ? 1 << 3 : 0) | (uv ? 1 << 4 : 0) | mode << 5;
        if (cyclone) {
            // b1-2 filter life, b3-4 PM2.5
            return new byte[]{(byte) b0, (byte) (lives[0] >> 8), (byte) lives[0], (byte) (PM25 >> 8), (byte) PM25};
        }
        b0 |= kidLock ? 1 << 7 : 0;
        // b1-2 low filter, b3-4 PM2.5, b5-6 UV lamp, b7-8 CO2, b9 temperature, b10 humidity,
        // b11-13 mid filter, b14-16 high filter, b17-18 carbon filter
        return new byte[]{(byte) b0, (byte) (lives[0] >> 8), (byte) lives[0], (byte) (PM25 >> 8), (byte) PM25,
                (byte) (lives[4] >> 8), (byte) lives[4], (byte) (CO2 >> 8), (byte) CO2, (byte) TEMPERATURE, (byte) HUMIDITY,
                (byte) (lives[1] >> 16), (byte) (lives[1] >> 8), (byte) lives[1],
                (byte) (lives[2] >> 16), (byte) (lives[2] >> 8), (byte) lives[2],
                (byte) (lives[3] >> 8), (byte) lives[3]};
    }

    private void publishStatus() {
        try {
            publish("dev/up/sta/" + id, status());
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private void publish(String topic, byte[] payload) throws MqttException {
        client.publish(topic, payload, 1, false);
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
