/*
 * Plain public-field holder for one order row in a list, with its state, pay amount, goods total
 * and a single goods summary.
 */
package biz.obroza.newwind.model.resp.order;

public class OrderListInfo {

    public int orderState;
    public String orderStateName;
    public String appOrderId;
    public float payAmount;
    public OrderGoodsBean orderGoods;
    public int goodsTotal;

    public static class OrderGoodsBean {

        public String goodsName;
        public String headPic;
        public String headPicUrl;
    }
}
