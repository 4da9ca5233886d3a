/*
 * Pairs a MqttDevicesStatus object with a client id string; both are public, mutable and stored
 * exactly as passed.
 */
package biz.obroza.newwind.model.event.device;

import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;

public class CycloneDeviceStatusChangeEvent {
    public MqttDevicesStatus status;
    public String clientId;

    public CycloneDeviceStatusChangeEvent(MqttDevicesStatus status, String clientId) {
        this.status = status;
        this.clientId = clientId;
    }
}
