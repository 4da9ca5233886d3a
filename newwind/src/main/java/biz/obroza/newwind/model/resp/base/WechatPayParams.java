/*
 * Carries WeChat payment parameters; the JSON key package maps to wxPackage because package is a
 * Java keyword.
 */
package biz.obroza.newwind.model.resp.base;

import com.google.gson.annotations.SerializedName;

public class WechatPayParams {
    public String appid;
    public String noncestr;
    @SerializedName("package")
    public String wxPackage;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
}
