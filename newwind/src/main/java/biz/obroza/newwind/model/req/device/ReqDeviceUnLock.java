/*
 * Carries a device SN, a strainer SN and a strainer model code; the three-argument constructor
 * signs them, while the empty one leaves sign unset until updateSign.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceUnLock extends ReqBase {
    public String deviceSN;
    public String strainerSN;//滤网SN
    public String strainerModelCode;

    public ReqDeviceUnLock() {
    }

    public ReqDeviceUnLock(String deviceSN, String strainerSN, String strainerModelCode) {
        this.deviceSN = deviceSN;
        this.strainerSN = strainerSN;
        this.strainerModelCode = strainerModelCode;
        updateSign();
    }
}
