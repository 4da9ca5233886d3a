/*
 * Receives callbacks from the Paho client and turns them into EventBus events. A lost connection
 * asks the MqttConnection singleton to fetch connection info, which leads to a reconnect. Incoming
 * messages are routed by topic prefix to the MqttCmdUtil parsers, and each result is posted with
 * the device id taken from the topic.
 */
package biz.obroza.newwind.mqtt3;

import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceNetChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;

import com.fenrovio.common.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * 接收并处理MQTT消息
 */
public class MqttMessageHandler implements MqttCallback {
    @Override
    public void connectionLost(Throwable cause) {
        LogUtils.log(cause.getMessage());

        // 重新请求连接信息
        MqttConnection.getInstance().fetchConnectInfo();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            LogUtils.debug(topic + "====" + new String(message.getPayload()));
            // The id is the text after the last slash; for example, dev/up/sta/abc123 gives
            // abc123.
            String deviceId = topic.substring(topic.lastIndexOf("/") + 1, topic.length());
            if (topic.startsWith("dev/up/conn/")) {//联网报文
                boolean online = MqttCmdUtil.parseOnlineState(message.getPayload());
                DeviceNetChangeEvent event = new DeviceNetChangeEvent(online, deviceId);
                EventBus.getDefault().post(event);
            } else if (topic.startsWith("dev/up/sta/")) {
                // 设备状态报文
                byte[] payload = message.getPayload();
                // Nineteen bytes is what the new-wind parser reads. Anything shorter goes to the
                // five-byte parser, and a payload too short even for that throws and is logged
                // below.
                if (payload != null && payload.length >= 19) {
                    // 新风
                    MqttNewWindDevicesStatus status = MqttCmdUtil.parseNewWindDevicesStatus(payload);
                    NewWindDeviceStatusChangeEvent event = new NewWindDeviceStatusChangeEvent(status, deviceId);
                    EventBus.getDefault().post(event);
                } else {
                    MqttDevicesStatus status = MqttCmdUtil.parseDevicesStatus(payload);
                    CycloneDeviceStatusChangeEvent event = new CycloneDeviceStatusChangeEvent(status, deviceId);
                    EventBus.getDefault().post(event);
                }
            }
        } catch (Exception ex) {
            // Catching everything keeps exceptions out of Paho, which closes the connection when
            // messageArrived throws. Topics with other prefixes fall through without an event.
            LogUtils.log("" + ex.getMessage());
        }

    }


    /**
     * Nothing is done when a published message is acknowledged.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
