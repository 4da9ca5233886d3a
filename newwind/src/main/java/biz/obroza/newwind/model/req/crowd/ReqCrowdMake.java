/*
 * Body with amount, address and receipt fields and no constructor; callers fill it in, then call
 * updateSign.
 */
package biz.obroza.newwind.model.req.crowd;

import biz.obroza.newwind.model.req.ReqBase;
import biz.obroza.newwind.model.resp.order.AddressInfo;

public class ReqCrowdMake extends ReqBase {

    public String classServiceId;//课程ID
    public String payAmount;    //支付金额
    public int bookAll;
    /**
     * Objects that are not a List, such as this one, are signed through their toString rather than
     * as JSON.
     */
    public AddressInfo crowdReceiptAddress;//收货地址
    public String userNickName;//收货人姓名
    public int hasReceipt;    //是否开发票
    public CrowdReceiptBean crowdReceipt;//发票抬头

    public String orderAmount;


    public static class CrowdReceiptBean {
        public String receiptTitle;
    }
}
