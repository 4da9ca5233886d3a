/*
 * Holds the string fields of a WeChat payment request, each kept exactly as received.
 */
package biz.obroza.globaluser.model.resp.base;

import com.google.gson.annotations.SerializedName;

public class WechatPayParams {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;
    /**
     * Because package is a Java keyword, Gson maps the JSON key "package" onto wxPackage through
     * this annotation.
     */
    @SerializedName("package")
    public String wxPackage;
}
