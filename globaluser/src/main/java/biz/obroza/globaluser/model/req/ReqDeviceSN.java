/*
 * Request to look up a device by its SN, signed by the one-argument constructor.
 */
package biz.obroza.globaluser.model.req;

/**
 * 通过设备sn获取设备信息
 */

public class ReqDeviceSN extends ReqBase {

    /**
     * sn
     */
    public String deviceSN;

    public ReqDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
        createSign();
    }

    public ReqDeviceSN() {}
}
