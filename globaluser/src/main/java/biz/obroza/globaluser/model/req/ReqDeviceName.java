/*
 * Request to rename a device; the constructor fills both fields before createSign() so the new
 * name and ID are signed.
 */
package biz.obroza.globaluser.model.req;

/**
 * 修改设备名字
 */
public class ReqDeviceName extends ReqBase {

    /**
     * 新的设备名字
     */
    public String newNickName;

    /**
     * 设备ID
     */
    public String deviceID;

    public ReqDeviceName(String newNickName, String deviceID) {
        this.newNickName = newNickName;
        this.deviceID = deviceID;
        createSign();
    }

    public ReqDeviceName() {}
}
