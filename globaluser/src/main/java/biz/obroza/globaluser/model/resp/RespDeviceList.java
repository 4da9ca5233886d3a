/*
 * A list of DeviceInfo entries, with total, start and end integers kept beside it.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.DeviceInfo;

import java.util.List;

public class RespDeviceList {
    public int total;
    public int start;
    public int end;
    public List<DeviceInfo> devices;
}
