/*
 * Request for an order's payment parameters; the two-argument constructor sets both fields first,
 * then calls createSign.
 */
package biz.obroza.globaluser.model.req;

/**
 * 获取订单的支付参数
 */
public class ReqPay extends ReqBase {

    /**
     * 订单号
     */
    public String orderSN;

    /**
     * 支付渠道: 1 支付宝, 2 微信
     */
    public int payChannel;

    public ReqPay(String sn, int channel) {
        this.orderSN = sn;
        this.payChannel = channel;
        createSign();
    }

    public ReqPay() {}
}
