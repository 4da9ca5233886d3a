/*
 * Pairs a DeviceInfo with an action code, ACTION_ADD (1) or ACTION_DEL (2); the constructor stores
 * any int without checking it.
 */
package biz.obroza.newwind.model.event.device;

import biz.obroza.newwind.model.resp.base.DeviceInfo;

public class DeviceChangeEvent {
    public static final int ACTION_ADD = 0x01;
    public static final int ACTION_DEL = 0x02;

    public DeviceInfo deviceInfo;
    public int action;

    public DeviceChangeEvent(DeviceInfo device, int action) {
        this.action = action;
        deviceInfo = device;
    }
}
