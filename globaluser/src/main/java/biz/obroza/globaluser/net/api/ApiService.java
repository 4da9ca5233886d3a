package biz.obroza.globaluser.net.api;

import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.req.ReqRegister;
import biz.obroza.globaluser.model.req.ReqResetPwd;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.req.ReqUpdateUser;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.RespSchoolCity;
import biz.obroza.globaluser.model.resp.RespSms;
import biz.obroza.globaluser.model.resp.RespSysTime;
import biz.obroza.globaluser.model.resp.RespUpdate;
import biz.obroza.globaluser.model.req.ReqDeviceServerOrder;
import biz.obroza.globaluser.model.req.ReqPay;
import biz.obroza.globaluser.model.resp.RespClassOrderList;
import biz.obroza.globaluser.model.resp.RespPayParams;
import biz.obroza.globaluser.model.resp.RespServerAmount;
import biz.obroza.globaluser.model.resp.RespServerOrder;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.req.ReqDeviceAuth;
import biz.obroza.globaluser.model.req.ReqDeviceList;
import biz.obroza.globaluser.model.req.ReqDeviceUnAuth;
import biz.obroza.globaluser.model.resp.RespDeviceList;
import biz.obroza.globaluser.model.resp.RespUnAuthList;
import biz.obroza.globaluser.model.req.ReqDeviceName;
import biz.obroza.globaluser.model.req.ReqDeviceSN;
import biz.obroza.globaluser.model.req.ReqDeviceUnLock;
import biz.obroza.globaluser.model.resp.RespDevicePm25List;
import biz.obroza.globaluser.model.resp.base.AirInfo;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.req.ReqSchoolClassAdd;
import biz.obroza.globaluser.model.resp.RespSchoolCityClass;
import biz.obroza.globaluser.model.resp.RespSchoolSearchCityClass;
import biz.obroza.globaluser.model.resp.base.SchoolInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import java.util.List;
import java.util.Map;
import rx.Observable;

/**
 * 服务器接口
 */
public interface ApiService {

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
     * 获取服务器的系统时间
     */
    @GET("timestamp/get/1")
    Observable<RespBase<RespSysTime>> getSystemTime(@Query("sign") String sign, @Query("appID") String appID);

    /**
     * 更新用户账号
     */
    @POST("userManage/update/1")
    Observable<RespBase> updateUser(@Body ReqUpdateUser reqUpdateUser);

    /**
     * 扫码绑定设备
     */
    @POST("user/device/bind/1")
    Observable<RespBase<DeviceInfo>> bindDevice(@Body ReqDeviceSN reqDeviceSN);

    /**
     * 修改设备名字
     */
    @POST("dev/renameNickName/1")
    Observable<RespBase> renameDevice(@Body ReqDeviceName reqDeviceName);

    /**
     * 设备授权给扫到授权码的用户
     */
    @POST("user/device/autho/1")
    Observable<RespBase> deviceAuth(@Body ReqDeviceAuth reqDeviceAuth);

    /**
     * 更换滤网, 解锁设备
     */
    @POST("user/device/unlock/1")
    Observable<RespBase> deviceUnlock(@Body ReqDeviceUnLock reqDeviceUnLock);

    /**
     * 地区的室外空气质量
     */
    @POST("air/getAirQualityByArea/1")
    Observable<RespBase<AirInfo>> getAirQuality(@Body Map<String, String> params);

    /**
     * 设备当天每小时的室内和室外 PM2.5
     */
    @POST("dev/pm25/list/1")
    Observable<RespBase<RespDevicePm25List>> getPm25List(@Body Map<String, String> params);

    /**
     * 有学校的城市
     */
    @POST("school/city/list/1")
    Observable<RespBase<RespSchoolCity>> getSchoolCities(@Body Map<String, String> params);

    /**
     * 用户的设备列表, 分页
     */
    @POST("user/device/list/1")
    Observable<RespBase<RespDeviceList>> getDeviceList(@Body ReqDeviceList reqDeviceList);

    /**
     * 删除设备
     */
    @POST("user/device/del/1")
    Observable<RespBase> deleteDevice(@Body ReqDeviceSN reqDeviceSN);

    /**
     * 设备的授权用户列表
     */
    @GET("user/device/listAutho/1")
    Observable<RespBase<RespUnAuthList>> getUnAuthList(@QueryMap Map<String, String> params);

    /**
     * 解除授权
     */
    @POST("user/device/delAutho/1")
    Observable<RespBase> deleteUnAuth(@Body ReqDeviceUnAuth reqDeviceUnAuth);

    /**
     * 当前渠道的最新版本
     */
    @GET("../system/queryVersion/1")
    Observable<RespBase<RespUpdate>> getVersionInfo(@QueryMap Map<String, String> params);

    /**
     * 班级一年服务的费用
     */
    @POST("school/class/service/amount/1")
    Observable<RespBase<RespServerAmount>> getServerAmount(@Body Map<String, String> params);

    /**
     * 创建班级服务订单
     */
    @POST("school/class/service/order/create/1")
    Observable<RespBase<RespServerOrder>> createServerOrder(@Body ReqDeviceServerOrder reqDeviceServerOrder);

    /**
     * 查询订单
     */
    @POST("school/class/service/order/detail/1")
    Observable<RespBase<SchoolWindOrder>> queryOrder(@Body Map<String, String> params);

    /**
     * 订单的支付参数
     */
    @POST("school/class/service/order/pay/1")
    Observable<RespBase<RespPayParams>> requestPayParams(@Body ReqPay reqPay);

    /**
     * 班级的购买记录
     */
    @POST("school/class/service/order/list/1")
    Observable<RespBase<RespClassOrderList>> getServerOrders(@Body Map<String, String> params);

    /**
     * 我在班级的购买记录
     */
    @POST("school/class/service/order/my/1")
    Observable<RespBase<RespClassOrderList>> getClassOrders(@Body Map<String, String> params);

    /**
     * 城市里的班级, 分页
     */
    @POST("school/class/list/1")
    Observable<RespBase<RespSchoolCityClass>> getSchoolClasses(@Body Map<String, String> params);

    /**
     * 学校的班级和年级, 分页
     */
    @POST("school/class/list/1")
    Observable<RespBase<RespSchoolSearchCityClass>> searchSchoolClasses(@Body Map<String, String> params);

    /**
     * 已加入的班级 id
     */
    @POST("school/class/followed/1")
    Observable<RespBase<List<Integer>>> getFollowedClassIds(@Body Map<String, String> params);

    /**
     * 加入班级
     */
    @POST("school/class/add/1")
    Observable<RespBase> addSchoolClass(@Body ReqSchoolClassAdd reqSchoolClassAdd);

    /**
     * 按名字搜索城市里的学校
     */
    @POST("school/search/1")
    Observable<RespBase<List<SchoolInfo>>> searchSchools(@Body Map<String, String> params);
}
