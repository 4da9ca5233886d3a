/*
 * Hosts the app's home, crowd and account tabs as child fragments in one container, and asks for a
 * location fix shortly after start-up. The fragments array and currentIndex are shared by the tab
 * click handlers and the save/restore path, so the index names the child the handlers will hide
 * next. Half a second after onActivityCreated, a location client is built on a background thread.
 * Its first callback writes city, province, codes and coordinates into MyApplication and
 * preferences, posts a LocEvent and stops the client. onDestroyView releases the client if it was
 * created.
 */
package biz.obroza.newwind.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LocEvent;
import biz.obroza.newwind.push.PushManager;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.account.AccountMainFragment;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.crowd.CrowdMainFragment;
import biz.obroza.newwind.ui.home.HomeMainFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;

import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainFragment extends BaseFragment implements AMapLocationListener {
    /**
     * Slots 0, 1 and 2 hold the home, crowd and account children; the tab handlers index into it
     * with both currentIndex and their own tab number.
     */
    SupportFragment[] fragments = new SupportFragment[3];
    @BindView(R.id.mainTabHomeLv)
    View mainTabHomeLv;
    @BindView(R.id.mainTabCrowdLv)
    View mainTabCrowdLv;
    @BindView(R.id.mainTabAccountLv)
    View mainTabAccountLv;

    /**
     * Index of the visible tab. It is saved in onSaveInstanceState and read back in
     * onActivityCreated, so a recreated fragment reselects the same tab.
     */
    private int currentIndex = 0;

    /**
     * Null until the delayed startLocation runs, which is why onDestroyView checks it.
     */
    private AMapLocationClient locationClient;//声明AMapLocationClient类对象
    private AMapLocationClientOption locationOption;//声明AMapLocationClientOption对象

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    /**
     * Clears the selected state of all three tab views so that exactly one can be marked
     * afterwards.
     */
    private void resetTabs() {
        mainTabHomeLv.setSelected(false);
        mainTabCrowdLv.setSelected(false);
        mainTabAccountLv.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start all three children are created, and loadMultipleRootFragment adds them
        // to mainContent with position 0, home, shown.
        if (savedInstanceState == null) {
            fragments[0] = HomeMainFragment.newInstance();
            fragments[1] = CrowdMainFragment.newInstance();
            fragments[2] = AccountMainFragment.newInstance();

            loadMultipleRootFragment(R.id.mainContent, 0, fragments);

            mainTabHomeLv.setSelected(true);
        } else {

            // After recreation the children already exist in the child fragment manager, so they
            // are looked up by class; any that cannot be found is replaced with a new instance so
            // the array holds no null.
            fragments[0] = findChildFragment(HomeMainFragment.class);
            fragments[1] = findChildFragment(CrowdMainFragment.class);
            fragments[2] = findChildFragment(AccountMainFragment.class);

            if (fragments[0] == null)
                fragments[0] = HomeMainFragment.newInstance();

            if (fragments[1] == null)
                fragments[1] = CrowdMainFragment.newInstance();

            if (fragments[2] == null)
                fragments[2] = AccountMainFragment.newInstance();

            // Restores the tab index, default 0, and selects the matching tab view: 1 selects
            // crowd, 2 selects account, any other value selects home.
            currentIndex = savedInstanceState.getInt("current_fragment_index", 0);
            (currentIndex == 1 ? mainTabCrowdLv : currentIndex == 2 ? mainTabAccountLv : mainTabHomeLv).setSelected(true);
        }

        //延迟0.5秒后开始定位
        Observable.just(null)
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Runs on a new-thread scheduler after the 500 ms delay, so the location
                        // client is created off the main thread; a failure reaches the error
                        // action below and is only logged.
                        startLocation();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        LogUtils.logError(t);
                    }
                });
    }

    /**
     * 定位开始
     */
    private void startLocation() {
        AMapLocationClient.setApiKey("");
        // Built with the application context rather than the activity, with this fragment
        // registered as the listener that receives results.
        locationClient = new AMapLocationClient(context.getApplicationContext());//初始化AMapLocationClient
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        // Continuous updates every 2000 ms are configured, but onLocationChanged stops the client
        // after its first non-null callback, so in practice one result is handled.
        locationOption.setInterval(2000L);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        try {
            // A null location is ignored and leaves the client running.
            if (amapLocation != null) {
                // Both the success branch and the error branch fall through to stopLocation, so
                // the client stops after this callback whatever the error code.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息

                    String _pre_cityID = MyApplication.justCityID;
                    // City-level code: the first four characters of the adcode followed by "00",
                    // so adcode "330106" gives "330100". An adcode shorter than four characters
                    // throws here and falls into the catch below, which still stops the client.
                    MyApplication.justCityID = amapLocation.getAdCode().substring(0, 4).concat("00");

                    String city = amapLocation.getCity();
                    int cityIndex = city.indexOf("");
                    if (cityIndex > 0) {
                        city = city.substring(0, cityIndex);
                    }
                    MyApplication.cityName = city;
                    MyApplication.provinceName = amapLocation.getProvince();

                    // cityID keeps the full adcode, while justCityID holds the city-level form
                    // computed above.
                    MyApplication.cityID = amapLocation.getAdCode();

                    MyApplication.LAT = amapLocation.getLatitude();//获取纬度
                    MyApplication.LNG = amapLocation.getLongitude();//获取经度
                    //存入preference
                    PrefsHelper preferenceUtil = PrefsHelper.getInstance(context);
                    preferenceUtil.put("CITY_NAME", (Object) MyApplication.cityName);
                    preferenceUtil.put("PROVINCE_NAME", (Object) MyApplication.provinceName);
                    preferenceUtil.put("CITY_ID", (Object) MyApplication.cityID);
                    preferenceUtil.put("CITY_LAT", (Object) (MyApplication.LAT + ""));
                    preferenceUtil.put("CITY_LNG", (Object) (MyApplication.LNG + ""));

                    // The previous city-level code was captured before the update; the push token
                    // is unbound through ApiClient only when that code has changed.
                    if (!_pre_cityID.equals(MyApplication.justCityID)) {
                        ApiClient.unbindUserDevice(PushManager.getInstance(_mActivity).getToken());
                    }

                    //发送消息,通知地址已经更新
                    EventBus.getDefault().post(new LocEvent());
                } else {

                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }

                //停止定位
                locationClient.stopLocation();
            }

        } catch (Exception e) {
            // Any exception thrown while handling the result, such as a short adcode, is logged
            // and the client is still stopped.
            LogUtils.logError(e);
            if (locationClient != null) {
                locationClient.stopLocation();
            }
        }

    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        // All four transitions use the same pop_exit_no_anim resource, so enter, exit and both pop
        // directions look the same.
        FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
        fragmentAnimator.setExit(R.anim.pop_exit_no_anim);
        fragmentAnimator.setEnter(R.anim.pop_exit_no_anim);
        fragmentAnimator.setPopEnter(R.anim.pop_exit_no_anim);
        fragmentAnimator.setPopExit(R.anim.pop_exit_no_anim);
        return fragmentAnimator;
    }

    @Override
    public void onDestroyView() {
        // Stops and destroys the client before the view goes away; this is skipped when the
        // delayed start has not yet created it.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onActivityCreated reads back.
        outState.putInt("current_fragment_index", currentIndex);
    }

    @OnClick(R.id.mainTabHomeLv)
    void selectTabHome(View view) {
        // The guard prevents showing and hiding the same fragment when the current tab is tapped
        // again. showHideFragment hides the child at the old index, so currentIndex must change
        // only after this call.
        if (currentIndex != 0) {
            showHideFragment(fragments[0], fragments[currentIndex]);
            currentIndex = 0;
            resetTabs();
            view.setSelected(true);
        }
    }

    @OnClick(R.id.mainTabCrowdLv)
    void selectTabCrowd(View view) {
        // Same pattern as the home tab, for index 1.
        if (currentIndex != 1) {
            showHideFragment(fragments[1], fragments[currentIndex]);
            currentIndex = 1;
            resetTabs();
            view.setSelected(true);
        }
    }

    @OnClick(R.id.mainTabAccountLv)
    void selectTabAccount(View view) {
        // Same pattern as the home tab, for index 2.
        if (currentIndex != 2) {
            showHideFragment(fragments[2], fragments[currentIndex]);
            currentIndex = 2;
            resetTabs();
            view.setSelected(true);
        }
    }
}
