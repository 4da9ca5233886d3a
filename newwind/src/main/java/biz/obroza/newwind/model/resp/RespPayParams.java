/*
 * Payment parameters for an order: the order serial, an Alipay string and a structured WeChat Pay
 * object.
 */
package biz.obroza.newwind.model.resp;

import biz.obroza.newwind.model.resp.base.WechatPayParams;

/**
 * 类描述：支付返回参数
 */
public class RespPayParams {
    public String orderSN;
    public String alipay;
    public WechatPayParams wxpay;
}
