/*
 * Event object carrying a device ID and the new name given to that device.
 */
package biz.obroza.globaluser.model.event;

public class DeviceNameChangedEvent {

    public String deviceId;

    public String name;

    public DeviceNameChangedEvent(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }
}
