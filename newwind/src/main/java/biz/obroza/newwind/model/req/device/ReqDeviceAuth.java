/*
 * Carries a device SN and a target authorization code; the no-argument constructor leaves sign
 * unset, while the two-argument one signs immediately.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceAuth extends ReqBase {

    public String deviceSN;//	string	我的设备SN
    public String targetDevAuthoCode;//	string	目标设备授权码

    public ReqDeviceAuth() {

    }

    public ReqDeviceAuth(String deviceSN, String targetDevAuthoCode) {
        this.deviceSN = deviceSN;
        this.targetDevAuthoCode = targetDevAuthoCode;

        updateSign();
    }
}
