/*
 * Signed request pairing an order id with a payment channel number, signed once both are set.
 */
package biz.obroza.newwind.model.req.crowd;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqCrowdPay extends ReqBase {

    public String crowdOrderId;//订单ID

    public int payChannel;//支付渠道

    public ReqCrowdPay(String orderId,  int channel) {
        this.crowdOrderId = orderId;

        this.payChannel = channel;

        updateSign();
    }
}
