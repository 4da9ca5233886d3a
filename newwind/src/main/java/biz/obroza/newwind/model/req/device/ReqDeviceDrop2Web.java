/*
 * Signed request pairing a pageId with a device SN; the deviceID argument is stored in deviceSN.
 */
package biz.obroza.newwind.model.req.device;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqDeviceDrop2Web extends ReqBase {


    public String pageId;
    public String deviceSN;

    public ReqDeviceDrop2Web(String pageId, String deviceID) {
        this.pageId = pageId;

        this.deviceSN = deviceID;
        updateSign();
    }
}
