/*
 * Plain data holder pairing a purpose string with an SMS code, both public.
 */
package biz.obroza.globaluser.model.resp;

public class RespSms {
    public String purpose;
    public String smsCode;
}
