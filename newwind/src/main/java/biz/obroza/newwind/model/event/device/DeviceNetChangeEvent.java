/*
 * Carries a connected flag and the client id it applies to, both set by the constructor.
 */
package biz.obroza.newwind.model.event.device;

public class DeviceNetChangeEvent {
    public boolean isConn;
    public String clientId;

    public DeviceNetChangeEvent(boolean isConn, String clientId) {
        this.isConn = isConn;
        this.clientId = clientId;
    }
}
