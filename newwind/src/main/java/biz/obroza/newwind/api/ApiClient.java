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
import biz.obroza.newwind.utils.SP;

import com.google.gson.JsonObject;
import com.fenrovio.common.utils.DigestUtils;
import com.fenrovio.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.i_2;
import rx.schedulers.Schedulers;

public class ApiClient {
	public static final ApiService service = RetrofitFactory.createService("https://cloud.example/manageSystem/app/v1/", ApiService.class);

	/**
	 * 解除绑定设备
	 */
	public static void unbindUserDevice(String deviceSN) {

		ReqUserDevice req = new ReqUserDevice(deviceSN);

		service.unbindUserDevice(req)
				.a(Schedulers.d()).b(Schedulers.d())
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
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/**
	 * 同步系统时间
	 */
	public static Subscription syncSysTime() {
		// 设置API请求参数
		String data = DigestUtils.digest("id:APP_ID" + "key:APP_SECRET");

		return service.getSysTime(data, "id:APP_ID")
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.subscribe(new Action1<RespBase<RespSysTime>>() {
					@Override
					public void call(RespBase<RespSysTime> result) {
						if (result.code == 0) {
							// 服务器时间(单位：毫秒)
							long sysTime = result.data.timestamp;

							// 保存手机和服务器之间时间差
							MyApplication.timeOff = System.currentTimeMillis() - sysTime;
							SP.getInstance(MyApplication.applicationContext, "obroza").put("SP_TIME_OFF", Long.valueOf(MyApplication.timeOff));

							LogUtils.debug("sysTime:" + sysTime);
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
	 * 获取所有城市列表
	 */
	public static Observable<RespBase<List<CityInfo>>> getCities(){

		ReqNone req = new ReqNone();
		return service.getCities(req)
				.a(100L, TimeUnit.MILLISECONDS)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取某个城市的信息
	 */
	public static Observable<RespBase<CityInfo>> getCityInfo(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getCityInfo(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取某个城市的子城市
	 */
	public static Observable<RespBase<List<CityChild>>> getCityChildren(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getCityChildren(req);
	}

	/**
	 * 获取根区域下的城市列表
	 */
	public static Observable<RespBase<List<CityParent>>> getCityParents() {

		ReqAreacode req = new ReqAreacode("0");
		return service.getCityParents(req);
	}

	/**
	 * 获取地址选择列表
	 */
	public static Observable<RespBase<ArrayList<AddressSelectInfo>>> getAddressSelects() {

		ReqAreacode req = new ReqAreacode("0");
		return service.getAddressSelects(req);
	}

	/**
	 * 获取空气质量
	 */
	public static Observable<RespBase<AirInfo>> getAirInfo(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getAirInfo(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 更新地域代码
	 */
	public static Observable<RespBase> updateArea(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.updateArea(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取热门城市列表
	 */
	public static Observable<RespBase<List<HotCityInfo>>> getHotCities() {

		ReqNone req = new ReqNone();
		return service.getHotCities(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取空气历史列表
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirHistory() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getAirHistory(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取空气质量列表
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirList() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getAirList(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取空气排行榜
	 */
	public static Observable<RespBase<List<AirInfo>>> getAirRank(ReqAirRank req) {
		return service.getAirRank(req);
	}

	/**
	 * 获取学校广告信息
	 */
	public static Observable<RespBase<SchoolAdInfo>> getSchoolAd() {

		ReqUnAuth req = new ReqUnAuth();
		return service.getSchoolAd(req);
	}

	/**
	 * 获取天气
	 */
	public static Observable<RespBase<WeatherInfo>> getWeather(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.getWeather(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 设置地域代码
	 */
	public static Observable<RespBase> setAreaCode(String areaCode) {

		ReqAreacode req = new ReqAreacode(areaCode);
		return service.setAreaCode(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 获取学校班级列表
	 */
	public static Observable<RespBase<List<SchoolClassInfo>>> getSchoolClasses(String schoolId, String schoolName, int start, int pageSize) {

		ReqSchoolClasses req = new ReqSchoolClasses(schoolId, schoolName, start, pageSize);
		return service.getSchoolClasses(req);
	}

	/**
	 * 获取学校班级列表(每页30条)
	 */
	public static Subscription loadSchoolClasses(int schoolClassId,String schoolId, String schoolName, i_2<SchoolSearchClassesBean> subscriber) {

		ReqSchoolClasses req = new ReqSchoolClasses(schoolId, schoolName, schoolClassId, 30);
		return service.loadSchoolClasses(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 获取众筹支付参数
	 */
	public static Observable<RespBase<RespPayParams>> getCrowdPay(String crowdId, int crowdFee) {
		ReqCrowdPay req = new ReqCrowdPay(crowdId, crowdFee);
		return service.getCrowdPay(req);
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
		return service.deleteCrowd(req);
	}

	/**
	 *  获取众筹参加成员
	 */
	public static Observable<RespBase<List<CrowdMemberInfo>>> getCrowdMembers(String crowdId, int pageIndex) {

		ReqCrowdMember req = new ReqCrowdMember(crowdId, pageIndex);
		return service.getCrowdMembers(req);
	}

	/**
	 *  获取众筹列表
	 */
	public static Observable<RespBase<List<CrowdListInfo>>> getCrowdList() {

		ReqNone req = new ReqNone();
		return service.getCrowdList(req);
	}


	/**============         设备   	 ===============================**/
	/**
	 * 获取未认证的设备列表
	 */
	public static Observable<RespBase<RespUnAuthList>> getUnAuthList(int page, String deviceSN) {

		GetReq req = new GetReq();
		req.addParam("start", page + "");
		req.addParam("deviceSN", deviceSN);

		return service.getUnAuthList(req.buildParams())
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}

	/**
	 * 查找用户设备详情
	 */
	public static Observable<RespBase<DeviceInfo>> getDevice(String deviceSN) {

		ReqDeviceId req = new ReqDeviceId(deviceSN);
		return service.getDevice(req);
	}


	/**
	 * 获取设备列表
	 */
	public static Subscription getDeviceList(int page, i_2<RespBase<ArrayList<DeviceInfo>>> subscriber) {

		ReqNone req = new ReqNone();
		return service.getDeviceList(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 获取老设备信息
	 */
	public static Observable<RespBase<DeviceOldInfo>> getDeviceOld(String deviceSN) {

		ReqDeviceSN req = new ReqDeviceSN(deviceSN);
		return service.getDeviceOld(req);
	}

	/**
	 * 重命名
	 */
	public static Subscription renameDevice(ReqDeviceName req, i_2<RespBase> subscriber) {

		return service.renameDevice(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 绑定设备
	 */
	public static Subscription bindDevice(ReqDeviceSN req, Action1<RespBase> onResult, Action1<Throwable> onError) {

		return service.bindDevice(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.subscribe(onResult, onError);
	}

	/**
	 * 设备解绑
	 */
	public static Subscription unbindDevice(ReqDeviceUnAuth req, Action1<RespBase> onResult, Action1<Throwable> onError) {

		return service.unbindDevice(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.subscribe(onResult, onError);
	}

	/**
	 * 解锁设备
	 */
	public static Observable<RespBase> unlockDevice(String deviceSN, String strPwd, String unlockCode) {

		ReqDeviceUnLock req = new ReqDeviceUnLock(deviceSN, strPwd, unlockCode);
		return service.unlockDevice(req);
	}

	/**
	 * 设备认证
	 */
	public static Observable<RespBase> authDevice(String deviceSN, String strPwd) {

		ReqDeviceAuth req = new ReqDeviceAuth(deviceSN, strPwd);
		return service.authDevice(req);
	}

	/**
	 * 转移设备
	 */
	public static Observable<RespBase> dropDeviceToWeb(String deviceSN, String webId){

		ReqDeviceDrop2Web req = new ReqDeviceDrop2Web(deviceSN, webId);
		return service.dropDeviceToWeb(req);
	}

	/**
	 * 删除设备
	 */
	public static Observable<RespBase> removeDevice(String deviceSN){

		ReqDeviceSN req = new ReqDeviceSN(deviceSN);
		return service.removeDevice(req);
	}



	/**============ 		 账户    	 ===============================**/
	/**
	 * 获取用户积分
	 */
	public static Observable<RespBase<AccountCredits>> getCredits() {

		ReqNone req = new ReqNone();
		return service.getCredits(req);
	}

	/**
	 * 获取贝贝列表
	 */
	public static Observable<RespBase<ArrayList<AccountBeanInfo>>> getAccountBeanList() {

		ReqNone req = new ReqNone();
		return service.getAccountBeanList(req);
	}

	/**
	 * 获取贝贝
	 */
	public static Observable<RespBase<ArrayList<AccountBeanInfo>>> getAccountBeans() {

		ReqNone req = new ReqNone();
		return service.getAccountBeans(req);
	}


	/**============ 		 账户    	 ===============================**/
	/**
	 * 登录
	 */
	public static Subscription login(ReqLogin req, i_2<RespBase<RespLogin>> subscriber) {

		return service.login(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 注册
	 */
	public static Subscription register(ReqRegister req, i_2<RespBase<RespLogin>> subscriber) {

		return service.register(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 重置密码
	 */
	public static Subscription resetPassword(ReqResetPwd req, i_2<RespBase> subscriber) {

		return service.resetPassword(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}


	/**
	 * 获取短信验证码
	 */
	public static Subscription requestSmsCode(ReqSmscode req, i_2<RespBase<RespSms>> subscriber) {

		return service.requestSmsCode(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**============         系统   	 ===============================**/
	/**
	 * 退出登录
	 */
	public static Observable<RespBase> logout() {
		return service.logout(new ReqNone())
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d());
	}


	/**============        其他      ===============================**/
	/**
	 * 检测更新
	 */
	public static Subscription checkUpdate(String channel, long timeout, i_2<RespBase<RespUpdate>> subscriber) {

		GetReq req = new GetReq();
		req.addParam("channelName", channel);

		return service.checkUpdate(req.buildParams())
				.a(timeout, TimeUnit.MILLISECONDS)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}


	/**============ 		 学校   	 ===============================**/
	/**
	 * 加入班级
	 */
	public static Observable<RespBase> joinSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		return service.joinSchoolClass(req);
	}

	/**
	 * 获取某个班级信息
	 */
	public static Observable<RespBase<DeviceInfo>> getSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		return service.getSchoolClass(req);
	}


	/**
	 * 离开班级
	 */
	public static Observable<RespBase> leaveSchoolClass(String classId) {

		ReqSchoolClassId req = new ReqSchoolClassId(classId);
		return service.leaveSchoolClass(req);
	}

	/**
	 * 获取支持的学校所在城市列表
	 */
	public static Subscription getSchoolCopCities(i_2<RespBase<List<SchoolCopCityInfo>>> subscriber) {

		ReqUnAuth req = new ReqUnAuth();
		return service.getSchoolCopCities(req)
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}

	/**
	 * 获取搜索列表
	 */
	public static Subscription searchSchools(String schoolName, String copCity, i_2<SchoolSearchBean> subscriber) {

		ReqSchoolSearch req = new ReqSchoolSearch(copCity, schoolName);
		return service.searchSchools(req)
				.a(200L, TimeUnit.MILLISECONDS)
				.c(new Func1<RespBase<List<JsonObject>>, SchoolSearchBean>() {
					@Override
					public SchoolSearchBean call(RespBase<List<JsonObject>> searchResp) {
						SchoolSearchBean schoolSearchBean = null;
						if (searchResp.code == 0) {
							schoolSearchBean = new SchoolSearchBean();
							schoolSearchBean.names = new ArrayList<>(searchResp.data.size());
							schoolSearchBean.ids = new ArrayList<>(searchResp.data.size());
							for (JsonObject jsonElement : searchResp.data) {
								schoolSearchBean.names.add(jsonElement.a("schoolName").b());
								schoolSearchBean.ids.add(jsonElement.a("schoolId").b());
							}
						}
						return schoolSearchBean;
					}
				})
				.a(AndroidSchedulers.mainThread())
				.b(Schedulers.d())
				.b(subscriber);
	}
}
