/*
 * Submits an order: the goods list, the total and payable amounts as strings, the delivery address
 * and an airTree value, all set by the caller after default construction.
 */
package biz.obroza.newwind.model.req.order;

import biz.obroza.newwind.model.req.ReqBase;
import biz.obroza.newwind.model.resp.goods.GoodInfo;
import biz.obroza.newwind.model.resp.order.AddressInfo;

import java.util.List;

/**
 * 类描述：提交订单
 */

public class ReqOrderMake extends ReqBase {

    public List<GoodInfo> goodsList;
    public String totalAmount;
    public String payAmount;
    public AddressInfo orderAddress;
    public String airTree;
}
