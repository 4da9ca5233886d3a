/*
 * Order request for a device service period with invoice details; no constructor calls
 * createSign(), so callers set the fields and then call it themselves.
 */
package biz.obroza.globaluser.model.req;

/**
 *设备增值服务
 */

public class ReqDeviceServerOrder extends ReqBase {

    /**
     * 服务开始时间
     */
    public String serviceStartDT;

    /**
     * 服务结束时间
     */
    public String serviceEndDT;

    public String schoolClassID;
    public String invoiceTitle;
    public String invoiceReceiver;
    public String invoiceReceiverPhone;
    public String invoiceReceiverAddr;


}
