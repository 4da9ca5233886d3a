package biz.obroza.globaluser.model.event;

/**
 * 连不上服务器
 */
public class TimeOutEvent {
}
