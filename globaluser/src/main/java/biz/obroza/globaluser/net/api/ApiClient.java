/*
 * Wraps the Retrofit ApiService for the app's server calls. Most methods send the request on an io
 * thread and deliver the reply on the main thread, to a Subscriber or an onNext/onError pair,
 * returning the Subscription so the caller can end it with unsubscribe; others return the
 * Observable for the caller to subscribe. Request objects carry their own sign, while calls taking
 * plain values build theirs with signedParams, which uses the login token and the clock offset
 * that start stores. Replies carry a code, 0 meaning success, which most methods pass on
 * unchecked.
 */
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
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.model.req.ReqSchoolClassAdd;
import biz.obroza.globaluser.model.resp.RespSchoolCityClass;
import biz.obroza.globaluser.model.resp.RespSchoolSearchCityClass;
import biz.obroza.globaluser.model.resp.base.SchoolInfo;
import biz.obroza.globaluser.ui.school.model.SchoolCityResult;
import biz.obroza.globaluser.ui.school.model.SchoolClassListResponse;
import biz.obroza.globaluser.ui.school.model.SchoolSearchResponse;
import biz.obroza.newwind.utils.PrefStore;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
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
        // Accepts null or an already ended subscription and then does nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 同步系统时间: 保存手机和服务器之间的时间差
     */
    public static Subscription start() {
        // This sign is the hash of the app id and key strings alone, with no parameters, timestamp
        // or token, unlike signedParams.
        String sign = EncryptUtils.hash("id:APP_ID" + "key:APP_SECRET");
        // observeOn placed before subscribeOn still works: subscribeOn moves the call itself to
        // the io scheduler wherever it stands in the chain, and observeOn moves the results to the
        // main thread. The other scheduled chains here use the same order.
        return service.getSystemTime(sign, "id:APP_ID")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RespBase<RespSysTime>>() {
                    @Override
                    public void call(RespBase<RespSysTime> result) {
                        // Only code 0 updates the offset; any other code or an error leaves the
                        // previous one in place.
                        if (result.code == 0) {
                            // Phone time minus server time, e.g. a phone clock 5000 ms ahead of
                            // the server stores 5000, which signedParams subtracts from its
                            // timestamps.
                            MyApplication.lastTimestamp = System.currentTimeMillis() - result.data.timestamp;
                            // Also saved as a Long in preferences; signedParams reads only the
                            // in-memory value.
                            PrefStore.getInstance(MyApplication.appContext, "obroza").put("SP_TIME_OFF", Long.valueOf(MyApplication.lastTimestamp));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Failures are only logged; nothing tells the caller the offset was not
                        // updated.
                        LogUtils.error(e.getMessage());
                    }
                });
    }

    /**
     * 登录
     */
    public static Subscription request(ReqLogin req, Subscriber<RespBase<RespLogin>> subscriber) {
        // Results go straight to the Subscriber, including replies whose code marks a failure, so
        // the caller checks the code.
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

    /**
     * 带签名的请求参数: appID、userToken、timestamp 和给出的参数, 签名同 ReqBase
     */
    static Map<String, String> signedParams(String... keyValues) {
        // TreeMap sorts keys, so the signed string follows key order no matter how callers order
        // their pairs.
        TreeMap<String, String> params = new TreeMap<String, String>();
        // keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a repeated key keeps its last value. No arguments give only the
        // fields added below.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Added after the caller's pairs, so a caller key named userToken or timestamp is
        // overwritten.
        params.put("userToken", MyApplication.token);
        // Estimated server time, e.g. a phone time T with offset 5000 sends T - 5000.
        params.put("timestamp", "" + (System.currentTimeMillis() - MyApplication.lastTimestamp));
        // Signed string: the app id, then each key immediately followed by its value, then the app
        // key, hashed to lowercase hex MD5 of the UTF-8 bytes. E.g. areaCode 110000 gives app id +
        // areaCode110000 + timestamp and its value + userToken and its value + app key.
        StringBuilder sb = new StringBuilder("id:YOUR_APP_ID");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        // sign and appID are put after hashing, so neither is in the signed string, though both
        // are sent.
        params.put("sign", EncryptUtils.hash(sb.append("key:YOUR_APP_KEY").toString()));
        params.put("appID", "id:YOUR_APP_ID");
        return params;
    }

    /**
     * 扫码绑定设备
     */
    public static Subscription bindDevice(ReqDeviceSN req, Subscriber<RespBase<DeviceInfo>> subscriber) {
        return service.bindDevice(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 修改设备名字
     */
    public static Subscription renameDevice(ReqDeviceName req, Subscriber<RespBase> subscriber) {
        return service.renameDevice(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 设备授权
     */
    public static Subscription deviceAuth(ReqDeviceAuth req, Action1<RespBase> onNext, Action1<Throwable> onError) {
        // Server failures arrive in onNext as a non-zero code; onError gets only failures of the
        // call itself, such as network errors or a non-2xx HTTP status.
        return service.deviceAuth(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError);
    }

    /**
     * 更换滤网
     */
    public static Subscription deviceUnlock(ReqDeviceUnLock req, Action1<RespBase> onNext, Action1<Throwable> onError) {
        return service.deviceUnlock(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError);
    }

    /**
     * 地区室外的 PM2.5, 取不到时不回调
     */
    public static Subscription getAirQuality(String areaCode, final Action1<Integer> onPm25) {
        return service.getAirQuality(signedParams("areaCode", areaCode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RespBase<AirInfo>>() {
                    @Override
                    public void call(RespBase<AirInfo> result) {
                        // Both checks are needed: a code-0 reply with null data would otherwise
                        // fail on reading pm25.
                        if (result.code == 0 && result.data != null) {
                            onPm25.call(result.data.pm25);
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
     * 设备当天每小时的室内和室外 PM2.5
     */
    public static Observable<RespBase<RespDevicePm25List>> getPm25List(String deviceID) {
        // No schedulers, so the call runs on whichever thread subscribes. The parameters and their
        // timestamp are fixed now, not at subscription, so a late or repeated subscription sends
        // the same timestamp.
        return service.getPm25List(signedParams("deviceID", deviceID));
    }

    /**
     * 有学校的城市, 从第 start 个起
     */
    public static Subscription fetchSchoolCities(int start, Subscriber<RespBase<RespSchoolCity>> subscriber) {
        // Numbers are sent as strings, so start is signed as its decimal text.
        return service.getSchoolCities(signedParams("start", "" + start))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 设备列表: 从第 start 个起的一页
     */
    public static Subscription getDeviceList(int start, Subscriber<RespBase<RespDeviceList>> subscriber) {
        // Fixed page of ten: ReqDeviceList receives start and start + 10, e.g. 20 and 30.
        return service.getDeviceList(new ReqDeviceList(start, start + 10))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 删除设备
     */
    public static Subscription deleteDevice(ReqDeviceSN req, Action1<RespBase> onNext, Action1<Throwable> onError) {
        return service.deleteDevice(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError);
    }

    /**
     * 设备的授权用户, 从第 start 个起
     */
    public static Observable<RespBase<RespUnAuthList>> getUnAuthList(int start, String deviceSN) {
        // Returned with schedulers set but not subscribed, so nothing is sent until the caller
        // subscribes; deviceSN sorts before start in the signed string.
        return service.getUnAuthList(signedParams("deviceSN", deviceSN, "start", "" + start))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 解除授权
     */
    public static Subscription deleteUnAuth(ReqDeviceUnAuth req, Action1<RespBase> onNext, Action1<Throwable> onError) {
        return service.deleteUnAuth(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError);
    }

    /**
     * 查询渠道的最新版本, 结果延迟 delay 毫秒
     */
    public static Subscription checkUpdate(String channel, long delay, Subscriber<RespBase<RespUpdate>> subscriber) {
        // The delay sits before observeOn, so the reply waits on a timer thread and then moves to
        // the main thread; e.g. 2000 shows it two seconds after it arrives.
        return service.getVersionInfo(signedParams("channelName", channel))
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 班级一年服务的费用
     */
    public static Observable<RespBase<RespServerAmount>> getServerAmount(String classId) {
        // Like getUnAuthList, the caller subscribes, and nothing is sent before that.
        return service.getServerAmount(signedParams("schoolClassID", classId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 创建班级服务订单
     */
    public static Subscription createServerOrder(ReqDeviceServerOrder req, Action1<RespBase<RespServerOrder>> onNext, Action1<Throwable> onError) {
        return service.createServerOrder(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError);
    }

    /**
     * 查询订单, 线程由调用者指定
     */
    public static Observable<RespBase<SchoolWindOrder>> queryOrder(String sn) {
        // Each call builds fresh parameters. Resubscribing the same Observable, as a retry does,
        // resends the old timestamp, so calling queryOrder again gives a new one.
        return service.queryOrder(signedParams("orderSN", sn));
    }

    /**
     * 订单的支付参数
     */
    public static Observable<RespBase<RespPayParams>> requestPayParams(ReqPay req) {
        // ReqPay signs itself in its constructor, so no signedParams here.
        return service.requestPayParams(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 班级的购买记录, 从第 start 条起
     */
    public static Observable<RespBase<RespClassOrderList>> getServerOrders(int start, String classId) {
        // Whatever the argument order, schoolClassID precedes start in the signed string, since c
        // sorts before t.
        return service.getServerOrders(signedParams("start", "" + start, "schoolClassID", classId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 我在班级的购买记录, 从第 start 条起
     */
    public static Observable<RespBase<RespClassOrderList>> getClassOrders(int start, String classId) {
        // Same parameters and signing as getServerOrders; only the service method differs.
        return service.getClassOrders(signedParams("start", "" + start, "schoolClassID", classId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 城市里的班级, 从第 start 个起
     */
    public static Subscription getClassesPage(String cityName, String cityId, int start, Subscriber<RespBase<RespSchoolCityClass>> subscriber) {
        return service.getSchoolClasses(signedParams("cityName", cityName, "cityID", cityId, "start", "" + start))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 城市班级的第一页和已加入的班级 id; 班级取不到时为 null
     */
    public static Subscription getSchoolCityClasses(String cityName, String cityId, Subscriber<SchoolCityResult> subscriber) {
        // zip waits for both calls and pairs their replies; if either call fails, the subscriber
        // gets onError and no result. The followed-ids call passes no pairs, so it sends only
        // userToken, timestamp, sign and appID.
        return Observable.zip(service.getSchoolClasses(signedParams("cityName", cityName, "cityID", cityId, "start", "0")),
                service.getFollowedClassIds(signedParams()),
                new Func2<RespBase<RespSchoolCityClass>, RespBase<List<Integer>>, SchoolCityResult>() {
                    @Override
                    public SchoolCityResult call(RespBase<RespSchoolCityClass> classes, RespBase<List<Integer>> ids) {
                        // Only the class reply's code is checked; a failed id reply still yields a
                        // result, with classIds set to whatever data that reply held, possibly
                        // null.
                        if (classes.code != 0) {
                            return null;
                        }
                        SchoolCityResult result = new SchoolCityResult();
                        result.cityClasses = classes.data;
                        result.classIds = ids.data;
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 加入班级
     */
    public static Subscription addSchoolClass(ReqSchoolClassAdd req, Subscriber<RespBase> subscriber) {
        return service.addSchoolClass(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 按名字搜索城市里的学校, 回调 SchoolSearchResponse
     */
    public static Subscription searchSchools(String name, String cityId, int start, Subscriber subscriber) {
        return service.searchSchools(signedParams("schoolName", name, "cityID", cityId, "start", "" + start))
                .map(new Func1<RespBase<List<SchoolInfo>>, SchoolSearchResponse>() {
                    @Override
                    public SchoolSearchResponse call(RespBase<List<SchoolInfo>> resp) {
                        if (resp.code != 0) {
                            // Thrown inside map, so the subscriber gets onError carrying the
                            // server message instead of a result.
                            throw new IllegalStateException(resp.msg);
                        }
                        SchoolSearchResponse response = new SchoolSearchResponse();
                        // The two lists stay parallel: index i of schoolIds is the id of the
                        // school named at index i of items.
                        response.schoolIds = new ArrayList<Integer>();
                        response.items = new ArrayList<String>();
                        for (SchoolInfo school : resp.data) {
                            response.schoolIds.add(school.id);
                            response.items.add(school.schoolName);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * 学校的班级(grade 为 null 时全部年级), 从第 start 个起, 回调 SchoolClassListResponse
     */
    public static Subscription getClassList(int start, String grade, int schoolId, Subscriber subscriber) {
        // A null grade is sent as an empty string, which is then signed like any other value.
        return service.searchSchoolClasses(signedParams("schoolID", "" + schoolId, "grade", grade == null ? "" : grade, "start", "" + start))
                .map(new Func1<RespBase<RespSchoolSearchCityClass>, SchoolClassListResponse>() {
                    @Override
                    public SchoolClassListResponse call(RespBase<RespSchoolSearchCityClass> resp) {
                        SchoolClassListResponse response = new SchoolClassListResponse();
                        // Code and message are copied unchecked, so the subscriber decides what a
                        // non-zero code means.
                        response.code = resp.code;
                        response.message = resp.msg;
                        // With null data only code and message are set.
                        if (resp.data != null) {
                            response.page = resp.data.pageInfo;
                            response.classes = resp.data.classes;
                            response.gradeNames = new ArrayList<String>();
                            // Only each grade map's grade value is kept, in server order.
                            for (Map<String, String> g : resp.data.grade) {
                                response.gradeNames.add(g.get("grade"));
                            }
                            // The same list object, not a copy, so a change to either shows in
                            // both.
                            response.tags = response.gradeNames;
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
}
