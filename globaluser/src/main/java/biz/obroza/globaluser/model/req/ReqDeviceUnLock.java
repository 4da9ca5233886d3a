/*
 * Request to unlock a device with a strainer SN; the two-argument constructor signs after setting
 * both SNs, the empty one does not.
 */
package biz.obroza.globaluser.model.req;

/**
 * 设备解锁
 */
public class ReqDeviceUnLock extends ReqBase {

    /**
     * 设备SN
     */
    public String deviceSN;

    /**
     * 滤网SN
     */
    public String strainerSN;

    public ReqDeviceUnLock(String deviceSN, String strainerSN) {
        this.deviceSN = deviceSN;
        this.strainerSN = strainerSN;
        createSign();
    }

    public ReqDeviceUnLock() {}
}
