/*
 * Carries a new phone, a new password secret and an SMS code; callers assign the public fields
 * directly.
 */
package biz.obroza.newwind.model.req.login;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：更新用户信息.
 */

public class ReqUpdateUser extends ReqBase {

    public String newPhone;
    public String newPWSecret;
    public String smsCode;

}
