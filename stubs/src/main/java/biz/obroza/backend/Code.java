// Stands in for the vendor backend API's result codes: every reply is HTTP 200 {code, msg, data}, and the
// app's ErrorMessages reads 1002 (re-sync the clock), 1003 (log out) and 1004 (update); 2xxx messages are shown as is.
package biz.obroza.backend;

enum Code {
    OK(0, "成功"),
    BAD_SIGN(1001, "签名错误"),
    TIME_OUT(1002, "请求时间超出范围"),
    TOKEN(1003, "登录已失效，请重新登录"),
    // 1004 (client version too old) is never sent: no request carries the app's version.
    WRONG_PASSWORD(2001, "用户名或密码错误"),
    WRONG_SMS_CODE(2002, "验证码错误"),
    PHONE_REGISTERED(2003, "该手机号已注册"),
    PHONE_UNKNOWN(2004, "该手机号未注册"),
    BAD_SN(2005, "序列号无效或已被使用"),
    NOT_PERMITTED(2006, "无权进行此操作"),
    DEVICE_TAKEN(2007, "该设备已被其他用户绑定"),
    ALREADY_AUTHORISED(2008, "该用户已有此设备的权限"),
    BAD_PARAM(2009, "请求参数错误"),
    WRONG_FILTER_MODEL(2010, "滤网型号与设备不匹配"),
    ORDER_STATE(2011, "订单当前状态不能进行此操作"),
    NOT_FOUND(2012, "请求的数据不存在");

    final int code;
    final String msg;

    Code(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /** A refusal thrown by the store or the dispatcher; the reply carries its code and message. */
    static final class Refusal extends RuntimeException {
        final Code code;

        Refusal(Code code) {
            super(code.msg, null, false, false);
            this.code = code;
        }
    }

    Refusal refusal() {
        return new Refusal(this);
    }
}
