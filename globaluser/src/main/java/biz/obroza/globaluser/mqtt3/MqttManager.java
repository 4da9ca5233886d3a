/*
 * Keeps one MQTT connection for the app. getInstance creates the singleton and connects on an io
 * thread. Device ids given to subscribe are kept, so ids added before the connection is up are
 * subscribed once it is, and each subscription also requests the device's current status. Incoming
 * messages are parsed and posted on EventBus. A failed connect or a lost connection clears the
 * singleton, and the next getInstance starts over with an empty device set.
 */
package biz.obroza.globaluser.mqtt3;

import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.ui.MyApplication;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 与设备消息服务器的连接: 订阅设备的上下线和状态报文, 发送控制命令
 * 服务器地址可由系统属性 globaluser.mqtt.uri 指定
 */
public class MqttManager implements MqttCallback {
    private static MqttManager instance;

    private MqttClient client;
    /**
     * 订阅过的设备, 连接建立后逐个订阅
     */
    private final Set<String> deviceIds = new LinkedHashSet<>();

    /**
     * Class lock, the same one the connect failure path and connectionLost take to clear instance.
     */
    public static synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
            instance.connect();
        }
        return instance;
    }

    /**
     * 用登录的手机号连接: 密码为 摘要(手机号 + 密码摘要 + 随机数) + "," + 随机数
     */
    private void connect() {
        Observable.just(System.getProperty("globaluser.mqtt.uri", "tcp://mqtt.broker.example:1883"))
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String uri) {
                        PrefsHelper prefs = PrefsHelper.getInstance(MyApplication.appContext);
                        String phone = prefs.getString("SP_KEY_PHONE", "");
                        // A fresh number from 0 to 9999 per connection, sent in clear after the
                        // comma; e.g. 42 gives hash(phone + saved password value + 42) + ,42.
                        int random = new SecureRandom().nextInt(10000);
                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setCleanSession(true);
                        options.setUserName(phone);
                        options.setPassword((EncryptUtils.hash(phone + prefs.getString("SP_KEY_PASSWORD", "") + random) + "," + random).toCharArray());
                        try {
                            // The phone number is also the client id. With a clean session the
                            // broker keeps no subscriptions between connections, so the loop below
                            // makes them again.
                            MqttClient c = new MqttClient(uri, phone, new MemoryPersistence());
                            c.setCallback(MqttManager.this);
                            c.connect(options);
                            // Shares subscribe's lock, so an id added while connecting either is
                            // still in the set for this loop or sees isConnected true and
                            // subscribes itself.
                            synchronized (MqttManager.this) {
                                client = c;
                                for (String id : deviceIds) {
                                    subscribeNow(id);
                                }
                            }
                        } catch (MqttException e) {
                            LogUtils.logError(e);
                            synchronized (MqttManager.class) {
                                // Clears only this instance, not a newer one made meanwhile.
                                if (instance == MqttManager.this) {
                                    instance = null;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 订阅设备的上下线和状态报文, 并请求一次当前状态
     */
    public synchronized void subscribe(final String deviceId) {
        // False for a known id; then only the status request is sent, as the subscription already
        // exists.
        final boolean isNew = deviceIds.add(deviceId);
        // When not connected the id just waits in the set for connect's loop.
        if (isConnected()) {
            // 发送会等待服务器确认, 不在主线程进行
            Observable.just(deviceId)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String id) {
                            synchronized (MqttManager.this) {
                                if (isNew) {
                                    subscribeNow(id);
                                } else {
                                    publish("dev/down/sta/" + id, 1, new byte[]{});
                                }
                            }
                        }
                    });
        }
    }

    private void subscribeNow(String deviceId) {
        try {
            // A subscribe failure is only logged, and the status request below is still sent.
            client.subscribe(new String[]{"dev/up/conn/" + deviceId, "dev/up/sta/" + deviceId}, new int[]{1, 1});
        } catch (MqttException e) {
            LogUtils.logError(e);
        }
        publish("dev/down/sta/" + deviceId, 1, new byte[]{});
    }

    /**
     * Returns false instead of throwing when not connected or when sending fails; messages are
     * never retained.
     */
    public boolean publish(String topic, int qos, byte[] payload) {
        if (!isConnected()) {
            return false;
        }
        try {
            client.publish(topic, payload, qos, false);
            return true;
        } catch (MqttException e) {
            LogUtils.logError(e);
            return false;
        }
    }

    public boolean isConnected() {
        // Read once so the null check and isConnected see the same client.
        MqttClient c = client;
        return c != null && c.isConnected();
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtils.log("" + cause);
        synchronized (MqttManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // The id is the text after the last slash, e.g. dev/up/sta/A1 gives A1.
            String deviceId = topic.substring(topic.lastIndexOf('/') + 1);
            if (topic.startsWith("dev/up/conn/")) {
                EventBus.getDefault().post(new DeviceNetChangeEvent(MqttCmdUtil.parseOnlineState(message.getPayload()), deviceId));
            } else if (topic.startsWith("dev/up/sta/")) {
                EventBus.getDefault().post(new DeviceStatusChangeEvent(MqttCmdUtil.parseDevicesStatus(message.getPayload()), deviceId));
            }
        } catch (Exception e) {
            // Malformed payloads, e.g. a connection message not one byte long, end here and are
            // never thrown out of messageArrived.
            LogUtils.log("" + e.getMessage());
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
