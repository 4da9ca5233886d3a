/*
 * Request that grants a device, named by its SN, to a target account code; the two-argument
 * constructor signs it, while the empty one leaves sign unset.
 */
package biz.obroza.globaluser.model.req;

/**
 * 设备授权给子用户
 */

public class ReqDeviceAuth extends ReqBase {

    /**
     * 设备SN
     */
    public String deviceSN;

    /**
     * 目标子账户
     */
    public String targetDevAuthoCode;

    public ReqDeviceAuth(String deviceSN, String targetDevAuthoCode) {
        this.deviceSN = deviceSN;
        this.targetDevAuthoCode = targetDevAuthoCode;
        createSign();
    }

    public ReqDeviceAuth() {}

}
