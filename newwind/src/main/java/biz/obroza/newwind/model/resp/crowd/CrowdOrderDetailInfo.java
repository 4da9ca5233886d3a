/*
 * Holds the full detail of a user's crowdfunded class order. Alongside the flat order fields it
 * has four nested holders: payment trade, delivery address, logistics tracking and receipt title.
 * None of these classes is Parcelable. Each field name matches a key in the sample structure in
 * the class comment.
 */
package biz.obroza.newwind.model.resp.crowd;

/**
 * 用户众筹班订单详情数据模型
 */
public class CrowdOrderDetailInfo {


    /**
     * classServiceId : string
     * id : 0
     * className : string
     * schoolName : string
     * orderState : 0
     * orderAmount : 0
     * payAmount : 0
     * picUrl : string
     * createTimeStr : JTemplate.SEStr
     * userNickName : JTemplate.SEStr
     * supplierName : JTemplate.SEStr
     * orderSn : JTemplate.SEStr
     * hasReceipt : JTemplate.BoolStr
     * crowdOrderTrade : {"payType":"JTemplate.SEStr","payTypeName":"JTemplate.SEStr","payChannelType":"JTemplate.SEStr","payChannelName":"JTemplate.SEStr","payAmount":0}
     * crowdReceiptAddress : {"fullAddress":"JTemplate.SEStr","receiverName":"JTemplate.SEStr","receiverPhone":"JTemplate.SEStr"}
     * crowdReceiptLogistics : {"logisticsCompany":"JTemplate.SEStr","logisticsSn":"JTemplate.SEStr"}
     * crowdReceipt : {"receiptTitle":"JTemplate.SEStr"}
     */

    public String classServiceId;
    /**
     * The sample gives a number for id, but this field is declared as a String.
     */
    public String id;
    public String className;
    public String schoolName;
    /**0：待付款;1：已付款;2：购买中（退款申请中）;7：售后处理中（已退款）;99：交易取消*/
    public int orderState;
    public float orderAmount;

    /**总金额*/
    public float payAmount;
    public String picUrl;
    public String createTimeStr;
    public String userNickName;
    public String supplierName;
    public String orderSn;
    /**
     * The receipt flag is held as an int, not a boolean, so callers compare it against numeric
     * values.
     */
    public int hasReceipt;
    /**
     * Each of the four nested objects is just a field reference, so it is null whenever it has not
     * been assigned.
     */
    public CrowdOrderTradeBean crowdOrderTrade;
    public CrowdReceiptAddressBean crowdReceiptAddress;
    public CrowdReceiptLogisticsBean crowdReceiptLogistics;
    public CrowdReceiptBean crowdReceipt;

    /**
     * Payment details. The type and the channel are each kept both as an int code and as a display
     * name.
     */
    public static class CrowdOrderTradeBean {
        public int payType;
        public String payTypeName;
        public int payChannelType;
        public String payChannelName;
        /**支付金额*/
        public float payAmount;
    }

    /**
     * The delivery address and the receiver's contact details.
     */
    public static class CrowdReceiptAddressBean {
        public String fullAddress;
        public String receiverName;
        public String receiverPhone;
    }

    /**
     * Holds the shipping carrier and the tracking number.
     */
    public static class CrowdReceiptLogisticsBean {
        public String logisticsCompany;
        public String logisticsSn;
    }

    /**
     * Holds only the title of the receipt.
     */
    public static class CrowdReceiptBean {
        public String receiptTitle;
    }
}
