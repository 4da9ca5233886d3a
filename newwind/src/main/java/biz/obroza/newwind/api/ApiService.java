/*
 * Declares the app's HTTP calls to its backend as a Retrofit interface, where each method binds
 * one verb and path and Retrofit builds the request from the annotations when the method is
 * called. Most calls are POSTs whose single @Body object is turned into JSON by
 * GsonRequestBodyConverter. The few GETs pass @Query or @QueryMap values in the URL, and
 * getVersionInfo gives an absolute URL that replaces the base one. Replies go through
 * GsonResponseBodyConverter, which throws ApiException for any nonzero code, so a method typed as
 * plain RespBase reports success only by not failing. Some paths are bound to several methods that
 * read the same reply into different types.
 */
package biz.obroza.newwind.api;

import biz.obroza.newwind.model.req.ReqAirRank;
import biz.obroza.newwind.model.req.ReqAreacode;
import biz.obroza.newwind.model.req.ReqNone;
import biz.obroza.newwind.model.req.ReqUnAuth;
import biz.obroza.newwind.model.req.ReqUserDevice;
import biz.obroza.newwind.model.req.crowd.ReqCrowdId;
import biz.obroza.newwind.model.req.crowd.ReqCrowdMember;
import biz.obroza.newwind.model.req.crowd.ReqCrowdPay;
import biz.obroza.newwind.model.req.device.ReqDeviceAuth;
import biz.obroza.newwind.model.req.device.ReqDeviceDrop2Web;
import biz.obroza.newwind.model.req.device.ReqDeviceId;
import biz.obroza.newwind.model.req.device.ReqDeviceName;
import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.req.device.ReqDeviceUnAuth;
import biz.obroza.newwind.model.req.device.ReqDeviceUnLock;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.req.login.ReqRegister;
import biz.obroza.newwind.model.req.login.ReqResetPwd;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.req.school.ReqSchoolClassId;
import biz.obroza.newwind.model.req.school.ReqSchoolClasses;
import biz.obroza.newwind.model.req.school.ReqSchoolSearch;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.RespPayParams;
import biz.obroza.newwind.model.resp.RespSms;
import biz.obroza.newwind.model.resp.RespSysTime;
import biz.obroza.newwind.model.resp.RespUnAuthList;
import biz.obroza.newwind.model.resp.RespUpdate;
import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.model.resp.air.HotCityInfo;
import biz.obroza.newwind.model.resp.air.WeatherInfo;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.crowd.CrowdListInfo;
import biz.obroza.newwind.model.resp.crowd.CrowdMemberInfo;
import biz.obroza.newwind.model.resp.crowd.CrowdOrderDetailInfo;
import biz.obroza.newwind.model.resp.device.DeviceOldInfo;
import biz.obroza.newwind.model.resp.order.AddressSelectInfo;
import biz.obroza.newwind.model.resp.person.AccountBeanInfo;
import biz.obroza.newwind.model.resp.person.AccountCredits;
import biz.obroza.newwind.model.resp.school.SchoolAdInfo;
import biz.obroza.newwind.model.resp.school.SchoolClassInfo;
import biz.obroza.newwind.model.resp.school.SchoolCopCityInfo;
import biz.obroza.newwind.model.resp.school.SchoolSearchClassesBean;
import biz.obroza.newwind.ui.city.adapter.CityChild;
import biz.obroza.newwind.ui.city.adapter.CityParent;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 接口
 */
public interface ApiService {
    /**
     * 版本检查地址, 可由系统属性 newwind.version.url 指定
     */
    String VERSION_URL = System.getProperty("newwind.version.url", "https://cloud.vendor.example/manageSystem/app/system/queryVersion/1");

    /**
     * 用户登录
     */
    @POST("userManage/login/1")
    Observable<RespBase<RespLogin>> login(@Body ReqLogin reqLogin);

    /**
     * 手机注册
     */
    @POST("userManage/register/1")
    Observable<RespBase<RespLogin>> register(@Body ReqRegister reqRegister);

    /**
     * 重置密码
     */
    @POST("userManage/resetPW/1")
    Observable<RespBase> resetPassword(@Body ReqResetPwd reqResetPwd);

    /**
     * 获取验证码
     */
    @POST("smsCode/new/1")
    Observable<RespBase<RespSms>> getSmsCode(@Body ReqSmscode reqSmscode);

    /**
     * 绑定设备
     */
    @POST("user/device/bind/1")
    Observable<RespBase<DeviceOldInfo>> bindDevice(@Body ReqDeviceSN reqDeviceSN);

    /**
     * 设备设置：解绑设备
     */
    @POST("user/device/del/1")
    Observable<RespBase> deleteDevice(@Body ReqDeviceSN reqDeviceSN);

    /**
     * 提交扫描到的页面二维码上的page信息
     */
    @POST("dev/page/scan")
    Observable<RespBase> scanDevicePage(@Body ReqDeviceDrop2Web reqDeviceDrop2Web);

    /**
     * 解锁设备
     */
    @POST("user/device/unlock/1")
    Observable<RespBase> unlockDevice(@Body ReqDeviceUnLock reqDeviceUnLock);

    /**
     * 刷新设备位置
     */
    @POST("dev/location/refresh/1")
    Observable<RespBase> refreshDeviceLocation(@Body ReqDeviceSN reqDeviceSN);

    /**
     * 授权设备
     */
    @POST("user/device/autho/1")
    Observable<RespBase> authorizeDevice(@Body ReqDeviceAuth reqDeviceAuth);

    /**
     * 删除授权设备
     */
    @POST("user/device/delAutho/1")
    Observable<RespBase> deleteDeviceAuthorization(@Body ReqDeviceUnAuth reqDeviceUnAuth);

    /**
     * 获取当前各个城市的空气质量
     */
    @POST("air/getAirRank/1")
    Observable<RespBase<List<AirInfo>>> getAirRank(@Body ReqAirRank reqAirRank);

    /**
     * 获取某一地区空气质量和天气
     */
    @POST("air/getLocalAirAndWeather/1")
    Observable<RespBase<CityInfo>> getLocalAirAndWeather(@Body ReqAreacode reqAreacode);

    /**
     * 查找指定城市天气
     */
    @POST("weather/getCityWeather/1")
    Observable<RespBase<WeatherInfo>> getCityWeather(@Body ReqAreacode reqArecode);

    /**
     * 获取某一地区空气质量
     */
    @POST("air/getAirQualityByArea/1")
    Observable<RespBase<AirInfo>> getAirQualityByArea(@Body ReqAreacode reqArecode);

    /**
     * 获取已关注城市空气质量
     */
    @POST("air/getConcernCityInfo/1")
    Observable<RespBase<List<CityInfo>>> getConcernCityInfo(@Body ReqNone reqNone);

    /**
     * 添加关注城市
     */
    @POST("air/addConcernCity/1")
    Observable<RespBase> addConcernCity(@Body ReqAreacode reqAreacode);

    /**
     * 删除关注城市
     */
    @POST("air/delConcernCity/1")
    Observable<RespBase> delConcernCity(@Body ReqAreacode reqAreacode);

    /**
     * 获取热门城市列表
     */
    @POST("air/getHotCityList/1")
    Observable<RespBase<List<HotCityInfo>>> getHotCityList(@Body ReqNone reqNone);

    /**
     * 获取城市省级信息
     */
    @POST("area/findAreaByParentId/1")
    Observable<RespBase<ArrayList<AddressSelectInfo>>> listAddressAreas(@Body ReqAreacode ReqAreacode);

    /**
     * 通过父ID查询城市省级信息
     */
    @POST("area/findAreaByParentId/1")
    Observable<RespBase<List<CityParent>>> listCityParents(@Body ReqAreacode ReqAreacode);

    /**
     * 通过父ID查询城市子级信息
     */
    @POST("area/findAreaByParentId/1")
    Observable<RespBase<List<CityChild>>> listCityChildren(@Body ReqAreacode ReqAreacode);

    /**
     * 获取省会城市空气质量
     */
    @POST("air/getCapitalCityAir/1")
    Observable<RespBase<List<AirInfo>>> getCapitalCityAir(@Body ReqUnAuth ReqUnAuth);

    /**
     * 获取非省会城市空气质量
     */
    @POST("air/getNonCapitalCityAir/1")
    Observable<RespBase<List<AirInfo>>> getNonCapitalCityAir(@Body ReqUnAuth ReqUnAuth);

    //获取服务器的系统时间
    @GET("timestamp/get/1")
    Observable<RespBase<RespSysTime>> getSystemTime(
            @Query("sign") String sign,
            @Query("appID") String appID);

    /**
     * 获取当前版本的最新信息
     */
    @GET
    Observable<RespBase<RespUpdate>> getVersionInfo(@Url String url, @QueryMap Map<String, String> appIds);

    /**
     * 获取设备被授权列表
     */
    @GET("user/device/listAutho/1")
    Observable<RespBase<RespUnAuthList>> listDeviceAuthorizations(@QueryMap Map<String, String> curPage);

    /**
     * 查找用户个人关联下的所有可用设备列表
     */
    @POST("dev/list/user/devices/1")
    Observable<RespBase<ArrayList<DeviceInfo>>> listUserDevices(@Body ReqNone ReqNone);

    /**
     * 查找设备详情
     */
    @POST("dev/detail/1")
    Observable<RespBase<DeviceInfo>> getDeviceDetail(@Body ReqDeviceId reqDeviceId);

    /**
     * 设备设置：修改设备昵称
     */
    @POST("dev/renameNickName/1")
    Observable<RespBase> renameDevice(@Body ReqDeviceName reqDeviceName);

    /**
     * Sends the user's location in a ReqUserDevice body; the reply carries no typed payload, so
     * callers only learn whether the code was zero.
     */
    @POST("userManage/location/store/1")
    Observable<RespBase> storeUserLocation(@Body ReqUserDevice reqUserDevice);

    /**
     * Fetches school ads with a ReqUnAuth body, the same request type used by the capital-city air
     * lists and getCopCitys; the payload is a single SchoolAdInfo, not a list.
     */
    @POST("schoolwind/ad/list")
    Observable<RespBase<SchoolAdInfo>> getSchoolAds(@Body ReqUnAuth ReqUnAuth);


    /**
     * Searches schools; each element of the payload list is left as JsonObject instead of being bound to a
     * model class of this package.
     */
    @POST("school/list")
    Observable<RespBase<List<JsonObject>>> searchSchools(@Body ReqSchoolSearch reqSchoolSearch);


    /**
     * Shares its path and body type with listSchoolClasses, but binds the whole reply to
     * SchoolSearchClassesBean instead of unwrapping a RespBase; the zero-code check in
     * GsonResponseBodyConverter still runs first on the same JSON.
     */
    @POST("newwind/class/list")
    Observable<SchoolSearchClassesBean> searchSchoolClasses(@Body ReqSchoolClasses reqSchoolClasses);

    /**
     * Returns the same DeviceInfo payload as getDeviceDetail, but the request names a school class
     * through ReqSchoolClassId rather than a device through ReqDeviceId.
     */
    @POST("dev/class/device/detail/1")
    Observable<RespBase<DeviceInfo>> getSchoolClassDeviceDetail(@Body ReqSchoolClassId reqSchoolClassId);

    /**
     * Lists SchoolCopCityInfo entries, sending a ReqUnAuth body like getSchoolAds.
     */
    @POST("schoolwind/getCopCitys")
    Observable<RespBase<List<SchoolCopCityInfo>>> getCopCitys(@Body ReqUnAuth ReqUnAuth);

    /**
     * Here the payload is unwrapped from RespBase into a list of SchoolClassInfo, so this method
     * and searchSchoolClasses differ only in how one reply is bound.
     */
    @POST("newwind/class/list")
    Observable<RespBase<List<SchoolClassInfo>>> listSchoolClasses(@Body ReqSchoolClasses reqSchoolClasses);

    /**
     * Lists the members selected by a ReqCrowdMember body as CrowdMemberInfo entries.
     */
    @POST("newwind/class/crowd/list")
    Observable<RespBase<List<CrowdMemberInfo>>> listCrowdMembers(@Body ReqCrowdMember reqCrowdMember);

    /**
     * Paired with cancelConcernSchoolClass, which takes the same ReqSchoolClassId body; both
     * report success only through a zero code.
     */
    @POST("newwind/class/concern")
    Observable<RespBase> concernSchoolClass(@Body ReqSchoolClassId reqSchoolClassId);

    /**
     * Undoes concernSchoolClass for the class named in the same kind of body.
     */
    @POST("newwind/class/concern/cancel")
    Observable<RespBase> cancelConcernSchoolClass(@Body ReqSchoolClassId reqSchoolClassId);

    /**
     * ReqCrowdId is also the body of cancelCrowdOrder, so the same id value drives both calls.
     */
    @POST("crowd/order/detail")
    Observable<RespBase<CrowdOrderDetailInfo>> getCrowdOrderDetail(@Body ReqCrowdId reqCrowdId);

    /**
     * The typed reply has no payload, and a refusal arrives as an ApiException from the response
     * converter.
     */
    @POST("crowd/order/cancel")
    Observable<RespBase> cancelCrowdOrder(@Body ReqCrowdId reqCrowdId);

    /**
     * Lists crowd orders as CrowdListInfo entries, sending a ReqNone body like the account calls
     * below.
     */
    @POST("crowd/order/list")
    Observable<RespBase<List<CrowdListInfo>>> listCrowdOrders(@Body ReqNone reqNone);

    /**
     * Starts payment for a crowd order from a ReqCrowdPay body; the payload is a RespPayParams
     * object.
     */
    @POST("crowd/order/pay")
    Observable<RespBase<RespPayParams>> payCrowdOrder(@Body ReqCrowdPay reqCrowdPay);

    /**
     * Fetches the AccountCredits summary; these account paths, like the school and crowd ones,
     * lack the trailing /1 segment most other paths carry.
     */
    @POST("account/general")
    Observable<RespBase<AccountCredits>> getAccountCredits(@Body ReqNone reqNone);

    /**
     * Returns AccountBeanInfo rows as an ArrayList, the same element and container types
     * getTransTreeDetail uses.
     */
    @POST("trans/bean/detail")
    Observable<RespBase<ArrayList<AccountBeanInfo>>> getTransBeanDetail(@Body ReqNone reqNone);

    /**
     * Same body and payload types as getTransBeanDetail; only the path differs.
     */
    @POST("trans/tree/detail")
    Observable<RespBase<ArrayList<AccountBeanInfo>>> getTransTreeDetail(@Body ReqNone reqNone);

    //check expire.
    @POST("userManage/checkExpire/1")
    Observable<RespBase> checkExpire(@Body ReqNone reqNone);

    /**
     * 退出登录
     */
    @POST("userManage/logout/1")
    Observable<RespBase> logout(@Body ReqNone reqNone);
}
