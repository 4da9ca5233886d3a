/*
 * Password-reset request holding the phone, SMS code and the hash of the new password, signed with
 * isNeedToken cleared so userToken is left out.
 */
package biz.obroza.globaluser.model.req;

import com.fenrovio.common.utils.EncryptUtils;

/**
 * 重置密码
 */
public class ReqResetPwd extends ReqBase {

    public String phone;

    public String smsCode;

    public String newPWSecret;

    public ReqResetPwd(String phone, String smsCode, String newPassword) {
        this.phone = phone;
        this.smsCode = smsCode;
        this.newPWSecret = EncryptUtils.hash(newPassword);
        isNeedToken = false;
        createSign();
    }

    public ReqResetPwd() {
    }
}
