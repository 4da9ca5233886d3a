/*
 * Builds a registration request from phone, password and SMS code, keeping the password only as
 * its EncryptUtils hash, needing no token, filling the OS fields and calling updateSign after all
 * fields are set.
 */
package biz.obroza.newwind.model.req.login;

import android.os.Build;

import biz.obroza.newwind.model.req.ReqBase;

import com.fenrovio.common.utils.DeviceUtils;
import com.fenrovio.common.utils.EncryptUtils;

/**
 * 类描述：注册.
 */
public class ReqRegister extends ReqBase {

    public String phone;
    public String pwSecret;
    public String smsCode;

    public String ostype;
    public String osversion;
    /**
     * Runs before either constructor body, so even the no-arg form gets brand and model joined
     * with no separator.
     */
    public String model = DeviceUtils.getBrand() + DeviceUtils.getModel();

    public ReqRegister(){}

    public ReqRegister(String phone, String pw, String smsCode) {
        this.phone = phone;
        pwSecret = EncryptUtils.hash(pw);
        this.smsCode = smsCode;

        isNeedToken = false;
        ostype = "2";
        osversion = Build.VERSION.RELEASE;


        updateSign();

    }
}
