/*
 * Request for an SMS code sent to a phone, with purpose taking one of the three constants below.
 * Those constants are static, so getSortStr() skips them, and the signature covers phone, purpose
 * and timestamp but no token.
 */
package biz.obroza.globaluser.model.req;

import com.google.gson.annotations.Expose;

/**
 * 发送验证码
 */

public class ReqSmscode extends ReqBase {

    public String phone;

    /**
     * 注册
     */
    @Expose public static final String REGISTER = "register";

    /**
     * 重置密码
     */
    @Expose public static final String FORGET = "resetPW";

    /**
     * 切换到新的手机号
     */
    @Expose public static final String UPDATE = "updateUserAccount";

    /**
     * 用途
     */
    public String purpose;

    public ReqSmscode(String purpose, String phone) {
        this.purpose = purpose;
        this.phone = phone;
        isNeedToken = false;
        createSign();
    }

    public ReqSmscode() {
    }
}
