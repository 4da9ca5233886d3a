/*
 * Login result carrying the client and user ids, the phone, a user token and a device
 * authorisation code.
 */
package biz.obroza.newwind.model.resp;

/**
 * 类描述：登录响应.
 */
public class RespLogin {

    public String clientID;
    public String id; // 用户ID
    public String phone;
    public String userToken;
    public String devAuthoCode; //  设备授权码
}
