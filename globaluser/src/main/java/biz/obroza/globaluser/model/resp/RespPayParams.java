/*
 * Payment parameters for two channels, a WechatPayParams object and an alipay string, plus the
 * order number in orderSN.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.WechatPayParams;

public class RespPayParams {
    public WechatPayParams wxpay;
    public String alipay;
    public String orderSN;
}
