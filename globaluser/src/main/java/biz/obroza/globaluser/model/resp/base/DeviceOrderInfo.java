package biz.obroza.globaluser.model.resp.base;

/**
 * Flat record of one device order. It holds the payment state and channel, account and time, the
 * device count and an int amount, the creation and service-period times, and the school, grade and
 * class the order belongs to.
 */
public class DeviceOrderInfo {
    public int id;
    public int payState;
    public String payStateComments;
    public String sn;
    public String payAccount;
    public long payDateTime;
    public int payChannel;
    public int deviceNum;
    public int amount;
    public long createDateTime;
    public long serviceStartDT;
    public long serviceEndDT;
    public String schoolName;
    public String grade;
    public String className;
    public int classID;
}
