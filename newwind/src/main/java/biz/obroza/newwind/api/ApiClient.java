/*
 * Static wrappers over one Retrofit ApiService, each building the request object for one endpoint
 * and handing back its call. Some methods return the raw Observable and leave threading to the
 * caller. Others return it already set to subscribe on the io scheduler and deliver on the Android
 * main thread. Still others subscribe at once and return the Subscription, which
 * cancelSubscription can end. syncSysTime writes the phone-to-server clock offset into
 * MyApplication and preferences, and searchSchools turns the server's JSON rows into parallel name
 * and id lists.
 */
package biz.obroza.newwind.api;

import biz.obroza.newwind.model.req.GetReq;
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
import biz.obroza.newwind.model.resp.school.SchoolSearchBean;
import biz.obroza.newwind.model.resp.school.SchoolSearchClassesBean;
import biz.obroza.newwind.net.RetrofitFactory;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.city.adapter.CityChild;
import biz.obroza.newwind.ui.city.adapter.CityParent;
import biz.obroza.newwind.utils.PrefStore;

import com.google.gson.JsonObject;
import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ApiClient {
	/**
	 * Built once when the class is first used, from the newwind.api.url system property or else
	 * the default address, so the property must be set before any ApiClient call to take effect.
	 */
	public static final ApiService service = RetrofitFactory.createService(System.getProperty("newwind.api.url", "https://cloud.example/manageSystem/app/v1/"), ApiService.class);

	/**
	 * 解除绑定设备
	 */
	public static void unbindUserDevice(String deviceSN) {

		ReqUserDevice req = new ReqUserDevice(deviceSN);

		// Fire and forget: both callbacks are empty, so the answer and any error are dropped, and
		// no Subscription is returned to cancel. observeOn and subscribeOn both use io, so even
		// those callbacks run off the main thread.
		service.storeUserLocation(req)
				.observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
				.subscribe(new Action1<RespBase>() {
					@Override
					public void call(RespBase result) {

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {

					}
				});
	}


	/**
	 * 取消订阅
	 */
	public static void cancelSubscription(Subscription subscription) {
		// Skips null and subscriptions that have already ended, so it can be called twice or
		// before anything was started.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/**
	 * 同步系统时间
	 */
	public static Subscription syncSysTime() {
		// 设置API请求参数
		String data = EncryptUtils.hash("id:APP_ID" + "key:APP_SECRET");

		// The first argument is a hash over the id and key strings joined together, sent along
		// with the id itself.
		return service.getSystemTime(data, "id:APP_ID")
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Action1<RespBase<RespSysTime>>() {
					@Override
					public void call(RespBase<RespSysTime> result) {
						// Only a code of 0 is taken; any other code leaves the stored offset as it
						// was.
						if (result.code == 0) {
							// 服务器时间(单位：毫秒)
							long sysTime = result.data.timestamp;

							// 保存手机和服务器之间时间差
							MyApplication.timeOff = System.currentTimeMillis() - sysTime;
							// The offset is local minus server time: a phone at 1,000,500 ms
							// against a server at 1,000,000 ms stores 500, positive when the phone
							// is ahead. It is kept under SP_TIME_OFF in the obroza preferences as
							// well as in MyApplication.timeOff.
							PrefStore.getInstance(MyApplication.applicationContext, "obroza").put("SP_TIME_OFF", Long.valueOf(MyApplication.timeOff));

							LogUtils.debug("sysTime:" + sysTime);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						// Failures are only logged, leaving timeOff unchanged.
						LogUtils.error(e.getMessage());
					}
				});
	}


	/**
	 * 获取所有城市列表
	 */
	public static Observable<RespBase<List<CityInfo>>> getCities(){

		ReqNone req = new ReqNone();
		// The answer is held back 100 ms before it reaches the subscriber, which then runs on the
		// main thread.
		return service.getConcernCityInfo(req)
				.delay(100L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取某个城市的信息
	 */
	public static Observable<RespBase<CityInfo>> getCityInfo(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		// Like getAirInfo and getWeather, wraps the area code in a ReqAreacode and returns the
		// Observable set to run on io and deliver on the main thread.
		return service.getLocalAirAndWeather(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取某个城市的子城市
	 */
	public static Observable<RespBase<List<CityChild>>> getCityChildren(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		// No schedulers are set here; the caller picks the threads before subscribing.
		return service.listCityChildren(req);
	}

	/**
	 * 获取根区域下的城市列表
	 */
	public static Observable<RespBase<List<CityParent>>> getCityParents() {

		// Uses area code "0", the same value getAddressSelects sends.
		ReqAreacode req = new ReqAreacode("0");
		return service.listCityParents(req);
	}

	/**
	 * 获取地址选择列表
	 */
	public static Observable<RespBase<ArrayList<AddressSelectInfo>>> getAddressSelects() {

		ReqAreacode req = new ReqAreacode("0");
		// Same "0" code as getCityParents; the list comes back typed as ArrayList rather than
		// List.
		return service.listAddressAreas(req);
	}

	/**
	 * 获取空气质量
	 */
	public static Observable<RespBase<AirInfo>> getAirInfo(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getAirQualityByArea(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 更新地域代码
	 */
	public static Observable<RespBase> updateArea(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.addConcernCity(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取热门城市列表
	 */
	public static Observable<RespBase<List<HotCityInfo>>> getHotCities() {

		ReqNone req = new ReqNone();
		return service.getHotCityList(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取空气历史列表
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirHistory() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getNonCapitalCityAir(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取空气质量列表
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirList() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getCapitalCityAir(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取空气排行榜
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirRank(ReqAirRank req) {
		// The caller builds the request, sets the threads and subscribes.
		return service.getAirRank(req);
	}

	/**
	 * 获取学校广告信息
	 */
	public static Observable<RespBase<SchoolAdInfo>> getSchoolAd() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getSchoolAds(req);
	}

	/**
	 * 获取天气
	 */
	public static Observable<RespBase<WeatherInfo>> getWeather(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getCityWeather(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 设置地域代码
	 */
	public static Observable<RespBase> setAreaCode(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.delConcernCity(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 获取学校班级列表
	 */
	public static Observable<RespBase<List<SchoolClassInfo>>> getSchoolClasses(String schoolId, String schoolName, int start, int pageSize) {

		ReqSchoolClasses req = new ReqSchoolClasses(schoolId, schoolName, start, pageSize);
		// start and pageSize pass straight into the request; no paging is worked out here.
		return service.listSchoolClasses(req);
	}

	/**
	 * 获取学校班级列表(每页30条)
	 */
	public static Subscription loadSchoolClasses(int schoolClassId,String schoolId, String schoolName, Subscriber<SchoolSearchClassesBean> subscriber) {

		// schoolClassId fills the request's start position and the page size is fixed at 30, so
		// the caller passes where the page it wants begins.
		ReqSchoolClasses req = new ReqSchoolClasses(schoolId, schoolName, schoolClassId, 30);
		return service.searchSchoolClasses(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}

	/**
	 * 获取众筹支付参数
	 */
	public static Observable<RespBase<RespPayParams>> getCrowdPay(String crowdId, int crowdFee) {
		ReqCrowdPay req = new ReqCrowdPay(crowdId, crowdFee);
		// Returns the raw Observable, so the caller sets threads and subscribes; crowdFee is
		// passed as given.
		return service.payCrowdOrder(req);
	}

	/**============      众筹单 	 ===============================**/
	/**
	 * 获取众筹单详情
	 */
	public static Observable<RespBase<CrowdOrderDetailInfo>> getCrowdOrderDetail(String crowdId) {

		ReqCrowdId req = new ReqCrowdId(crowdId);
		return service.getCrowdOrderDetail(req);
	}

	/**
	 * 删除众筹
	 */
	public static Observable<RespBase> deleteCrowd(String crowdId) {

		ReqCrowdId req = new ReqCrowdId(crowdId);
		return service.cancelCrowdOrder(req);
	}

	/**
	 *  获取众筹参加成员
	 */
	public static Observable<RespBase<List<CrowdMemberInfo>>> getCrowdMembers(String crowdId, int pageIndex) {

		ReqCrowdMember req = new ReqCrowdMember(crowdId, pageIndex);
		// pageIndex goes straight into the request; no page size is set here.
		return service.listCrowdMembers(req);
	}

	/**
	 *  获取众筹列表
	 */
	public static Observable<RespBase<List<CrowdListInfo>>> getCrowdList() {

		ReqNone req = new ReqNone();
		return service.listCrowdOrders(req);
	}


	/**============         设备   	 ===============================**/
	/**
	 * 获取未认证的设备列表
	 */
	public static Observable<RespBase<RespUnAuthList>> getUnAuthList(int page, String deviceSN) {

		GetReq req = new GetReq();
		// The page number is sent as text under start, next to the device serial, and buildParams
		// turns the pairs into what the service call takes.
		req.addParam("start", page + "");
		req.addParam("deviceSN", deviceSN);

		return service.listDeviceAuthorizations(req.buildParams())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 查找用户设备详情
	 */
	public static Observable<RespBase<DeviceInfo>> getDevice(String deviceSN) {

		ReqDeviceId req = new ReqDeviceId(deviceSN);
		return service.getDeviceDetail(req);
	}


	/**
	 * 获取设备列表
	 */
	public static Subscription getDeviceList(int page, Subscriber<RespBase<ArrayList<DeviceInfo>>> subscriber) {

		ReqNone req = new ReqNone();
		// Subscribes at once; results arrive on the main thread, and the returned Subscription can
		// be passed to cancelSubscription.
		return service.listUserDevices(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}

	/**
	 * 获取老设备信息
	 */
	public static Observable<RespBase<DeviceOldInfo>> getDeviceOld(String deviceSN) {

		ReqDeviceSN req = new ReqDeviceSN(deviceSN);
		// Sends a ReqDeviceSN to the service's bindDevice endpoint, the same one bindDevice below
		// calls, with the answer typed as DeviceOldInfo.
		return service.bindDevice(req);
	}

	/**
	 * 重命名
	 */
	public static Subscription renameDevice(ReqDeviceName req, Subscriber<RespBase> subscriber) {

		return service.renameDevice(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}

	/**
	 * 绑定设备
	 */
	public static Subscription bindDevice(ReqDeviceSN req, Action1<RespBase> onResult, Action1<Throwable> onError) {

		// Passing an error callback matters with RxJava 1: subscribing with only onResult would
		// raise OnErrorNotImplementedException on a failed call. Both callbacks run on the main
		// thread.
		return service.bindDevice(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(onResult, onError);
	}

	/**
	 * 设备解绑
	 */
	public static Subscription unbindDevice(ReqDeviceUnAuth req, Action1<RespBase> onResult, Action1<Throwable> onError) {

		return service.deleteDeviceAuthorization(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(onResult, onError);
	}

	/**
	 * 解锁设备
	 */
	public static Observable<RespBase> unlockDevice(String deviceSN, String strPwd, String unlockCode) {

		ReqDeviceUnLock req = new ReqDeviceUnLock(deviceSN, strPwd, unlockCode);
		// The password and unlock code go into the request as given; nothing is hashed here.
		return service.unlockDevice(req);
	}

	/**
	 * 设备认证
	 */
	public static Observable<RespBase> authDevice(String deviceSN, String strPwd) {

		ReqDeviceAuth req = new ReqDeviceAuth(deviceSN, strPwd);
		return service.authorizeDevice(req);
	}

	/**
	 * 转移设备
	 */
	public static Observable<RespBase> dropDeviceToWeb(String deviceSN, String webId){

		// The request takes the web id first and the serial second, the reverse of this method's
		// parameters.
		ReqDeviceDrop2Web req = new ReqDeviceDrop2Web(webId, deviceSN);
		return service.scanDevicePage(req);
	}

	/**
	 * 删除设备
	 */
	public static Observable<RespBase> removeDevice(String deviceSN){

		ReqDeviceSN req = new ReqDeviceSN(deviceSN);
		return service.deleteDevice(req);
	}

	/**
	 * 刷新设备状态
	 */
	public static Observable<RespBase> refreshDeviceStatus(String deviceSN){

		ReqDeviceSN req = new ReqDeviceSN(deviceSN);
		return service.refreshDeviceLocation(req);
	}



	/**============ 		 账户    	 ===============================**/
	/**
	 * 获取用户积分
	 */
	public static Observable<RespBase<AccountCredits>> getCredits() {

		ReqNone req = new ReqNone();
		return service.getAccountCredits(req);
	}

	/**
	 * 获取贝贝列表
	 */
	public static Observable<RespBase<ArrayList<AccountBeanInfo>>> getAccountBeanList() {

		ReqNone req = new ReqNone();
		return service.getTransTreeDetail(req);
	}

	/**
	 * 获取贝贝
	 */
	public static Observable<RespBase<ArrayList<AccountBeanInfo>>> getAccountBeans() {

		ReqNone req = new ReqNone();
		return service.getTransBeanDetail(req);
	}


	/**============ 		 账户    	 ===============================**/
	/**
	 * 登录
	 */
	public static Subscription login(ReqLogin req, Subscriber<RespBase<RespLogin>> subscriber) {

		// login, register, resetPassword and requestSmsCode all subscribe at once with the
		// caller's subscriber and hand back the Subscription, so a screen can cancel them through
		// cancelSubscription.
		return service.login(req)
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
	 * 重置密码
	 */
	public static Subscription resetPassword(ReqResetPwd req, Subscriber<RespBase> subscriber) {

		return service.resetPassword(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}


	/**
	 * 获取短信验证码
	 */
	public static Subscription requestSmsCode(ReqSmscode req, Subscriber<RespBase<RespSms>> subscriber) {

		return service.getSmsCode(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}

	/**============         系统   	 ===============================**/
	/**
	 * 退出登录
	 */
	public static Observable<RespBase> logout() {
		// A new ReqNone is built for each call; the returned Observable runs on io and delivers on
		// the main thread.
		return service.logout(new ReqNone())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}

	/**
	 * 检查登录是否过期, 未过期才重连MQTT
	 */
	public static Observable<RespBase> requestMqttConnectInfo() {
		// Returns an Observable set to run on io and deliver on the main thread; the caller
		// subscribes and decides what to do with the expiry answer.
		return service.checkExpire(new ReqNone())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io());
	}


	/**============        其他      ===============================**/
	/**
	 * 检测更新
	 */
	public static Subscription checkUpdate(String channel, long delay, Subscriber<RespBase<RespUpdate>> subscriber) {

		GetReq req = new GetReq();
		req.addParam("channelName", channel);

		// The check goes to ApiService.VERSION_URL instead of the base address. delay postpones
		// the answer by the given milliseconds, and 0 passes it on at once.
		return service.getVersionInfo(ApiService.VERSION_URL, req.buildParams())
				.delay(delay, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}


	/**============ 		 学校   	 ===============================**/
	/**
	 * 加入班级
	 */
	public static Observable<RespBase> joinSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		// Raw Observable: nothing is sent until the caller subscribes.
		return service.concernSchoolClass(req);
	}

	/**
	 * 获取某个班级信息
	 */
	public static Observable<RespBase<DeviceInfo>> getSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		// Raw Observable; the class answer comes back typed as DeviceInfo.
		return service.getSchoolClassDeviceDetail(req);
	}


	/**
	 * 离开班级
	 */
	public static Observable<RespBase> leaveSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		return service.cancelConcernSchoolClass(req);
	}

	/**
	 * 获取支持的学校所在城市列表
	 */
	public static Subscription getSchoolCopCities(Subscriber<RespBase<List<SchoolCopCityInfo>>> subscriber) {

		ReqUnAuth req = new ReqUnAuth();
		// Subscribes at once with the caller's subscriber; the cities arrive on the main thread.
		return service.getCopCitys(req)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}

	/**
	 * 获取搜索列表
	 */
	public static Subscription searchSchools(String schoolName, String copCity, Subscriber<SchoolSearchBean> subscriber) {

		ReqSchoolSearch req = new ReqSchoolSearch(copCity, schoolName);
		// The answer is held back 200 ms before it is mapped.
		return service.searchSchools(req)
				.delay(200L, TimeUnit.MILLISECONDS)
				.map(new Func1<RespBase<List<JsonObject>>, SchoolSearchBean>() {
					@Override
					public SchoolSearchBean call(RespBase<List<JsonObject>> searchResp) {
						// Stays null when the code is not 0, so the subscriber's onNext receives
						// null and must check for it.
						SchoolSearchBean schoolSearchBean = null;
						if (searchResp.code == 0) {
							schoolSearchBean = new SchoolSearchBean();
							// Both lists are sized to the row count and filled in the same loop,
							// so index i in names belongs to index i in ids: rows [{A, 7}, {B, 9}]
							// give names [A, B] and ids [7, 9].
							schoolSearchBean.names = new ArrayList<>(searchResp.data.size());
							schoolSearchBean.ids = new ArrayList<>(searchResp.data.size());
							for (JsonObject jsonElement : searchResp.data) {
								// A row without schoolName or schoolId makes get return null, and
								// the NullPointerException thrown inside map reaches the
								// subscriber's onError.
								schoolSearchBean.names.add(jsonElement.get("schoolName").getAsString());
								schoolSearchBean.ids.add(jsonElement.get("schoolId").getAsString());
							}
						}
						return schoolSearchBean;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(subscriber);
	}
}
