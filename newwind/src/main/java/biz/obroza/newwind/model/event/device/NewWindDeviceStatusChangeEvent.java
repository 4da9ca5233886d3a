/*
 * Pairs a MqttNewWindDevicesStatus object with a client id string, shaped like the cyclone status
 * event but with its own status type.
 */
package biz.obroza.newwind.model.event.device;

import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;

public class NewWindDeviceStatusChangeEvent {
    public MqttNewWindDevicesStatus status;
    public String clientId;

    public NewWindDeviceStatusChangeEvent(MqttNewWindDevicesStatus status, String clientId) {
        this.status = status;
        this.clientId = clientId;
    }
}
