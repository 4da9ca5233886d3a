/*
 * Event object reporting whether the client with the given ID is connected.
 */
package biz.obroza.globaluser.model.event;

public class DeviceNetChangeEvent {

    public boolean isConn;

    public String clientId;
    public DeviceNetChangeEvent(boolean isConn, String clientId) {
        this.isConn = isConn;
        this.clientId = clientId;
    }
}
