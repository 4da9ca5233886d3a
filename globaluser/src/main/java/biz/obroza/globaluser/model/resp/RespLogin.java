/*
 * Five public string fields filled from a login result; the class has no logic.
 */
package biz.obroza.globaluser.model.resp;

public class RespLogin {
    public String clientID;
    public String userToken;
    public String phone;
    public String id;
    public String devAuthoCode;
}
