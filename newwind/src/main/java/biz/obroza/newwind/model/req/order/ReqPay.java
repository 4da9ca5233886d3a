/*
 * Pays for an order by id through a numeric payment channel, both assigned by the caller.
 */
package biz.obroza.newwind.model.req.order;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：支付.
 */
public class ReqPay extends ReqBase {
    public String appOrderId;
    public int payChannel;
}
