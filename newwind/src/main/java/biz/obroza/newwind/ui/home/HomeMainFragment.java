/*
 * Drives the home screen: a horizontal pager of city pages and a pager of the user's devices, with
 * a swipe-to-refresh that reloads both. Setup in onLazyInitView builds the pagers, wires the
 * listeners, starts refreshAll and only then registers for bus events. The city list keeps the
 * city from MyApplication.justCityID at index 0; loadCity fills or replaces that slot, and on a
 * full reset loadCities puts the signed-in user's saved cities after it. Device pages come from
 * loadDevices, and bus events for status, name, connection or filter changes update the matching
 * DeviceInfo in place and redraw that one page.
 */
package biz.obroza.newwind.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LocEvent;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.event.device.CycloneDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceChangeEvent;
import biz.obroza.newwind.model.event.device.DeviceNameChangedEvent;
import biz.obroza.newwind.model.event.device.DeviceNetChangeEvent;
import biz.obroza.newwind.model.event.device.NewWindDeviceStatusChangeEvent;
import biz.obroza.newwind.model.event.device.ScreenChangeResultEvent;
import biz.obroza.newwind.model.event.home.CityChangeEvent;
import biz.obroza.newwind.model.event.home.CitySelectedEvent;
import biz.obroza.newwind.model.event.school.ClassesChangeEvent;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;
import biz.obroza.newwind.ui.city.CityListFragment;
import biz.obroza.newwind.ui.devices.DeviceDetailFragment2;
import biz.obroza.newwind.ui.devices.dialogs.CycloneScreenDialog;
import biz.obroza.newwind.ui.devices.dialogs.NewWindScreenDialog;
import biz.obroza.newwind.ui.devices.dialogs.ServerHintDialogFragment;
import biz.obroza.newwind.ui.home.adapter.DeviceListPager;
import biz.obroza.newwind.ui.home.adapter.WeatherListPager;
import biz.obroza.newwind.ui.home.popup.PopupMenuFragment;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.ui.map.MapMainFragment;
import biz.obroza.newwind.ui.school.SchoolMainFragment;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.ShareUtils;
import biz.obroza.newwind.views.indicator.FixedIndicatorView;
import biz.obroza.newwind.views.indicator.IndicatorViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Views are bound from home_main_fragment; every field that holds a view is only usable after
 * onLazyInitView has run.
 */
public class HomeMainFragment extends BaseFragment {

	@BindView(R.id.weatherViewPager)
	RecyclerViewPager weatherViewPager;

	@BindView(R.id.titleTv)
	TextView titleTv;
	@BindView(R.id.weatherIndicator)
	FixedIndicatorView weatherIndicator;

	@BindView(R.id.deviceViewPager)
	RecyclerViewPager deviceViewPager;
	@BindView(R.id.deviceLayout)
	View deviceLayout;

	@BindView(R.id.deviceIndicator)
	FixedIndicatorView deviceIndicator;

	@BindView(R.id.mainContent)
	View mainContent;

	@BindView(R.id.homeScanBtnLayout)
	View homeScanBtnLayout;
	@BindView(R.id.refreshLayout)
	SwipeRefreshLayout refreshLayout;

	/**
	 * Created on first use and reused; its click listener is replaced each time the menu opens.
	 */
	PopupMenuFragment moreMenuDialog;
	private CycloneScreenDialog deviceMenuDialog;
	private NewWindScreenDialog screenDialog;
	private ServerHintDialogFragment serverHintDialog;

	/**
	 * Each helper joins an indicator strip, a pager and an adapter, and reports page changes to
	 * the listeners set in initListeners.
	 */
	private    IndicatorViewPager weatherIndicatorHelper, deviceIndicatorHelper;
	private DeviceListPager  deviceAdapter;
	private WeatherListPager weatherAdapter;
	/**
	 * Index 0 always holds the city loaded by loadCity for cityId; any later entries are the saved
	 * cities from loadCities. Created in initListeners, so it is null before setup.
	 */
	ArrayList<CityInfo> cityList;
	/**
	 * The city ID last passed to loadCity; locFinish compares it with MyApplication.justCityID to
	 * decide whether to reload.
	 */
	String              cityId;

	/**
	 * Each request is kept so a newer one of the same kind, or onDestroy, can cancel it.
	 */
	private Subscription cityRequest, cityListRequest, deviceRequest;
	@BindView(R.id.cityLocIv)
	ImageView cityLocIv;

	@BindView(R.id.homeAddIv)
	View menuView;

	public static HomeMainFragment newInstance () {
		return new HomeMainFragment();
	}

	/**
	 * Updates the title only when the given page is the one on screen, so a background update of
	 * another city does not overwrite the shown title.
	 */
	private void refreshCityIfCurrent (int index) {
		int currentIndex = weatherIndicatorHelper.getCurrentItem();
		if (currentIndex == index) showCityTitle(currentIndex);
	}

	/**
	 * Index 0 is the located city, so the location icon shows only on that page.
	 */
	private void showCityTitle (int index) {
		// Any exception thrown while reading the city or setting the views is dropped, and the
		// title stays as it was.
		try {
			CityInfo info = weatherAdapter.getCity(index);
			titleTv.setText(info.cityName);
			if (index == 0) {
				cityLocIv.setVisibility(View.VISIBLE);
			} else {
				cityLocIv.setVisibility(View.GONE);
			}
		} catch (Exception ingore) {}
	}

	/**
	 * Keyed by MQTT client ID; true means a status request was already sent for that device since
	 * the last device list load.
	 */
	private HashMap<String, Boolean> mqttSubscribed = new HashMap<>();

	/**
	 * Sends at most one status request per client ID between two loadDevices calls. For example,
	 * paging from device 0 to 1 and back to 0 requests status for 0 once and for 1 once.
	 */
	private void subscribeDeviceMqtt (int index) {
		DeviceInfo info = deviceAdapter.getDevice(index);
		if (info == null) return;
		// A missing key gives null, which is treated the same as false.
		Boolean subscribed = mqttSubscribed.get(info.mqttClientId);
		if (subscribed != null && subscribed == true) return;
		// The entry is set before the request is sent, so a request that fails is not sent again
		// until loadDevices clears the map.
		mqttSubscribed.put(info.mqttClientId, true);
		// The request runs on a new thread and any error from it is dropped.
		Observable.just(info.mqttClientId)
				.observeOn(Schedulers.newThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call (String s) {
						MqttConnection.getInstance().requestStatus(s);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable t) {
						//ignore mqtt error!!!
					}
				});
	}

	/**
	 * Called before initListeners, which needs the adapters and indicator helpers made here.
	 */
	private void initViews () {
		initLoadManager(mainContent);
		showContent();
		// Runs before the adapters exist, which is why showScanEntry and showDeviceList check
		// weatherAdapter for null.
		showScanEntry();

		refreshLayout.setColorSchemeColors( //设置刷新颜色级别
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.air_level_3),
				getResources().getColor(R.color.air_level_4),
				getResources().getColor(R.color.air_level_5)
		              );

		// Both adapters take this fragment, which lets their pages call back into methods such as
		// openCityDetail, onDeviceClick and openMap.
		weatherAdapter = new WeatherListPager(this);
		deviceAdapter = new DeviceListPager(this);

		LinearLayoutManager weaterls = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		LinearLayoutManager devicels = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

		weatherViewPager.setLayoutManager(weaterls);
		weatherViewPager.setNestedScrollingEnabled(false);
		weatherViewPager.setHasFixedSize(false);
		// Keeps up to ten off-screen pages bound on each pager.
		weatherViewPager.setItemViewCacheSize(10);

		deviceViewPager.setLayoutManager(devicels);
		deviceViewPager.setNestedScrollingEnabled(false);
		deviceViewPager.setHasFixedSize(false);
		deviceViewPager.setItemViewCacheSize(10);

		weatherIndicator.setSplitMethod(FixedIndicatorView.SPLIT_METHOD_WRAP);
		// The helper is built after the split method is set on the indicator, then given the
		// adapter that supplies both pages and indicator items.
		weatherIndicatorHelper = new IndicatorViewPager(weatherIndicator, weatherViewPager);
		weatherIndicatorHelper.setAdapter(weatherAdapter);

		deviceIndicator.setSplitMethod(FixedIndicatorView.SPLIT_METHOD_WRAP);
		deviceIndicatorHelper = new IndicatorViewPager(deviceIndicator, deviceViewPager);
		deviceIndicatorHelper.setAdapter(deviceAdapter);
	}

	private void showMoreMenu () {
		if (moreMenuDialog == null) {
			moreMenuDialog = new PopupMenuFragment();
		}
		// The listener is set again on every open, so it always refers to this fragment's current
		// cityList.
		moreMenuDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				switch (view.getId()) {
					case R.id.shareWechat1:
						ShareUtils.share(_mActivity, false);
						break;
					case R.id.shareWechat2:
						ShareUtils.share(_mActivity, true);
						break;
					case R.id.menuAddCity:
						if (MyApplication.isLogin()) {
							// The city list screen gets a copy of the list (the CityInfo objects
							// are shared), so changes there do not alter cityList directly.
							ArrayList<CityInfo> list = new ArrayList<CityInfo>(cityList);
							getParentSupport()
									.start(CityListFragment.newInstance(list));
						} else {
							openActivity(LoginActivity.class);
						}
						break;
					case R.id.menuAddDevice:
						onAddDeviceClick();
						break;
					case R.id.menuSchool:
						getParentSupport()
								.start(SchoolMainFragment.newInstance());
						break;
				}
				moreMenuDialog.dismiss();
			}
		});

		// The dialog is shown through enqueueAction rather than directly, as the other UI updates
		// after requests in this class are.
		enqueueAction(new Runnable() {
			@Override
			public void run () {
				moreMenuDialog.show(getChildFragmentManager(), "HomeMoreDialogFragment");
			}
		});
	}

	/**
	 * cityList must exist before refreshAll, because loadCity writes into it; cityId may still be
	 * null here if no location has been set yet.
	 */
	private void initListeners () {

		cityList = new ArrayList<>();

		//触发刷新事件
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh () {
				refreshAll();
			}
		});

		weatherIndicatorHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange (int previousItem, int currentItem) {
				showCityTitle(currentItem);
			}
		});

		deviceIndicatorHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange (int previousItem, int currentItem) {
				subscribeDeviceMqtt(currentItem);
			}
		});

		// Takes the current located city ID; locFinish reloads if it later changes.
		cityId = MyApplication.justCityID;

		refreshAll();
	}

	/**
	 * Signed-in users open the QR scanner in mode 1 with no device fields set; everyone else is
	 * sent to login.
	 */
	private void onAddDeviceClick () {
		if (MyApplication.isLogin()) {
			openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(new BaseQrScanActivity.QrBeanInfo(1)));
		} else {
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * Used both for swipe-to-refresh and for retry; the city load is a full reset, so saved cities
	 * are fetched again after the located city.
	 */
	private void refreshAll () {
		loadCity(cityId, true);
		loadDevices();
	}

	//show home main page options
	private void showScanEntry () {
		// The static flag is read by the weather pages, so they are refreshed after it changes.
		WeatherListPager.showHint = true;
		deviceLayout.setVisibility(View.GONE);
		homeScanBtnLayout.setVisibility(View.VISIBLE);
		// The null check covers the first call from initViews, which happens before the adapter is
		// created.
		if (weatherAdapter != null) weatherAdapter.refresh();
	}

	//show device list,and city list
	private void showDeviceList () {
		WeatherListPager.showHint = false;
		deviceLayout.setVisibility(View.VISIBLE);
		homeScanBtnLayout.setVisibility(View.GONE);
		if (weatherAdapter != null) weatherAdapter.refresh();
	}

	/**
	 * Shows the device pager only when a signed-in user has at least one device; an empty list, a
	 * network error or no login all fall back to the scan entry.
	 */
	private void loadDevices () {
		if (MyApplication.isLogin()) {
			// Any earlier device request still running is cancelled so an older reply cannot
			// replace a newer list.
			ApiClient.cancelSubscription(deviceRequest);
			// Clearing lets every device in the new list request its MQTT status again.
			mqttSubscribed.clear();
			deviceRequest = ApiClient.getDeviceList(0, new Subscriber<RespBase<ArrayList<DeviceInfo>>>() {
				@Override
				public void onCompleted () {}

				@Override
				public void onError (Throwable e) {
					showToast(ErrorMessages.fromThrowable(e));
					showScanEntry();
				}

				@Override
				public void onNext (final RespBase<ArrayList<DeviceInfo>> result) {
					// A non-zero code shows the server message but leaves the current layout as it
					// is.
					if (result.code == 0) {
						if (result.data != null && !result.data.isEmpty()) {
							enqueueAction(new Runnable() {
								@Override
								public void run () {
									deviceAdapter.setDevices(result.data);
									// Status for the first device is asked for right away; the
									// others are asked for when the user pages to them.
									subscribeDeviceMqtt(0);
									showDeviceList();
								}
							});
						} else {
							showScanEntry();
						}
					} else {
						showMessage(ErrorMessages.fromResponse(result.msg, result.code));
					}
				}
			});
		} else {
			// Signed out, no request is made and the scan entry is shown.
			showScanEntry();
		}
	}

	//打开城市详情
	public void openCityDetail (CityInfo info) {
		getParentSupport().start(AqiDetailFragment.newInstance(info));
	}

	/**
	 * Picks one of three dialogs: a service-days hint, the cyclone filter dialog, or the filter
	 * picker for other models; the first two checks win in that order.
	 */
	public void onDeviceClick (final DeviceInfo deviceInfo) {
		// The hint dialog is reused, so setDays is called each time to show the clicked device's
		// remaining days.
		if (deviceInfo.isServiceTypeTwo()) {
			if (serverHintDialog == null) {
				serverHintDialog = ServerHintDialogFragment.newInstance(deviceInfo.getRemainDays());
			}
			serverHintDialog.setDays(deviceInfo.getRemainDays());
			serverHintDialog.show(getFragmentManager(), "ServerHintDialogFragment");
		} else if (deviceInfo.isTargetModel()) {
			if (deviceMenuDialog == null) {
				deviceMenuDialog = new CycloneScreenDialog(_mActivity);
			}
			// The listener is replaced on every click so it captures the device that was just
			// clicked, not the one that first created the dialog.
			deviceMenuDialog.setListener(new CycloneScreenDialog.ChangeListener() {
							@Override
							public void onChange () {
								// Opens the scanner in mode 2 with the device's serial number and
								// the fixed strainer model code.
								BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
								info.deviceId = deviceInfo.sn;
								info.deviceSn = DeviceInfo.StrainersBean.getStrainerModelCode2();
								openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
							}
						});

			deviceMenuDialog.setCleanAir(deviceInfo.getCleanedAir())
					.setTitle(deviceInfo.nickName)
					.setPercent(deviceInfo.getFilterRemainderLife())
					.show();
		} else {
			// A new dialog is built on each click from the device's serial number and its
			// strainers; the chosen strainer model goes to the scanner in mode 2.
			screenDialog = NewWindScreenDialog.newInstance(deviceInfo.sn, deviceInfo.strainers);
			screenDialog.setListener(new NewWindScreenDialog.ScreenSelectListener() {
				@Override
				public void onScreenSelected (String strainerModel) {
					BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
					info.deviceId = deviceInfo.sn;
					info.deviceSn = strainerModel;
					openActivity(BaseQrScanActivity.class, BaseQrScanActivity.createArgs(info));
				}
			});
			screenDialog.show(getChildFragmentManager(), "ShowNewWindScreenDialog");
		}

	}

	/**
	 * With resetList true the list is rebuilt around this city and the saved cities are fetched
	 * next; with false only entry 0 is replaced, so the saved cities stay. On the reset path the
	 * refresh spinner is stopped later by loadCities.
	 */
	void loadCity (final String id, final boolean resetList) {
		// Cancels any earlier city request so replies cannot arrive out of order.
		ApiClient.cancelSubscription(cityRequest);
		cityRequest = ApiClient.getCityInfo(id)
				.subscribe(new Action1<RespBase<CityInfo>>() {
					@Override
					public void call (RespBase<CityInfo> base) {
						if (base.code == 0) {
							// showRetry and the error message appear only on a reset; a failed
							// replace of entry 0 just stops the spinner and keeps the old data.
							if (resetList) {
								// Entry 0 goes in first, since loadCities copies cityList.get(0)
								// to the front of the saved list.
								cityList.clear();
								cityList.add(0, base.data);
								weatherAdapter.setCities(cityList);
								showEmpty();
								// The pager gives each page its own width as it binds it, and it has
								// none until shown: the pages are bound again once it is laid out.
								weatherViewPager.post(new Runnable() {
									@Override
									public void run () {
										weatherAdapter.refresh();
									}
								});

								//load other citys
								loadCities();
							} else {
								// Both the adapter and cityList are updated, so a later copy of
								// cityList sees the new data too.
								weatherAdapter.setCity(0, base.data);
								cityList.set(0, base.data);
							}
							//update title
							refreshCityIfCurrent(0);
						} else {
							// A failed reset leaves cityList as it was, so a later loadCities call
							// still finds the previous entry 0.
							if (resetList) {
								showRetry();
								showMessage(ErrorMessages.fromResponse(base.msg, base.code));
							}
							refreshLayout.setRefreshing(false);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						if (resetList) {
							showRetry();
							showToast(ErrorMessages.fromThrowable(throwable));
						}
						refreshLayout.setRefreshing(false);
					}
				});
	}

	public void openMap () {
		getParentSupport().start(MapMainFragment.newInstance());
	}

	public void openDeviceDetail (DeviceInfo info) {
		getParentSupport().start(DeviceDetailFragment2.newInstance(info));
	}

	/*
    获取已登录状态的城市列表
     */
	void loadCities () {
		// Signed in, the server list is fetched and the located city is put in front; signed out,
		// the list is trimmed to the located city alone.
		if (MyApplication.isLogin()) {
			ApiClient.cancelSubscription(cityListRequest);

			// The map step prepends cityList.get(0) before the subscriber runs, so the server list
			// replaces cityList with the located city still first; it needs cityList to hold at
			// least one city.
			cityListRequest = ApiClient.getCities()
					.map(new Func1<RespBase<List<CityInfo>>, RespBase<List<CityInfo>>>() {
						@Override
						public RespBase<List<CityInfo>> call (RespBase<List<CityInfo>> listRespBase) {
							if (listRespBase.code == 0) {
								// For example, a located city A and saved cities B and C give the
								// list A, B, C.
								listRespBase.data.add(0, cityList.get(0));
							}
							return listRespBase;
						}
					})
					.subscribe(new Action1<RespBase<List<CityInfo>>>() {
						@Override
						public void call (RespBase<List<CityInfo>> base) {
							if (base.code == 0) {
								cityList.clear();
								cityList.addAll(base.data);
								enqueueAction(new Runnable() {
									@Override
									public void run () {
										weatherAdapter.setCities(cityList);
										refreshCityIfCurrent(weatherIndicatorHelper.getCurrentItem());
										refreshLayout.setRefreshing(false);
									}
								});
							} else {
								showMessage(ErrorMessages.fromResponse(base.msg, base.code));
								refreshLayout.setRefreshing(false);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call (Throwable throwable) {
							showToast(ErrorMessages.fromThrowable(throwable));
							refreshLayout.setRefreshing(false);
						}
					});
		} else {
			// With a list of three cities, this leaves only entry 0; a list of one or none is left
			// as it is.
			if (cityList.size() > 1) {
				CityInfo info = cityList.get(0);
				cityList.clear();
				cityList.add(info);
				weatherAdapter.setCities(cityList);
			}
			refreshLayout.setRefreshing(false);
		}
	}

	//城市列表页，选中某个城市
	@Subscribe
	public void citySelected (final CitySelectedEvent event) {
		// The adapter is read into a local so the search below does not read the field.
		final WeatherListPager weatherList = weatherAdapter;
		// The current-location city is always page 0, so no search is needed.
		if (event.isCur) {
			weatherViewPager.smoothScrollToPosition(0);
		} else {
			Observable.just(event.cityInfo)
					.map(new Func1<CityInfo, Integer>() {
						@Override
						public Integer call (CityInfo cityInfo) {
							// The search starts at 1 because index 0 is the located city; the
							// first city with the same cityCode is used.
							for (int i = 1; i < weatherList.getCityCount(); i++) {
								if (weatherList.getCity(i).cityCode.equals(cityInfo.cityCode)) return i;
							}
							// Null means no page matched, and the subscriber then does not scroll.
							return null;
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.newThread())
					.subscribe(new Action1<Integer>() {
						@Override
						public void call (Integer integer) {
							if (integer != null) {
								weatherViewPager.smoothScrollToPosition(integer);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call (Throwable throwable) {
							//ignore
						}
					});
		}
	}

	/*跳转到城市列表窗口*/
	@OnClick(R.id.footConcernBtn)
	void clickCitys () {
		if (MyApplication.isLogin()) {
			ArrayList<CityInfo> list = new ArrayList<CityInfo>(cityList);
			getParentSupport()
					.start(CityListFragment.newInstance(list));
		} else {
			openActivity(LoginActivity.class);
		}
	}

	@OnClick(R.id.homeAddIv)
	void clickHomeAdd (View v) {
		showMoreMenu();
	}

	@OnClick(R.id.homeScanBtnLayout)
	void clickHomeScan () {
		onAddDeviceClick();
	}

	@Override
	protected int getLayoutId () {
		return R.layout.home_main_fragment;
	}

	/**
	 * Runs on the main thread because loadDevices may switch which layout is visible.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceChange (DeviceChangeEvent event) {
		// A null event and action 1 both trigger a full reload. Action 2 (delete) reloads too, so
		// the deleted device leaves the list, and any other action is ignored.
		if (event == null) {
			loadDevices();
		} else if (event.action == 1) {
			loadDevices();
		} else if (event.action == 2) {
			loadDevices();
		}
	}

	@Subscribe
	public void deviceClassChange (ClassesChangeEvent event) {
		loadDevices();
	}

	/*mqtt 状态变化*/
	@Subscribe
	public void deviceConnChange (final DeviceNetChangeEvent event) {
		// Finds the first device with the event's client ID, sets its connection flag in place and
		// redraws only that page; no match changes nothing.
		Observable.just(event)
				.map(new Func1<DeviceNetChangeEvent, Integer>() {
					@Override
					public Integer call (DeviceNetChangeEvent changeEvent) {
						// Each DeviceInfo here is the object the adapter holds, so the change
						// shows as soon as the page is redrawn.
						for (int i = 0; i < deviceAdapter.getDeviceCount(); i++) {
							DeviceInfo info = deviceAdapter.getDevice(i);
							if (info.getMqttClientId().equals(changeEvent.clientId)) {
								info.setConnected(changeEvent.isConn);
								return i;
							}
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call (Integer integer) {
						// A null index means no device matched, so nothing is redrawn.
						if (integer != null) {
							deviceAdapter.refreshItem(integer);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						//ignore
					}
				});
	}

	/*设备名称变化*/
	@Subscribe
	public void deviceNameChange (final DeviceNameChangedEvent event) {
		// Matches on deviceId, copies the new name into that device and redraws only its page.
		Observable.just(event)
				.map(new Func1<DeviceNameChangedEvent, Integer>() {
					@Override
					public Integer call (DeviceNameChangedEvent changeEvent) {
						for (int i = 0; i < deviceAdapter.getDeviceCount(); i++) {
							DeviceInfo info = deviceAdapter.getDevice(i);
							// The first match wins; a device ID not in the list gives null and no
							// redraw.
							if (info.deviceId.equals(event.deviceId)) {
								info.nickName = changeEvent.name;
								return i;
							}
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call (Integer integer) {
						if (integer != null) {
							deviceAdapter.refreshItem(integer);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						//ignore
					}
				});
	}

	@Override
	protected void onRetry () {
		showContent();
		refreshAll();
	}

	/*whole machine status changed.*/
	@Subscribe
	public void getDeviceStatus (final CycloneDeviceStatusChangeEvent event) {
		// Matches on MQTT client ID and applies the status to the device in place before redrawing
		// its page.
		Observable.just(event.clientId)
				.map(new Func1<String, Integer>() {
					@Override
					public Integer call (String s) {
						for (int i = 0; i < deviceAdapter.getDeviceCount(); i++) {
							DeviceInfo info = deviceAdapter.getDevice(i);
							if (info.getMqttClientId().equals(s)) {
								info.applyDevicesStatus(event.status);
								return i;
							}
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call (Integer integer) {
						if (integer != null) {
							deviceAdapter.refreshItem(integer);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						//ignore
					}
				});
	}

	@Subscribe
	public void getNewWindDeviceStatus (final NewWindDeviceStatusChangeEvent event) {
		// Same lookup as getDeviceStatus, but the status is applied with applyNewWindStatus.
		Observable.just(event.clientId)
				.map(new Func1<String, Integer>() {
					@Override
					public Integer call (String s) {
						for (int i = 0; i < deviceAdapter.getDeviceCount(); i++) {
							DeviceInfo info = deviceAdapter.getDevice(i);
							if (info.getMqttClientId().equals(s)) {
								info.applyNewWindStatus(event.status);
								return i;
							}
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call (Integer integer) {
						if (integer != null) {
							deviceAdapter.refreshItem(integer);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						//ignore
					}
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void locFinish (LocEvent event) {
		// Reloads only when the located city ID changed. For example, going from A to B with three
		// cities loaded gives loadCity(B, false), which replaces entry 0 and keeps the saved
		// cities.
		if (cityId == null || !cityId.equals(MyApplication.justCityID)) {
			cityId = MyApplication.justCityID;
			// A full reset happens only when no city has been loaded yet.
			loadCity(cityId, cityList == null || cityList.size() <= 0);
		}
	}

	/* 登录/注销发生变化 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void loginChange (LoginEvent event) {
		// Login or logout can change both lists; loadCities fetches the saved cities or trims
		// them, and loadDevices fetches devices or shows the scan entry.
		loadCities();
		loadDevices();
	}

	/* 返回home页面，城市信息发生变化，刷新cities */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCityChange (CityChangeEvent event) {
		// Saved cities are fetched again only when both flags are set.
		if (event.action2Home && event.isChanged) {
			loadCities();
		}
	}

	@Override
	protected FragmentAnimator onCreateFragmentAnimator () {
		// All four transitions use the same pop_exit_no_anim resource.
		FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
		fragmentAnimator.setExit(R.anim.pop_exit_no_anim);
		fragmentAnimator.setEnter(R.anim.pop_exit_no_anim);
		fragmentAnimator.setPopEnter(R.anim.pop_exit_no_anim);
		fragmentAnimator.setPopExit(R.anim.pop_exit_no_anim);
		return fragmentAnimator;
	}

	@Override
	public void onDestroy () {
		// Unregistering first stops bus events from reaching this fragment while it is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Cancelling the three requests stops their callbacks from touching views of the destroyed
		// fragment.
		ApiClient.cancelSubscription(cityListRequest);
		ApiClient.cancelSubscription(cityRequest);
		ApiClient.cancelSubscription(deviceRequest);
		// Each dialog is dismissed and its reference dropped.
		if (deviceMenuDialog != null) {
			deviceMenuDialog.dismiss();
			deviceMenuDialog = null;
		}
		if (screenDialog != null) {
			screenDialog.dismiss();
			screenDialog = null;
		}
		if (serverHintDialog != null) {
			serverHintDialog.dismiss();
			serverHintDialog = null;
		}
	}

	@Override
	public void onLazyInitView (@Nullable Bundle savedInstanceState) {
		// Views and adapters are made first, then listeners and the first load, and bus
		// registration comes last so no event handler runs before the adapters exist.
		super.onLazyInitView(savedInstanceState);
		initViews();
		initListeners();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause () {
		super.onPause();
		// onResume and onPause report the start and end of the same page name to the analytics
		// agent.
		MobclickAgent.onPageEnd("首页");
	}

	@Override
	public void onResume () {
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	//设备滤芯更换成功后的消息事件
	@Subscribe
	public void screenChangeSuccess (final ScreenChangeResultEvent event) {
		// Finds the device by serial number, resets its strainer data for the event's model and
		// redraws its page; no match changes nothing.
		Observable.just(event.deviceSn)
				.map(new Func1<String, Integer>() {
					@Override
					public Integer call (String s) {
						for (int i = 0; i < deviceAdapter.getDeviceCount(); i++) {
							DeviceInfo info = deviceAdapter.getDevice(i);
							if (info.sn.equals(s)) {
								info.resetStrainer(event.model);
								return i;
							}
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.newThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call (Integer integer) {
						if (integer != null) {
							deviceAdapter.refreshItem(integer);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call (Throwable throwable) {
						//ignore
					}
				});
	}
}
