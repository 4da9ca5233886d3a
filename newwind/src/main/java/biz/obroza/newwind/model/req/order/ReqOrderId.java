/*
 * Request carrying only an order id; with no constructor, callers set appOrderId themselves.
 */
package biz.obroza.newwind.model.req.order;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：订单号.
 */

public class ReqOrderId extends ReqBase {

    public String appOrderId;
}
