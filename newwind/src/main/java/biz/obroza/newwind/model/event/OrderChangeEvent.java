package biz.obroza.newwind.model.event;

/**
 * 订单状态改变后通知其他页面刷新
 */
public class OrderChangeEvent {
}
