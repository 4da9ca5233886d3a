/*
 * Event object pairing a DeviceInfo with an int action code; both public fields are set once by
 * the constructor.
 */
package biz.obroza.globaluser.model.event;

import biz.obroza.globaluser.model.resp.base.DeviceInfo;

public class DeviceChangeEvent {

    public DeviceInfo deviceInfo;

    public int action;

    public DeviceChangeEvent(DeviceInfo info, int action) {
        this.deviceInfo = info;
        this.action = action;
    }
}
