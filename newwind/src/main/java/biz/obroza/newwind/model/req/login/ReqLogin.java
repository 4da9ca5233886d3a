/*
 * Builds a login request: the constructor stores the phone, derives userSecret from the hashed
 * password and the inherited timestamp under HmacMD5, marks the request as needing no token, then
 * calls updateSign last.
 */
package biz.obroza.newwind.model.req.login;

import biz.obroza.newwind.model.req.ReqBase;

import com.fenrovio.common.utils.EncryptUtils;

/**
 * 类描述：登录请求
 */
public class ReqLogin extends ReqBase {

    public String phone;
    public String userSecret;

    public ReqLogin(){}

    public ReqLogin(String phone, String userPwd) {
        this.phone = phone;

        try {
            String pwd = EncryptUtils.hash(userPwd);
            userSecret = EncryptUtils.hmac(pwd,timestamp + "",  "HmacMD5");

            isNeedToken = false;

        } catch (Exception e) {

        }
        updateSign();

    }
}
