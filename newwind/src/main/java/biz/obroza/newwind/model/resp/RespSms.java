/*
 * SMS code response that returns the purpose and the code, both as strings.
 */
package biz.obroza.newwind.model.resp;

/**
 * 类描述：验证码响应.
 */

public class RespSms {

    public String purpose;
    public String smsCode;
}
