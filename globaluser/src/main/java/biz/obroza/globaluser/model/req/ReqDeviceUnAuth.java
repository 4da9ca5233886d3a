/*
 * Request to revoke a user's access to a device; its only constructor sets both fields and signs.
 */
package biz.obroza.globaluser.model.req;

/**
 * 设备取消授权
 */

public class ReqDeviceUnAuth extends ReqBase {

    /**
     * 设备SN
     */
    public String deviceSN;

    /**
     * 目标子账户
     */
    public String userID;


    public ReqDeviceUnAuth(String deviceSN, String userID) {
        this.deviceSN = deviceSN;
        this.userID = userID;
        createSign();
    }
}
