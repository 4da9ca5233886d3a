/*
 * Carries a device id and a new name, both stored as given.
 */
package biz.obroza.newwind.model.event.device;

public class DeviceNameChangedEvent {
    public String deviceId;
    public String name;

    public DeviceNameChangedEvent(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }
}
