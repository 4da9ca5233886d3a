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
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.newwind.utils.PrefStore;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 服务器接口的调用: 请求在 io 线程发出, 结果回到主线程
 */
public class ApiClient {
    /**
     * 接口地址, 可由系统属性 globaluser.api.url 指定
     */
    public static final ApiService service = new Retrofit.Builder()
            .baseUrl(System.getProperty("globaluser.api.url", "https://cloud.example/manageSystem/app/v1/"))
            .client(new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ApiService.class);

    /**
     * 取消订阅
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 同步系统时间: 保存手机和服务器之间的时间差
     */
    public static Subscription start() {
        String sign = EncryptUtils.hash("id:APP_ID" + "key:APP_SECRET");
        return service.getSystemTime(sign, "id:APP_ID")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RespBase<RespSysTime>>() {
                    @Override
                    public void call(RespBase<RespSysTime> result) {
                        if (result.code == 0) {
                            MyApplication.lastTimestamp = System.currentTimeMillis() - result.data.timestamp;
                            PrefStore.getInstance(MyApplication.appContext, "obroza").put("SP_TIME_OFF", Long.valueOf(MyApplication.lastTimestamp));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LogUtils.error(e.getMessage());
                    }
                });
    }

    /**
     * 登录
     */
    public static Subscription request(ReqLogin req, Subscriber<RespBase<RespLogin>> subscriber) {
        return service.login(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 重置密码
     */
    public static Subscription request(ReqResetPwd req, Subscriber<RespBase> subscriber) {
        return service.resetPassword(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 获取短信验证码
     */
    public static Subscription sendSmsCode(ReqSmscode req, Subscriber<RespBase<RespSms>> subscriber) {
        return service.getSmsCode(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 注册
     */
    public static Subscription register(ReqRegister req, Subscriber<RespBase<RespLogin>> subscriber) {
        return service.register(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 更换手机号或密码
     */
    public static Subscription subscribe(ReqUpdateUser req, Subscriber<RespBase> subscriber) {
        return service.updateUser(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
}
