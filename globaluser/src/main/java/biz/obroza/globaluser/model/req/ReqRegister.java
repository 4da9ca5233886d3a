/*
 * Registration request carrying phone, hashed password, SMS code and device details, signed
 * without the user token.
 */
package biz.obroza.globaluser.model.req;

import android.os.Build;

import com.fenrovio.common.utils.DeviceUtils;
import com.fenrovio.common.utils.EncryptUtils;

/**
 * 注册
 */
public class ReqRegister extends ReqBase {

    public String phone;

    public String pwSecret;

    public String smsCode;

    /**
     * Filled from brand plus model by the field initializer before the constructor runs, so it is
     * part of the signed string.
     */
    public String model = DeviceUtils.getBrand() + DeviceUtils.getModel();
    public String ostype;
    public String osversion;

    public ReqRegister(String phone, String passowrd, String smsCode) {
        this.phone = phone;
        this.pwSecret = EncryptUtils.hash(passowrd);
        this.smsCode = smsCode;
        isNeedToken = false;
        ostype = "2";
        osversion = Build.VERSION.RELEASE;
        createSign();
    }

    public ReqRegister() {
    }
}
