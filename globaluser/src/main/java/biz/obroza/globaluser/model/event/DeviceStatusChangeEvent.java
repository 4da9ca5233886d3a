/*
 * Event object pairing an MqttDevicesStatus with the client ID it belongs to; both public fields
 * are set by the constructor.
 */
package biz.obroza.globaluser.model.event;

import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;

public class DeviceStatusChangeEvent {

    public MqttDevicesStatus status;

    public String clientId;

    public DeviceStatusChangeEvent(MqttDevicesStatus status, String clientId) {
        this.status = status;
        this.clientId = clientId;
    }
}
