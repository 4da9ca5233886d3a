/*
 * Shows the school classes of the user's city in a paged pull-to-refresh list. After activity
 * creation it starts AMap location and sets up the list with loading and retry layouts. Each
 * location result, success or failure, stops location and loads the first page together with the
 * ids of classes the user already added. A city picked elsewhere arrives by EventBus and reloads
 * page one, as does pull-to-refresh. Scrolling loads further pages from pageEnd until pageTotal is
 * reached. Each row's add button reads the shared static addedClassIds, which change events and
 * successful adds update.
 */
package biz.obroza.globaluser.ui.school;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.event.ClassesChangeEvent;
import biz.obroza.globaluser.model.req.ReqSchoolClassAdd;
import biz.obroza.globaluser.model.resp.RespSchoolCity;
import biz.obroza.globaluser.model.resp.RespSchoolCityClass;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolClassInfo;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.school.model.SchoolCityResult;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.globaluser.views.DividerItemDecoration;
import biz.obroza.globaluser.views.refresh.BaseRecyclerAdapter;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.globaluser.views.refresh.holder.RecyclerViewHolder;

import butterknife.Bind;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenrovio.common.utils.LogUtils;

import java.util.List;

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

public class SchoolMainFragment extends BaseFragment implements AMapLocationListener {

    @Bind(R.id.schoolMainListView)
    EasyRecyclerView listView;
    @Bind(R.id.schoolMainCity)
    TextView currCityTv;

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    /**
     * Start empty and are set by a location fix or by changeCity. Both are sent with every list
     * request.
     */
    private String cityName = "";          //city名称
    private String cityId = "";   //city id
    private boolean located = false;   //定位成功后为true

    /**
     * pageEnd is passed as the start argument of getClassesPage (0 for the first page). Load-more
     * continues while pageEnd is below pageTotal.
     */
    private int pageEnd;
    private int pageTotal;
    private String pendingError;   //页面不可见时暂存的错误信息
    private SchoolClassAdapter adapter;
    private View loadMoreView;
    private RespSchoolCityClass cityClasses;
    /**
     * Static so the static adapter can read it. Until the initial load sets it, rows leave their
     * add button untouched and change events are ignored.
     */
    public static List<Integer> addedClassIds = null;
    /**
     * Kept so a newer request replaces an older one and onDestroy can cancel both.
     */
    private Subscription cityClassesSubscription;
    private Subscription pageSubscription;
    /**
     * True while a next-page request is in flight. loadFirstPage uses it to end that load-more
     * state before refreshing.
     */
    private boolean loadingMore;
    /**
     * Mirrors setUserVisibleHint and decides whether an initial-load error is shown now or kept in
     * pendingError.
     */
    private boolean visibleToUser;

    //初始化AMapLocationClientOption对象
    //初始化定位
    private void initLocation() {
        //设置key
        AMapLocationClient.setApiKey("");
        // Uses the application context, so the client does not hold the activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Continuous mode every 2 seconds, but onLocationChanged stops it after the first result.
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000L);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void showCityName() {
        // The name is mapped on an io thread and set on the view on the main thread. Errors are
        // ignored.
        Observable.just(cityName)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return trimCityName(s);
                    }

                    private String trimCityName(String s) {
                        if (s == null || s.isEmpty()) {
                            return "";
                        }
                        return s.replace("", "");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        setCityName(s);
                    }

                    private void setCityName(String s) {
                        currCityTv.setText(s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleCityError(throwable);
                    }

                    private void handleCityError(Throwable throwable) {
                    }
                });
    }

    //未定位成功时重新定位，否则重新加载数据
    @Override
    protected void reload() {
        // Both paths end in showContent or the retry layout: the location path goes through
        // onLocationChanged, which calls loadInitialData.
        showLoading();
        if (!located) {
            locationClient.startLocation();
        } else {
            loadInitialData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_main_fragment;
    }

    @OnClick({R.id.schoolMainCity, R.id.schoolMainSearchField})
    public void onClick(View v) {
        // The city label opens the city picker with the current name. The search field opens
        // search with the current city id.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.schoolMainCity:
                data.putString("PARAM_CITY_NAME", cityName);
                navigateWithBundle(SchoolCityActivity.class, data);
                break;
            case R.id.schoolMainSearchField:
                data.putString("PARAM_SEARCH_CITY_ID", cityId);
                navigateWithBundle(SchoolSearchActivity.class, data);
                break;
        }
    }

    void initListView() {
        // Wraps the list in the loading and retry layouts before the first showLoading, which
        // needs the LoadingManager this creates.
        bindRetryButton(listView);
        showLoading();

        // Starts with no data; loadInitialData fills it.
        adapter = new SchoolClassAdapter(context, null, R.layout.school_main_list_classes_item);
        // Footer added while a next page loads and removed when that load ends.
        loadMoreView = View.inflate(context, R.layout.base_view_load_more, null);
        loadMoreView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DividerItemDecoration(context, 1, ""));
        listView.setAdapterWithProgress(adapter);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        listView.setOnloadmoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // No page is left once pageEnd has reached pageTotal, for example end 20 of total
                // 20. In that case it shows a toast and stops load-more.
                if (pageEnd >= pageTotal) {
                    showToast("没有更多数据了~");
                    listView.stopLoadMore();
                } else {
                    adapter.addFooter(loadMoreView);
                    loadNextPage();
                }
            }
        });
    }

    void loadFirstPage() {
        // A refresh during a next-page load drops the footer and load-more state. Both loads share
        // pageSubscription, so the unsubscribe below cancels that request.
        if (loadingMore) {
            loadingMore = false;
            adapter.removeFooter();
            listView.stopLoadMore();
        }
        ApiClient.unsubscribe(pageSubscription);
        // Start 0 fetches the first page, and its result replaces the whole list.
        pageSubscription = ApiClient.getClassesPage(cityName, cityId, 0, new Subscriber<RespBase<RespSchoolCityClass>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the old list stays and only the refresh spinner stops.
                showToast("出了点小问题~");
                listView.setRefreshing(false);
            }

            private void handleFirstPage(RespBase<RespSchoolCityClass> pageData) {
                if (pageData.code == 0) {
                    // Both counters are reset from the new first page, so load-more continues
                    // after it.
                    pageEnd = pageData.data.pageInfo.end;
                    pageTotal = pageData.data.pageInfo.total;
                    adapter.setData(pageData.data.classes);
                    showToast("");
                    listView.setRefreshing(false);
                } else {
                    showToast(ErrorMessages.getMessage(pageData.msg, pageData.code));
                    listView.setRefreshing(false);
                }

            }

            @Override
            public void onNext(RespBase<RespSchoolCityClass> pageData) {
                handleFirstPage(pageData);
            }
        });
    }

    void loadNextPage() {
        // Stops any refresh spinner and marks the footer as showing.
        listView.setRefreshing(false);
        loadingMore = true;
        ApiClient.unsubscribe(pageSubscription);
        // Requests from pageEnd; after a first page ending at 20, the start is 20.
        pageSubscription = ApiClient.getClassesPage(cityName, cityId, pageEnd, new Subscriber<RespBase<RespSchoolCityClass>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                // If this cleanup throws, load-more is still stopped in the catch.
                try {
                    showMessage(ErrorMessages.getMessage(e));
                    adapter.removeFooter();
                    listView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                } catch (Throwable ex) {
                    LogUtils.error(ex.getMessage());
                    listView.stopLoadMore();
                }

            }

            private void handleNextPage(RespBase<RespSchoolCityClass> pageData) {
                loadingMore = false;
                if (pageData.code == 0) {
                    // Only pageEnd advances. pageTotal keeps the value from the first page or the
                    // initial load.
                    pageEnd = pageData.data.pageInfo.end;
                    adapter.removeFooter();
                    // Appends to the list, unlike the first page, which replaces it.
                    adapter.addAll(pageData.data.classes);
                    listView.stopLoadMore();
                } else {
                    showToast(ErrorMessages.getMessage(pageData.msg, pageData.code));
                    adapter.removeFooter();
                    listView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNext(RespBase<RespSchoolCityClass> pageData) {
                handleNextPage(pageData);
            }
        });
    }

    void loadInitialData() {
        ApiClient.unsubscribe(cityClassesSubscription);
        // Fetches the first page and the user's added class ids in one request.
        cityClassesSubscription = ApiClient.getSchoolCityClasses(cityName, cityId, new Subscriber<SchoolCityResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The message is shown now when the page is visible, or kept for
                // setUserVisibleHint. The retry layout appears either way.
                if (visibleToUser) {
                    showMessage(ErrorMessages.getMessage(e));
                } else {
                    pendingError = ErrorMessages.getMessage(e);
                }
                showRetryLayout();
            }

            private void handleCityClasses(SchoolCityResult data) {
                if (null != data) {
                    // addedClassIds is replaced through the static field, which every adapter
                    // reads.
                    cityClasses = data.cityClasses;
                    addedClassIds = data.classIds;
                    pageEnd = cityClasses.pageInfo.end;
                    pageTotal = cityClasses.pageInfo.total;
                    // Without the id list the rows cannot show their add state, so this is handled
                    // as an error with the retry layout.
                    if (addedClassIds == null) {
                        onError(new Throwable(""));
                    } else {
                        adapter.setData(cityClasses.classes);
                        showContent();
                    }
                } else {
                    // A null result shows the retry layout without a message.
                    showRetryLayout();
                }
            }

            @Override
            public void onNext(SchoolCityResult data) {
                handleCityClasses(data);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // An error saved while hidden is shown once when the page becomes visible, then cleared.
        if (isVisibleToUser && pendingError != null) {
            showMessage(pendingError);
            pendingError = null;
        }
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On success it stores the city name, uses the ad code as cityId and marks the fragment
        // located; on failure it only logs. Either way location stops and the initial data loads,
        // with the previous city values if no fix ever succeeded.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //解析定位结果，
                cityName = aMapLocation.getCity();
                cityId = aMapLocation.getAdCode();
                showCityName();
                located = true;
            } else {
                //定位失败:
                //错误码:aMapLocation.getErrorCode()
                //错误信息:aMapLocation.getErrorInfo()
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

            }
            locationClient.stopLocation();
            loadInitialData();
        }
    }

    @Subscribe
    public void changeCity(RespSchoolCity.CitiesBean cityBean) {
        // A matching id or a matching name counts as no change, so nothing reloads.
        if (cityId.equals(cityBean.cityID + "") || cityName.equals(cityBean.cityName)) {
            return;
        }
        cityId = cityBean.cityID + "";
        cityName = cityBean.cityName;
        // Shows the refresh spinner, which the result of loadFirstPage turns off.
        listView.setRefreshing(true);
        loadFirstPage();
        showCityName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //启动定位
        initLocation();
        // Creates the adapter and LoadingManager that the location callback's data load relies on.
        initListView();
        // Registration enables changeCity and onSchoolClassDelete; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first result the client is stopped, so every resume starts it again, and the
        // next fix reloads the initial data.
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    //暂停时关闭定位，达到省电的效果
    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Destroys the location client and unsubscribes every request, including the adapter's
            // pending add.
            locationClient.onDestroy();
        }
        ApiClient.unsubscribe(cityClassesSubscription);
        ApiClient.unsubscribe(pageSubscription);
        if (adapter != null) {
            adapter.cancelAddRequest();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolClassDelete(ClassesChangeEvent event) {
        // Ignored until the initial id list has loaded.
        if (addedClassIds == null) {
            return;
        }
        if (event.isAdd) {
            addedClassIds.add(event.classID);
        } else {
            if (!addedClassIds.contains(event.classID)) {
                return;
            }
            // Removes the first matching id, found through indexOf.
            addedClassIds.remove(addedClassIds.indexOf(event.classID));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so it holds no fragment reference. It reads the fragment's static addedClassIds.
     */
    public static class SchoolClassAdapter extends BaseRecyclerAdapter<SchoolClassInfo> {
        private Subscription addSubscription;

        public SchoolClassAdapter(Context context, List<SchoolClassInfo> dataList, int layout) {
            super(context, dataList, layout);
        }

        @Override
        public void convert(RecyclerViewHolder holder, int position, int type, final SchoolClassInfo item) {
            holder.setText(R.id.schoolClassItemNameTv, item.className);
            final TextView button = (TextView) holder.getView(R.id.schoolClassItemAddBtn);
            // With no id list yet, the button is left as it was.
            if (addedClassIds != null) {
                // Three states: already added (disabled), has devices (enabled, a click adds the
                // class), or no devices (disabled, with the not-installed background).
                if (addedClassIds.contains(item.id)) {
                    button.setEnabled(false);
                    button.setText("");
                    button.setBackgroundResource(R.drawable.school_list_class_item_button_bg);
                } else {
                    if (item.deviceIDs != null && !item.deviceIDs.isEmpty()) {
                        button.setEnabled(true);
                        button.setText("");
                        button.setBackgroundResource(R.drawable.school_list_class_item_button_bg);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addClass(item, view);
                            }
                        });
                    } else {
                        button.setEnabled(false);
                        button.setText("");
                        button.setBackgroundResource(R.drawable.school_not_installed);
                    }
                }
            }

        }

        void addClass(final SchoolClassInfo item, final View button) {
            ReqSchoolClassAdd info = new ReqSchoolClassAdd(item.id);
            // Each add replaces addSubscription, so cancelAddRequest only cancels the latest
            // request.
            addSubscription = ApiClient.addSchoolClass(info, new Subscriber<RespBase>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
                }

                private void handleAddResult(RespBase pageData) {
                    if (pageData.code == 0) {
                        ((TextView) button).setText("");
                        button.setEnabled(false);
                        // Updates the shared id list and disables this button directly, without
                        // rebinding the row.
                        addedClassIds.add(item.id);
                        // Posts the class's first device id on EventBus. The button is only
                        // clickable when deviceIDs is non-empty.
                        EventBus.getDefault().post(item.deviceIDs.get(0));
                        Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), ErrorMessages.getMessage(pageData.msg, pageData.code), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNext(RespBase pageData) {
                    handleAddResult(pageData);
                }
            });
        }

        public void cancelAddRequest() {
            ApiClient.unsubscribe(addSubscription);
        }
    }
}
