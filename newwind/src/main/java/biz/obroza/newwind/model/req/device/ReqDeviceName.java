/*
 * Carries a new nickname and deviceID; only the two-argument constructor signs, and the empty one
 * leaves sign unset.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceName  extends ReqBase {



    public String newNickName; //新设备别名
    public String deviceID; //设备ID


    public ReqDeviceName() {
    }

    public ReqDeviceName(String newName, String deviceID) {
        this.newNickName = newName;
        this.deviceID = deviceID;
        updateSign();
    }


}
