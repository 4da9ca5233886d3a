/*
 * Signed request naming a device SN and a user ID, both set before signing.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceUnAuth extends ReqBase {

    public String deviceSN;
    public String userID;//用户ID

    public ReqDeviceUnAuth(String sn, String userID) {

        this.deviceSN = sn;
        this.userID = userID;
        updateSign();
    }
}
