/*
 * Reports this phone's device token, area code, location, model and OS version, reading app-wide
 * state from MyApplication and signing once every field is set.
 */
package biz.obroza.newwind.model.req;

import android.os.Build;

import biz.obroza.newwind.ui.MyApplication;

import com.fenrovio.common.utils.DeviceUtils;

public class ReqUserDevice extends ReqBase {

    public String deviceToken;
    public String areaCode;
    public String lng;
    public String lat;
    public String osModel;
    public String osVersion;
    /**
     * Fixed OS type value, sent and signed with every instance.
     */
    public int osType = 2;

    public ReqUserDevice(String deviceToken) {
        this.deviceToken = deviceToken;
        this.areaCode = MyApplication.justCityID;
        this.lng = MyApplication.LNG + "";
        this.lat = MyApplication.LAT + "";
        this.osModel = DeviceUtils.getBrand() + DeviceUtils.getModel();
        this.osVersion = Build.VERSION.RELEASE;
        updateSign();
    }
}
