/*
 * Builds a request that resets a password by SMS code; the new password is kept only as its
 * EncryptUtils hash, no token is needed, and updateSign runs after every field is set.
 */
package biz.obroza.newwind.model.req.login;

import biz.obroza.newwind.model.req.ReqBase;

import com.fenrovio.common.utils.EncryptUtils;

/**
 * 类描述：验证码重置密码.
 */

public class ReqResetPwd extends ReqBase {

    public String phone;
    public String smsCode;
    public String newPWSecret;

    public ReqResetPwd(){}

    public ReqResetPwd(String phone, String regSms, String newPw) {
        this.phone = phone;

        smsCode = regSms;
        newPWSecret = EncryptUtils.hash(newPw);

        isNeedToken = false;
        updateSign();
    }
}
