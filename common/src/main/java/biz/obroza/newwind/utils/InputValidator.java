/*
 * Checks login input with matches, which needs the whole string to fit: a phone number is exactly
 * 11 digits starting with 1, and a code is exactly 6 digits.
 */
package biz.obroza.newwind.utils;

/**
 * 登录注册输入的格式检查
 */
public class InputValidator {

    /**
     * 大陆手机号: 1开头的11位数字
     */
    public static boolean isPhoneNumber(String phone) {
        return phone.matches("1\\d{10}");
    }

    /**
     * 短信验证码: 6位数字
     */
    public static boolean isSmsCode(String smsCode) {
        return smsCode.matches("\\d{6}");
    }
}
