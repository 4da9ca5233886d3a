package biz.obroza.newwind.model.event.device;

//新设备授权
public class AuthEvent {
}
