package biz.obroza.globaluser.net.api;

import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.req.ReqRegister;
import biz.obroza.globaluser.model.req.ReqResetPwd;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.req.ReqUpdateUser;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.RespSms;
import biz.obroza.globaluser.model.resp.RespSysTime;
import biz.obroza.globaluser.model.resp.base.RespBase;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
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
}
