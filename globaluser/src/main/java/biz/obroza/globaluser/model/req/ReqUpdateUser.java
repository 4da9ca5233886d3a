/*
 * Request to move the account to a new phone with a new password hash and SMS code; it keeps
 * isNeedToken true, so the current userToken is signed.
 */
package biz.obroza.globaluser.model.req;

import com.fenrovio.common.utils.EncryptUtils;

/**
 * 更新用户账号
 */

public class ReqUpdateUser extends ReqBase {

    /**
     * 新的手机号
     */
    public String newPhone;

    public String newPWSecret;

    public String smsCode;

    public ReqUpdateUser(String smsCode, String newPassword, String newPhone) {
        this.smsCode = smsCode;
        this.newPWSecret = EncryptUtils.hash(newPassword);
        this.newPhone = newPhone;
        createSign();
    }

    public ReqUpdateUser() {
    }
}
