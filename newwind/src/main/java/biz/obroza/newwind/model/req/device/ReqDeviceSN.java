/*
 * Holds one deviceSN; the sn constructor signs it, and the empty constructor does not.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceSN extends ReqBase {

    public String deviceSN;


    public ReqDeviceSN() {
    }

    public ReqDeviceSN(String sn) {
        this.deviceSN = sn;
        updateSign();
    }
}
