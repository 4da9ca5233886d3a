/*
 * Signed request with a single deviceId field, signed in the constructor.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceId extends ReqBase {

    public String deviceId;

    public ReqDeviceId(String deviceId) {
        this.deviceId = deviceId;
        updateSign();
    }
}
