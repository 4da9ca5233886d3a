/*
 * Plain public-field holder for the details of one order, with nested types for its goods,
 * address, logistics and payment trade. It has no behavior of its own and does not implement
 * Parcelable, unlike the address types in this package.
 */
package biz.obroza.newwind.model.resp.order;

public class OrderDetailInfo {

    public String id;
    public String orderSn;
    public long createTime;
    public int orderState;
    public String orderStateName;
    public double totalAmount;
    public double payAmount;
    public OrderGoodsBean orderGoods;
    public OrderAddressBean orderAddress;
    public OrderLogisticsBean orderLogistics;
    public OrderTradeMapBean orderTradeMap;
    /**
     * Declared as Object, so its content has no fixed shape here, and callers must check the
     * runtime type before they use it.
     */
    public Object orderTrade;

    public static class OrderGoodsBean {
        public int buyNum;
        public String goodsName;
        public double goodsPrice;
        public String headPic;
        public String headPicUrl;
    }

    public static class OrderAddressBean {
        public String receiverName;
        public String receiverPhone;
        public String fullAddress;
    }

    public static class OrderLogisticsBean {
        public String logisticsCompany;
        public String logisticsSn;
    }

    public static class OrderTradeMapBean {
        public TreeTradeBean treeTrade;

        public static class TreeTradeBean {
            public int payType;
            public String payTypeName;
            public Object payChannelType;
            public Object payChannelName;
            public double payAmount;
        }
    }
}
