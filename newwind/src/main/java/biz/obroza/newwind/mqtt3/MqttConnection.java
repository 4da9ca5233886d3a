/*
 * Holds one process-wide MQTT 3.1.1 client and keeps it connected. connect builds the options and
 * a fresh client, then hands off to scheduleReconnect, whose background RxJava loop retries
 * client.connect until one attempt succeeds. ensureConnected, and the lost-connection path through
 * fetchConnectInfo, restart that loop on demand. Two atomic flags are shared across threads:
 * reconnecting keeps a second loop from starting while one runs, and connected records a
 * successful connect so disconnect knows whether to send a disconnect. publish and requestStatus
 * never wait for a connection; they return false while the client is down.
 */
package biz.obroza.newwind.mqtt3;

import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.ErrorMessages;

import com.fenrovio.common.utils.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Mqtt 3.x 的连接类
 */
public class MqttConnection {

    private MqttClient client;
    private MqttConnectOptions connectOptions;

    /**
     * Stays true, so under MQTT 3.1.1 the broker drops any earlier session state for this client
     * id at each connect.
     */
    private boolean cleanSession = true;

    private MqttCallback callback;

    /**
     * Set true only by a successful retry and cleared by ensureConnected and closeClient.
     * ensureConnected asks the client itself rather than reading this flag.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);

    private static MqttConnection instance = null;


    private MqttConnection() {
        callback = new MqttMessageHandler();
    }

    /**
     * Lazily creates the single instance on first call; after release the next call builds a new
     * one with a fresh handler.
     */
    public static MqttConnection getInstance() {
        if (instance == null) {
            instance = new MqttConnection();
        }
        return instance;
    }

    public static void release() {
        try {
            if (null != instance) {
                // The field is cleared before disconnecting, so even if disconnect throws, the old
                // connection is no longer handed out.
                MqttConnection old = instance;
                instance = null;
                old.disconnect();
            }
        } catch (Exception ignored) {

        }
    }

    public void connect(final String serverUri, final String userName, String password, String subClientId) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Message persistence goes to the JVM temp directory.
        MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
        try {
            connectOptions = new MqttConnectOptions();
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            connectOptions.setCleanSession(cleanSession);
            // Get the appropriate password characters for the connection
            if (password != null) {
                connectOptions.setPassword(password.toCharArray());
            }
            if (userName != null) {
                connectOptions.setUserName(userName);
            }
            // Any previous client is disconnected and closed first, so a repeated connect call
            // replaces the client instead of leaving two open.
            closeClient();
            client = new MqttClient(serverUri, subClientId, dataStore);
            client.setCallback(callback);

            // connect returns before the connection exists; the first attempt runs in the
            // background.
            scheduleReconnect();
        } catch (MqttException me) {// Persistence or MqttException
            LogUtils.log(me.getMessage());
        }
    }

    /**
     * 请求设备状态
     *
     * @param deviceId 设备id
     */
    public boolean requestStatus(String deviceId) {
        // Asks the device for its state with an empty QoS 1 message. The reply comes back on
        // dev/up/sta/<id> and is parsed by MqttMessageHandler.
        boolean result = publish("dev/down/sta/" + deviceId, 1, new byte[]{});
        return result;
    }

    public boolean publish(String topic, int qos, byte[] payload) {
        boolean result = false;

        // If the client is down, this starts a reconnect, the message is dropped and false is
        // returned.
        if (ensureConnected()) {
            // Create and configure a message
            LogUtils.debug("Publishing to topic \"" + topic + "\" qos " + qos);
            MqttMessage message = new MqttMessage(payload);
            message.setQos(qos);

            // Send the message to the server
            try {
                client.getTopic(topic).publish(message);

                result = true;
            } catch (MqttException e) {
                LogUtils.logError(e);
            }
        }
        return result;
    }

    Subscription requestSubscription;

    public void fetchConnectInfo() {
        // Cancelling first keeps at most one info request in flight.
        ApiClient.cancelSubscription(requestSubscription);

        requestSubscription = ApiClient.requestMqttConnectInfo().subscribe(new Action1<RespBase>() {
            @Override
            public void call(RespBase respBase) {
                // A code of 0 only triggers a reconnect with the options from the last connect
                // call; nothing else in the response is read. Request errors go to the empty
                // handler below and are dropped.
                if (respBase.code == 0) {
                    // 确保MQTT连接成功
                    MqttConnection.this.ensureConnected();
                } else {
                    ErrorMessages.show(respBase.msg, respBase.code);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    public boolean ensureConnected() {
        boolean result = false;
        // The instance's own client is checked, and the reconnect runs on this instance.
        if (client == null || !client.isConnected()) {
            try {
                // Clearing the flag means a later disconnect skips client.disconnect and goes
                // straight to closeClient.
                connected.set(false);
                scheduleReconnect();

            } catch (Throwable e) {
                LogUtils.logError(e);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 断线自动重连线程
     */
    private Subscription reconnectSubscription;

    public void scheduleReconnect() {

        // The compare-and-set lets only the first caller start the loop; calls made while it runs
        // return at once.
        if (reconnecting.compareAndSet(false, true)) {
            // Tick n arrives after n seconds and is delayed another 3n seconds, so attempts fire
            // at 0, 4, 8, 12 seconds and so on, until one connects and cancels the stream.
            reconnectSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).flatMap(new Func1<Long, Observable<Object>>() {
                @Override
                public Observable<Object> call(Long tick) {
                    return Observable.just(null)
                            .delay(tick.intValue() * 3, TimeUnit.SECONDS);
                }
            }).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    try {
                        // A failed connect is ignored and the next tick retries; the stream and
                        // flag are cleared on success, the flag also when the stream fails.
                        client.connect(connectOptions);
                        // Cancelling stops the remaining delayed ticks, so no further connect is
                        // tried on a client that is already connected.
                        ApiClient.cancelSubscription(reconnectSubscription);
                        connected.set(true);
                        reconnecting.set(false);
                        LogUtils.debug("Mqtt Connect");
                    } catch (MqttException mqEx) {
                        //ignore
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    reconnecting.set(false);
                }
            });
        }
    }

    public void disconnect() throws MqttException {

        // Stopping the retry loop and the info request first keeps either from reconnecting while
        // the client is torn down.
        ApiClient.cancelSubscription(reconnectSubscription);
        ApiClient.cancelSubscription(requestSubscription);
        reconnecting.set(false);
        try {
            if (connected.get()) {
                client.disconnect();
            }
        } finally {
            // Runs even if disconnect throws, so the client is closed and nulled, and the
            // exception still reaches the caller.
            closeClient();
        }
    }

    /**
     * Disconnects if still connected, then closes and drops the client. It clears the connected
     * flag in every case, including when no client exists.
     */
    private void closeClient() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (Exception e) {
                // Paho 1.1.0 throws NullPointerException on close of a client that never connected
                LogUtils.logError(e);
            }
            client = null;
        }
        connected.set(false);
    }
}
