/*
 * Holds one row of a user's crowdfunded class orders and turns its two numeric state codes into
 * Chinese display labels.
 */
package biz.obroza.newwind.model.resp.crowd;

/**
 * 用户众筹班列表数据模型
 */
public class CrowdListInfo {
    public String id;

    /**
     * 所在学校
     */
    public String schoolName;

    /**
     * 服务包类型
     */
    public String className;

    /**
     * 订单状态：0：待付款;1：已付款;7：已退款;99：已取消;其他：退款中
     */
    public int orderState;

    /**
     * 订单金额
     */
    public float payAmount;

    /**
     * 商品图片URL
     */
    public String picUrl;

    /**
     * 供货商名称
     */
    public String supplierName;

    /**
     * 购买数量
     */
    public float orderAmount;

    /**
     * 众筹状态:未开通；已开通；众筹中；待安装；已过期
     */
    public int crowdState;

    /**
     * Maps codes 0 to 3 to fixed labels. Any other value, including negatives and anything from 4
     * up, falls through to "已过期"; for example, 5 gives "已过期".
     */
    public String getCrowdStateText() {
        if (crowdState == 0) {
            return "未开通";
        } else if (crowdState == 1) {
            return "已开通";
        } else if (crowdState == 2) {
            return "众筹中";
        } else if (crowdState == 3) {
            return "待安装";
        } else {
            return "已过期";
        }
    }

    /**
     * Only the codes 0, 1, 7 and 99 have their own labels. Every other code, such as 2 or 8, shows
     * "退款中".
     */
    public String getOrderStateText() {
        if (orderState == 0) {
            return "待付款";
        } else if (orderState == 1) {
            return "已付款";
        } else if (orderState == 7) {
            return "已退款";
        } else if (orderState == 99) {
            return "已取消";
        } else {
            return "退款中";
        }
    }
}
