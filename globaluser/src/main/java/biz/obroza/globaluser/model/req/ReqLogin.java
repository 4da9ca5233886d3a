/*
 * Login request that sends the phone and a derived password secret, signed without the user token.
 */
package biz.obroza.globaluser.model.req;

import com.fenrovio.common.utils.EncryptUtils;

/**
 * 登录
 */
public class ReqLogin extends ReqBase {

    public String phone;

    public String userSecret;

    public ReqLogin(String phone, String password) {
        this.phone = phone;
        try {
            // The password hash goes through HmacMD5 with this request's timestamp, so userSecret
            // differs per login.
            this.userSecret = EncryptUtils.hmac(EncryptUtils.hash(password), "" + timestamp, "HmacMD5");
            isNeedToken = false;
        } catch (Exception e) {
        }
        createSign();
    }

    public ReqLogin() {
    }
}
