/*
 * Shows the current city's weather and air-quality index in a header, with a swipeable list of the
 * other saved cities below it, loaded through RxJava calls on ApiClient. The list starts from the
 * CityInfo list passed in the arguments. Its first entry fills the header, and the list is later
 * replaced with data from the server. Tapping a row or the header posts a CitySelectedEvent and
 * pops the fragment. An incoming ChildEvent adds a city and a swipe-delete removes one, and either
 * change sets the shared cityChangeEvent flag, which is posted when the view is destroyed. Each
 * Subscription field is cancelled before it is reassigned; the fragment's four are cancelled again
 * in onDestroy, along with the adapter's delete request.
 */
package biz.obroza.newwind.ui.city;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.home.ChildEvent;
import biz.obroza.newwind.model.event.home.CityChangeEvent;
import biz.obroza.newwind.model.event.home.CitySelectedEvent;
import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.model.resp.air.WeatherInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;
import biz.obroza.newwind.views.swipe.adapter.BaseSwipeAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.functions.Action1;

public class CityListFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.curCityTv)
    TextView curCityTv;

    @BindView(R.id.weatherIcon)
    ImageView weatherIcon;

    @BindView(R.id.weatherText)
    TextView weatherText;

    @BindView(R.id.levelColorBg)
    View levelColorBg;

    @BindView(R.id.curAqiTv)
    TextView curAqiTv;

    @BindView(R.id.curAqiDescTv)
    TextView curAqiDescTv;

    @BindView(R.id.listView)
    RecyclerView recyclerView;

    @BindView(R.id.cityAddBtn)
    View cityAddBtn;

    /**
     * Created by showCachedCity or loadCityList. reloadCityList only swaps its rows, so it needs
     * the adapter to exist already.
     */
    CityListAdapter adapter;
    /**
     * Holds a copy of the argument list. showCachedCity takes its first entry for the header and
     * removes it, so only the remaining cities reach the adapter. It stays null if onCreate could
     * not read the arguments.
     */
    ArrayList<CityInfo> cityList;

    private Subscription weatherSubscription;
    private Subscription airSubscription;
    private Subscription cityListSubscription;
    private Subscription changeCitySubscription;

    private MaterialDialog progressDialog;

    private int maxCityCount = 100;

    /**
     * Renders each CityInfo as a swipeable row and sends the delete request for a row. It reaches
     * back into the fragment to pop it after a selection and to flag a change on cityChangeEvent.
     */
    public static class CityListAdapter extends BaseSwipeAdapter<CityInfo> {

        private Subscription deleteSubscription;
        WeakReference<CityListFragment> fragmentRef;
        CityListFragment fragment;

        public CityListAdapter(CityListFragment fragment, List data, int layoutId) {
            super(fragment.context, data, layoutId);
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
        }

        @Override
        public int getSwipeViewId(int position) {
            return R.id.swipe;
        }

        /**
         * Called from the fragment's onDestroy so that a pending delete response is no longer
         * handled.
         */
        public void cancelDeleteRequest() {
            ApiClient.cancelSubscription(deleteSubscription);
        }

        @Override
        public void convert(SuperViewHolder holder, int viewType, final int position, final CityInfo info) {
            // Lets the swipe item manager track this row's open or closed state by its position.
            itemManager.bindView(holder.itemView, position);

            holder.setText(R.id.curCityTv, info.cityName);
            holder.setText(R.id.curProvinceTv, info.province);
            holder.setText(R.id.curAqiDescTv, AirQualityUtils.getAqiLevelDesc(info.aqi));

            // A non-positive result means no icon resource matched picCode, and the icon view is
            // then left unchanged.
            int weatherIconId = AirQualityUtils.getWeatherIconRes(getContext(), info.picCode);
            if(weatherIconId > 0) {
                holder.setImageResource(R.id.weatherIcon, weatherIconId);
            }

            holder.setText(R.id.weatherText, info.temperature +" ℃");

            holder.setBackgroundResource(R.id.levelColorBg, AirQualityUtils.getAqiLevelBgRes(info.aqi));

            holder.setText(R.id.curAqiTv, info.aqi+"");

            // 有展开的条目时，触摸先收起所有条目并消费该事件
            holder.setOnTouchListener(R.id.content, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemManager.hasOpenItems()) {
                        closeAllItems();
                        return true;
                    }
                    return false;
                }
            });
            // A row selection sends the chosen city with false, while the header's selectCur sends
            // null with true.
            holder.setOnClickListener(R.id.content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CitySelectedEvent(info, false));
                    fragment.pop();
                }
            });


            // Uses the position captured when this row was bound.
            holder.setOnClickListener(R.id.delete_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCity(position);
                }
            });
        }

        /**
         * Only one delete runs at a time. A new tap cancels the previous subscription, so the
         * earlier response is dropped. The server call is setAreaCode with the row's cityCode.
         */
        void deleteCity(final int position) {
            ApiClient.cancelSubscription(deleteSubscription);
            deleteSubscription = ApiClient.setAreaCode(((CityInfo)getItem(position)).cityCode)
                    .subscribe(new Action1<RespBase>() {
                        @Override
                        public void call(RespBase respBase) {
                            if(respBase.code == 0) {
                                ToastUtils.show(getContext(), "删除成功");
                                remove(position);
                                closeAllItems();
                                refreshItems();
                                // Marks the list as changed so that the event posted in
                                // onDestroyView reports it.
                                fragment.cityChangeEvent.isChanged = true;
                                // When the last row is removed, the fragment goes to the same
                                // state that loadCityList uses for an empty server list.
                                if(getCount() == 0) {
                                    fragment.showLoading();
                                }
                            } else {
                                ToastUtils.show(getContext(), ErrorMessages.fromResponse(respBase.msg, respBase.code));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtils.show(getContext(), ErrorMessages.fromThrowable(throwable));

                        }
                    });
        }

    }

    /**
     * The key must match the one read in onCreate.
     */
    public static CityListFragment newInstance(ArrayList<CityInfo> cityList) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("FRAGMENT_ARGS_KEY", cityList);
        CityListFragment fragment = new CityListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception falls through to showRetry, whose onRetry then loads everything from the
     * network. Examples are a null cityList after onCreate failed, or an empty list where get(0)
     * throws.
     */
    public void showCachedCity() {
        try {
            CityInfo cityInfo = cityList.get(0);
            // The header name comes from MyApplication.cityName, not from the cached entry.
            curCityTv.setText(MyApplication.cityName);
            weatherText.setText(cityInfo.temperature +" ℃");

            int weatherIconId = AirQualityUtils.getWeatherIconRes(context, cityInfo.picCode);
            if(weatherIconId > 0) {
                weatherIcon.setBackgroundResource(weatherIconId);
            }

            int aqi = cityInfo.aqi;
            levelColorBg.setBackgroundResource(AirQualityUtils.getAqiLevelBgRes(aqi));
            curAqiTv.setText(aqi + "");
            curAqiDescTv.setText(AirQualityUtils.getAqiLevelDesc(aqi));

            // Removing the header city changes only the copy made in onCreate.
            cityList.remove(0);
            adapter = new CityListAdapter(this, cityList, R.layout.city_list_item_view);
            recyclerView.setAdapter(adapter);
            cityAddBtn.setVisibility(View.VISIBLE);
            // A non-empty remainder calls showEmpty and an empty one calls showLoading. The same
            // pairing follows every list load.
            if(cityList != null && !cityList.isEmpty()) {
                showEmpty();
            } else {
                showLoading();
            }
        } catch (Exception e) {
            showRetry();
        }
    }

    /**
     * Starts as true. reloadCityList overwrites it with its argument, deleteCity sets it to true,
     * and onDestroyView posts it.
     */
    CityChangeEvent cityChangeEvent = new CityChangeEvent(true);

    /**
     * Refreshes the header and the list after a city was added. Unlike loadCityList, it keeps the
     * current adapter and replaces its rows. It hides the progress dialog opened by childClick on
     * every outcome.
     */
    void reloadCityList(final boolean isChanged) {
        cityChangeEvent.isChanged = isChanged;
        loadWeather();
        loadAir();
        ApiClient.cancelSubscription(cityListSubscription);
        cityListSubscription = ApiClient.getCities()
                .subscribe(new Action1<RespBase<List<CityInfo>>>() {
                    @Override
                    public void call(RespBase<List<CityInfo>> listRespBase) {
                        if(listRespBase.code == 0) {
                            // adapter must already exist here, normally created by showCachedCity.
                            adapter.replaceAll(listRespBase.data);
                            if(listRespBase.data != null && !listRespBase.data.isEmpty()) {
                                showEmpty();
                            } else {
                                showLoading();
                            }
                        } else {
                            showMessage(ErrorMessages.fromResponse(listRespBase.msg, listRespBase.code));
                        }
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.fromThrowable(throwable));
                        hideProgressDialog();
                    }
                });
    }

    @OnClick(R.id.cityAddBtn)
    public void addCityClick() {
        start(CitySelectFragment.newInstance());
    }

    /**
     * Selecting the header sends a CitySelectedEvent with no city and true, then leaves the list.
     */
    @OnClick(R.id.curCityLayout)
    void selectCur() {
        EventBus.getDefault().post(new CitySelectedEvent(null, true));
        pop();
    }

    /**
     * The dialog is built on first use and reused. hideProgressDialog only hides it so the same
     * instance can be shown again, and onDestroy disposes of it.
     */
    void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(_mActivity)
                    .content("正在处理...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .build();
        }
        progressDialog.show();
    }

    void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Second step of childClick. On success the dialog stays up until reloadCityList finishes; on
     * failure it is hidden here.
     */
    void addCity(String areaCode) {
        ApiClient.cancelSubscription(changeCitySubscription);
        changeCitySubscription = ApiClient.updateArea(areaCode)
                .subscribe(new Action1<RespBase>() {
                    @Override
                    public void call(RespBase respBase) {
                        if(respBase.code == 0) {
                            reloadCityList(true);
                        } else {
                            showMessage(ErrorMessages.fromResponse(respBase.msg, respBase.code));
                            hideProgressDialog();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.fromThrowable(throwable));
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Arrives through EventBus only while the fragment is registered, that is, between
     * onEnterAnimationEnd and onDestroyView.
     */
    @Subscribe
    public void childClick(ChildEvent event) {
        if(event == null) return;
        showProgressDialog();
        addCity(event.areaCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.city_list_fragment;
    }

    /**
     * Runs from the retry state. loadCityList builds a new adapter, so this path also works when
     * showCachedCity failed before creating one.
     */
    @Override
    protected void onRetry() {
        loadWeather();
        loadAir();
        loadCityList();
    }

    void loadWeather() {
        ApiClient.cancelSubscription(weatherSubscription);
        // Loads header data for the city id held in MyApplication. Failures are only logged, so
        // the header keeps its cached values.
        weatherSubscription = ApiClient.getWeather(MyApplication.justCityID)
                .subscribe(new Action1<RespBase<WeatherInfo>>() {
                    @Override
                    public void call(RespBase<WeatherInfo> result) {
                        if(result.code == 0) {
                            WeatherInfo weatherInfo = result.data;
                            curCityTv.setText(MyApplication.cityName);
                            weatherText.setText(weatherInfo.temperature +" ℃");

                            int weatherIconId = AirQualityUtils.getWeatherIconRes(context, weatherInfo.picCode);
                            if(weatherIconId > 0) {
                                weatherIcon.setBackgroundResource(weatherIconId);
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.logError(throwable);
                    }
                });
    }

    void loadAir() {
        ApiClient.cancelSubscription(airSubscription);
        // A failed request or a non-zero code leaves the header's air-quality views as they were.
        airSubscription = ApiClient.getAirInfo(MyApplication.justCityID)
                .subscribe(new Action1<RespBase<AirInfo>>() {
                    @Override
                    public void call(RespBase<AirInfo> result) {
                        if(result.code == 0) {
                            AirInfo airInfo = result.data;
                            int aqi = airInfo.aqi;
                            levelColorBg.setBackgroundResource(AirQualityUtils.getAqiLevelBgRes(aqi));
                            curAqiTv.setText(aqi + "");
                            curAqiDescTv.setText(AirQualityUtils.getAqiLevelDesc(aqi));

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    void loadCityList() {
        // Switches to content first. The empty or loading state is chosen again once the response
        // arrives.
        showContent();
        ApiClient.cancelSubscription(cityListSubscription);
        cityListSubscription = ApiClient.getCities()
                .subscribe(new Action1<RespBase<List<CityInfo>>>() {
                    @Override
                    public void call(RespBase<List<CityInfo>> listRespBase) {
                        if(listRespBase.code == 0) {
                            // Replaces any existing adapter with a fresh one built on the server
                            // list.
                            adapter = new CityListAdapter(CityListFragment.this, listRespBase.data, R.layout.city_list_item_view);
                            recyclerView.setAdapter(adapter);
                            cityAddBtn.setVisibility(View.VISIBLE);
                            if(listRespBase.data != null && !listRespBase.data.isEmpty()) {
                                showEmpty();
                            } else {
                                showLoading();
                            }

                        } else {
                            showMessage(ErrorMessages.fromResponse(listRespBase.msg, listRespBase.code));
                            showRetry();
                        }
                    }
                },  new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.fromThrowable(throwable));
                        showRetry();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Copying into a new ArrayList stops showCachedCity's remove(0) from altering the
            // argument list. If the arguments or the list are missing, the exception is swallowed
            // and cityList stays null.
            cityList = new ArrayList<>(getArguments().<CityInfo>getParcelableArrayList("FRAGMENT_ARGS_KEY"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every request started by the fragment and its adapter. The dialog is dismissed
        // and dropped, so a later showProgressDialog would build a new one.
        super.onDestroy();
        ApiClient.cancelSubscription(weatherSubscription);
        ApiClient.cancelSubscription(airSubscription);
        ApiClient.cancelSubscription(cityListSubscription);
        ApiClient.cancelSubscription(changeCitySubscription);
        if(adapter != null) {
            adapter.cancelDeleteRequest();
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // 一定在 unregister的时候发送 event
        // 这样才能保证 event的发送时机在 subscriber被 unsubscribe 之前 !!!
        EventBus.getDefault().post(cityChangeEvent);
        // Pairs with the register call in onEnterAnimationEnd.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // View setup waits until the enter animation has ended. The load layout must be set before
        // showCachedCity picks an empty or loading state.
        setupToolbar(toolbar);

        initLoadManager(recyclerView);
        setLoadLayout(R.layout.city_list_empty_view);
        showContent();
        recyclerView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(context)
                .color(Color.parseColor("#f2f2f2"))
                .build());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Stays hidden until a list adapter is installed; showCachedCity and loadCityList make it
        // visible.
        cityAddBtn.setVisibility(View.INVISIBLE);

        // Registered before showCachedCity, so ChildEvents are received from this point on.
        EventBus.getDefault().register(this);

        showCachedCity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so that the tracked
        // page is closed.
        MobclickAgent.onPageEnd("城市列表");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("城市列表");
        MobclickAgent.onResume(getContext());

    }
}
