package biz.obroza.globaluser.model.event;

/**
 * token无效或者过期
 */
public class UserTokenEvent {
}
