/*
 * Asks for an SMS code for a given purpose and phone, without a token, calling updateSign once
 * both fields are set.
 */
package biz.obroza.newwind.model.req.login;

import biz.obroza.newwind.model.req.ReqBase;

import com.google.gson.annotations.Expose;

/**
 * 类描述：获取验证码.
 */

public class ReqSmscode extends ReqBase {

    /**
     * Free text; the constants below hold the purpose values, and nothing here rejects any other
     * value.
     */
    public String purpose;
    public String phone;
    @Expose
    public static final String REGISTER = "register";
    @Expose
    public static final String FORGET = "resetPW";

    @Expose
    public static final String UPDATE = "updateUserAccount";

    public ReqSmscode(){}

    public ReqSmscode(String purpose, String phone) {
        this.purpose = purpose;
        this.phone = phone;

        isNeedToken = false;
        updateSign();

    }
}
