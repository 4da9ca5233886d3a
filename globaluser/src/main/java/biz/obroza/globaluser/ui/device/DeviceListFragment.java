/*
 * Shows the user's devices as a paged, pull-to-refresh list and keeps each row current from
 * event-bus messages. Three loaders share loadSubscription, pageEnd and totalCount. loadDevices
 * and refreshDevices fetch from offset 0 and replace the data, while loadMoreDevices fetches from
 * pageEnd and appends. Bus handlers for connection, name, status and class-service changes find
 * the first matching row, change its DeviceInfo in place and notify only that position; add/remove
 * events edit the list directly, and class-device events reload it. onActivityCreated registers
 * with the bus and builds the adapter; onDestroy cancels every stored subscription and
 * unregisters.
 */
package biz.obroza.globaluser.ui.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.event.DeviceNetChangeEvent;
import biz.obroza.globaluser.model.event.DeviceStatusChangeEvent;
import biz.obroza.globaluser.model.event.SchoolWindUnlockEvent;
import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;
import biz.obroza.globaluser.model.resp.RespDeviceList;
import biz.obroza.globaluser.model.resp.base.AirInfo;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolClassInfo;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalActivity;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalWithDetectorActivity;
import biz.obroza.globaluser.ui.device.detail.DeviceSchoolActivity;
import biz.obroza.globaluser.ui.device.helper.AirQualityChecker;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.globaluser.views.DividerItemDecoration;
import biz.obroza.globaluser.views.animator.DeviceItemAnimator;
import biz.obroza.globaluser.views.refresh.BaseRecyclerAdapter;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.newwind.utils.PrefStore;
import biz.obroza.newwind.views.SafeClickListener;
import biz.obroza.globaluser.views.refresh.holder.RecyclerViewHolder;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fenrovio.common.text.SpanBuilder;
import com.fenrovio.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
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

public class DeviceListFragment extends BaseFragment {

    /**
     * Tapping this image opens the add-device screen.
     */
    @Bind(R.id.barRightIv)
    ImageView barRightIv;
    @Bind(R.id.listView)
    EasyRecyclerView listView;

    /**
     * Offset returned as data.end by the last successful load; the next load-more request starts
     * from it, and load-more stops once it reaches totalCount.
     */
    private int pageEnd = 0;
    /**
     * Total reported by the last successful first-page load or refresh; loadMoreDevices never
     * changes it.
     */
    private int totalCount;
    /**
     * Shared by all three loaders; each one cancels the previous request before starting its own,
     * so only the latest request can update the adapter.
     */
    private Subscription loadSubscription;
    /**
     * Each status event overwrites this field, so onDestroy cancels only the most recent status
     * subscription; the same holds for the three fields below.
     */
    private Subscription statusSubscription;
    private Subscription connSubscription;
    private Subscription nameSubscription;
    private Subscription classSubscription;
    private DeviceListAdapter adapter;
    /**
     * Backing list handed to the adapter when it is created.
     */
    private List<DeviceInfo> devices;
    /**
     * Footer row shown while a further page loads; it is removed on success, on error and when a
     * refresh interrupts.
     */
    private View loadMoreView;
    /**
     * True while a load-more request is pending, so refreshDevices knows to remove the footer and
     * stop load-more first.
     */
    private boolean loadingMore;

    @Override
    protected int getLayoutId() {
        return R.layout.device_list_fragment;
    }

    @Override
    protected void initData() {
        initView();
        loadDevices();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        barRightIv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateTo(DeviceAddActivity.class);
            }
        });

        devices = new ArrayList<>();
        // The adapter keeps this fragment for its context and for showing error messages from
        // convert.
        adapter = new DeviceListAdapter(this, devices, R.layout.device_main_list_item);
        // Inflated without a parent, so the layout params are set by hand to span the full width.
        loadMoreView = View.inflate(context, R.layout.base_view_load_more, null);
        loadMoreView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setItemAnimator(new DeviceItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(context, 1, "#CCCCCC"));
        listView.setAdapterWithProgress(adapter);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });

        listView.setOnloadmoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // The page argument is not used; the offset comes from pageEnd. For example,
                // pageEnd 20 with totalCount 20 only stops load-more, while pageEnd 10 with
                // totalCount 25 adds the footer and fetches from offset 10.
                if (pageEnd >= totalCount) {
                    listView.stopLoadMore();
                } else {
                    adapter.addFooter(loadMoreView);
                    loadMoreDevices();
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position) {
                try {
                    // A bad position, a null item or a device that matches none of the three type
                    // checks all land in the catch, which shows an error message instead of
                    // navigating.
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    // Each detail screen receives the whole DeviceInfo as a Parcelable under this
                    // key.
                    bundle.putParcelable("INTENT_DEVICE_DETAIL_INFO", deviceInfo);
                    if (deviceInfo.isSchoolDevice()) {
                        navigateWithBundle(DeviceSchoolActivity.class, bundle);
                    } else if (deviceInfo.isPersonNormal()) {
                        navigateWithBundle(DevicePersonalActivity.class, bundle);
                    } else if (deviceInfo.isPersonWithDetector()) {
                        navigateWithBundle(DevicePersonalWithDetectorActivity.class, bundle);
                    } else {
                        throw new IllegalArgumentException();
                    }
                } catch (Exception e) {
                    showMessage("数据有误");
                }
            }
        });
        bindRetryButton(listView);
        showContent();
        loadDevices();
    }

    /**
     * First-page load. It shows the list's progress view, cancels any pending load, fetches from
     * offset 0 and replaces the adapter's data. pageEnd and totalCount change only on success; on
     * an error or a nonzero code a message is shown and the old rows stay.
     */
    private void loadDevices() {

        listView.showProgress();
        ApiClient.unsubscribe(loadSubscription);
        loadSubscription = ApiClient.getDeviceList(0, new Subscriber<RespBase<RespDeviceList>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                showMessage(ErrorMessages.getMessage(e));
                showContent();
            }

            @Override
            public void onNext(RespBase<RespDeviceList> resp) {

                // Code 0 is the only response treated as success; any other code shows the server
                // message mapped for that code.
                if (resp.code == 0) {
                    adapter.setData(resp.data.devices);
                    pageEnd = resp.data.end;
                    totalCount = resp.data.total;
                    showContent();
                } else {
                    showToast(ErrorMessages.getMessage(resp.msg, resp.code));
                    showContent();
                }
            }
        });
    }

    /**
     * Appends the page that starts at pageEnd. It stops the refresh spinner first so both
     * indicators never show at once, and it clears loadingMore on every outcome.
     */
    void loadMoreDevices() {

        listView.setRefreshing(false);
        loadingMore = true;
        // Because loadSubscription is shared, this also cancels a pending first-page load or
        // refresh.
        ApiClient.unsubscribe(loadSubscription);
        loadSubscription = ApiClient.getDeviceList(pageEnd, new Subscriber<RespBase<RespDeviceList>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                loadingMore = false;
                // If any cleanup call throws, the error is only logged and the load-more indicator
                // is still stopped.
                try {
                    showMessage(ErrorMessages.getMessage(e));
                    adapter.removeFooter();
                    listView.stopLoadMore();
                    adapter.showLoadMoreError();
                } catch (Throwable tr) {
                    LogUtils.error(tr.getMessage());
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onNext(RespBase<RespDeviceList> resp) {

                loadingMore = false;
                if (resp.code == 0) {
                    // totalCount is left unchanged, so the next onLoadMore compares the new
                    // pageEnd with the total from the last first-page load.
                    pageEnd = resp.data.end;
                    adapter.removeFooter();
                    adapter.addAll(resp.data.devices);
                    listView.stopLoadMore();
                } else {
                    showToast(ErrorMessages.getMessage(resp.msg, resp.code));
                    adapter.removeFooter();
                    listView.stopLoadMore();
                    adapter.showLoadMoreError();
                }
            }
        });
    }

    /**
     * Pull-to-refresh handler. It abandons a pending load-more, refetches from offset 0 and
     * replaces the data, resetting pageEnd and totalCount. Unlike loadDevices it reports through
     * toasts and only needs to stop the refresh spinner.
     */
    private void refreshDevices() {

        if (loadingMore) {
            loadingMore = false;
            adapter.removeFooter();
            listView.stopLoadMore();
        }
        ApiClient.unsubscribe(loadSubscription);
        loadSubscription = ApiClient.getDeviceList(0, new Subscriber<RespBase<RespDeviceList>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                showToast("当前网络不佳~");
                listView.setRefreshing(false);
            }

            @Override
            public void onNext(RespBase<RespDeviceList> resp) {

                if (resp.code == 0) {
                    pageEnd = resp.data.end;
                    totalCount = resp.data.total;
                    adapter.setData(resp.data.devices);
                    showToast("页面已刷新~");
                    listView.setRefreshing(false);
                } else {
                    showToast(ErrorMessages.getMessage(resp.msg, resp.code));
                    listView.setRefreshing(false);
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChange(DeviceChangeEvent event) {
        //add or remove the changed device in the list
        if (event == null || event.deviceInfo == null) {
            return;
        }

        // Action 1 adds the device, action 2 removes it, and any other value is ignored.
        if (event.action == 1) {
            adapter.addItem(event.deviceInfo);
        } else if (event.action == 2) {
            adapter.removeItem(event.deviceInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceConnChange(DeviceNetChangeEvent event) {
        // Captured in a final local so the anonymous functions below can use the adapter in place
        // at event time.
        final DeviceListAdapter adapter = this.adapter;

        // Sets the connection flag on the first row whose clientID equals the event's clientId.
        // The index it returns drives notifyItemChanged; no match returns null, which skips the
        // notification. Errors, such as a row with a null clientID, go to the empty error action
        // and are dropped.
        connSubscription = Observable.just(event).map(new Func1<DeviceNetChangeEvent, Integer>() {
            @Override
            public Integer call(DeviceNetChangeEvent event) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(i);
                    if (deviceInfo.clientID.equals(event.clientId)) {
                        deviceInfo.isConnected = event.isConn;
                        return i;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer pos) {

                if (pos != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceNameChange(final DeviceNameChangedEvent nameChangedEvent) {

        final DeviceListAdapter adapter = this.adapter;

        // Same search as for connection changes, but matched on deviceID; only the nickname of the
        // first match changes.
        nameSubscription = Observable.just(nameChangedEvent).map(new Func1<DeviceNameChangedEvent, Integer>() {
            @Override
            public Integer call(DeviceNameChangedEvent event) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(i);
                    if (deviceInfo.deviceID.equals(nameChangedEvent.deviceId)) {
                        deviceInfo.nickName = nameChangedEvent.name;
                        return i;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer pos) {

                if (pos != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceStatus(final DeviceStatusChangeEvent event) {

        final DeviceListAdapter adapter = this.adapter;

        // Copies an MQTT status report into the first row whose clientID matches, then redraws
        // that row.
        statusSubscription = Observable.just(event.clientId).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String clientId) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(i);
                    if (deviceInfo.clientID.equals(clientId)) {
                        MqttDevicesStatus status = event.status;
                        deviceInfo.isLock = status.isLocked;
                        deviceInfo.isWorking = status.isOpen;
                        //map the reported mode to the device model value
                        if (status.mode == 2) {
                            deviceInfo.model = 0;
                        } else if (status.mode == 1) {
                            deviceInfo.model = 1;
                        } else if (status.mode == 3) {
                            deviceInfo.model = 2;
                        }
                        deviceInfo.windSpeed = status.speed;
                        deviceInfo.filterRemainderLife = status.leftTime;
                        // A status report means the device is online, so the row leaves the
                        // offline layout on its next bind.
                        deviceInfo.isConnected = true;
                        if (deviceInfo.curAirInfo == null) {
                            // Created on demand so the reported PM2.5 value has somewhere to go;
                            // rows without it hide the AQI area in convert.
                            deviceInfo.curAirInfo = new AirInfo();
                        }
                        deviceInfo.curAirInfo.pm25 = status.pm25Val;
                        deviceInfo.uvIsWorking = status.isUVOn;
                        return i;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer pos) {

                if (pos != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDeviceClass(SchoolClassInfo.ClassDevices classInfo) {

        // Any class-device event reloads the first page, so rows from further pages are dropped
        // until the user scrolls again.
        loadDevices();
    }

    /**
     * Runs in the bus's default thread mode. The search runs on a new thread and the notification
     * runs on the main thread. Only the first device whose schoolClassID equals the event's
     * classId gets the new service start and end times.
     */
    @Subscribe
    public void getServerTime(final SchoolWindUnlockEvent event) {

        final DeviceListAdapter adapter = this.adapter;

        classSubscription = Observable.just(event).map(new Func1<SchoolWindUnlockEvent, Integer>() {
            @Override
            public Integer call(SchoolWindUnlockEvent event) {

                for (int i = 0; i < adapter.getCount(); i++) {
                    DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(i);
                    if (deviceInfo.schoolClassID.equals(event.classId)) {
                        deviceInfo.serviceStartDT = event.serviceStartDT;
                        deviceInfo.serviceEndDT = event.serviceEndDT;
                        return i;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer pos) {

                if (pos != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels the request and the last stored event subscriptions so their callbacks no longer
        // touch the views, then leaves the bus.
        ApiClient.unsubscribe(loadSubscription);
        ApiClient.unsubscribe(statusSubscription);
        ApiClient.unsubscribe(connSubscription);
        ApiClient.unsubscribe(nameSubscription);
        ApiClient.unsubscribe(classSubscription);
        EventBus.getDefault().unregister(DeviceListFragment.this);
    }


    /**
     * Binds each DeviceInfo to a list row, with a different layout for offline, school and
     * personal devices.
     */
    static class DeviceListAdapter extends BaseRecyclerAdapter<DeviceInfo> {

        WeakReference<DeviceListFragment> fragmentRef;
        DeviceListFragment fragment;

        public DeviceListAdapter(DeviceListFragment fragment, List<DeviceInfo> datas, int layoutId) {

            super(fragment.getContext(), datas, layoutId);
            this.fragmentRef = new WeakReference<>(fragment);
            // Taken from the weak reference right after it is created, so this field holds a
            // strong reference to the fragment.
            this.fragment = fragmentRef.get();
        }

        /**
         * Uses the URL without its query as the cache key, for example "a.png?v=3" gives "a.png".
         * A bitmap already in the PrefStore cache is shown at once; otherwise Glide loads the full
         * URL and each bitmap it delivers is saved under that key, so later binds skip the
         * network.
         */
        private void loadImage(final DeviceInfo item, final ImageView imageView) {

            //the cache key is the url without its query part
            int end = item.picUrl.indexOf("?");
            // Covers both a missing '?' (-1) and a leading one (0); in either case the whole URL
            // becomes the key rather than an empty one.
            if (end <= 0) {
                end = item.picUrl.length();
            }
            final String cacheKey = item.picUrl.substring(0, end);

            final PrefStore cache = PrefStore.getInstance(MyApplication.appContext, "obroza");
            Bitmap bitmap = cache.getBitmap(cacheKey);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }

            Glide.with(fragment.getContext())
                    .load(item.picUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            // Written to the cache on a new thread, and any error from the write
                            // is ignored.
                            Observable.just(resource).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(new Action1<Bitmap>() {
                                @Override
                                public void call(Bitmap bitmap) {

                                    cache.put(cacheKey, bitmap);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                        }
                    });
        }

        /**
         * Binds one row. An offline device shows the offline state and no-data label and hides
         * filter and AQI views. An online school device shows its remaining service days and mode.
         * An online personal device shows filter life, plus AQI only for the detector model. Any
         * exception is logged and reported through the fragment.
         */
        @Override
        public void convert(final RecyclerViewHolder holder, int viewType, int position, DeviceInfo item) {

            try {

                ImageView img = (ImageView) holder.getView(R.id.deviceItemImg);
                loadImage(item, img);
                holder.setText(R.id.deviceItemName, item.nickName);

                TextView lwTimeLabel = (TextView) holder.getView(R.id.deviceItemLwTimeLabel);
                TextView lwTimeVal = (TextView) holder.getView(R.id.deviceItemLwTimeVal);
                TextView stateLabel = (TextView) holder.getView(R.id.deviceItemStateLabel);

                // Offline takes priority over the device type, so none of the type checks below
                // run for an offline row.
                if (!item.isConnected) {
                    stateLabel.setText("设备离线");
                    stateLabel.setEnabled(false);
                    holder.setVisibility(R.id.deviceItemNoDataLabel, View.VISIBLE);
                    lwTimeLabel.setText("");
                    lwTimeLabel.setVisibility(View.INVISIBLE);
                    lwTimeVal.setVisibility(View.INVISIBLE);
                    holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                } else {

                    lwTimeLabel.setVisibility(View.VISIBLE);
                    lwTimeVal.setVisibility(View.VISIBLE);
                    holder.setVisibility(R.id.deviceItemNoDataLabel, View.GONE);

                    if (item.isSchoolDevice()) {
                        lwTimeLabel.setText("服务剩余 (天)");
                        // Remaining days come from AirQualityChecker for the service end time and
                        // are shown as a plain number.
                        lwTimeVal.setText(AirQualityChecker.getRemainingDays(item.serviceEndDT) + "");
                        stateLabel.setText(item.getModName());

                        // A locked school device still shows its mode, but the state label is
                        // drawn disabled.
                        if (item.isLock) {
                            stateLabel.setEnabled(false);
                        } else {
                            stateLabel.setEnabled(true);
                        }

                        if (item.curAirInfo == null) {
                            holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                        } else {
                            holder.setText(R.id.deviceItemAqiValText, item.curAirInfo.pm25 + "");
                            holder.setText(R.id.deviceItemAqiLevelText, AirQualityChecker.getLevelText(item.curAirInfo.pm25));
                            // The AQI block is selected when the PM2.5 value does not count as
                            // polluted, so its look can differ between clean and polluted air.
                            holder.getView(R.id.deviceItemAqiLayout).setSelected(!AirQualityChecker.isPolluted(item.curAirInfo.pm25));
                            holder.setVisibility(R.id.deviceItemAqiLayout, View.VISIBLE);
                        }
                    } else {

                        lwTimeLabel.setText("滤网寿命");
                        if (item.isLock) {
                            // A locked personal device shows filter value 0 and the lock text
                            // instead of its mode.
                            lwTimeVal.setText("0");
                            stateLabel.setText("设备锁定");
                            stateLabel.setEnabled(false);
                            //加载AQI
                            if (item.isPersonWithDetector()) {
                                if (item.curAirInfo == null) {
                                    holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                                } else {
                                    holder.setText(R.id.deviceItemAqiValText, item.curAirInfo.pm25 + "");
                                    holder.setText(R.id.deviceItemAqiLevelText, AirQualityChecker.getLevelText(item.curAirInfo.pm25));
                                    holder.getView(R.id.deviceItemAqiLayout).setSelected(!AirQualityChecker.isPolluted(item.curAirInfo.pm25));
                                    holder.setVisibility(R.id.deviceItemAqiLayout, View.VISIBLE);
                                }
                            } else {
                                holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                            }
                        } else {
                            stateLabel.setEnabled(true);
                            stateLabel.setText(item.getModName());
                            if (item.isPersonNormal()) {
                                holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                                // The remaining filter life is turned into a percentage and
                                // formatted, and " %" is appended in a 32-pixel absolute-size
                                // span.
                                lwTimeVal.setText(new SpanBuilder(AirQualityChecker.formatPercent(AirQualityChecker.getFilterPercent(item.filterRemainderLife))).appendWithSpans(" %", new AbsoluteSizeSpan(32)));
                            } else if (item.isPersonWithDetector()) {
                                // Made visible first, then hidden again below if no air reading
                                // has arrived yet.
                                holder.setVisibility(R.id.deviceItemAqiLayout, View.VISIBLE);
                                lwTimeVal.setText(new SpanBuilder(AirQualityChecker.formatPercent(AirQualityChecker.getFilterPercent(item.filterRemainderLife))).appendWithSpans(" %", new AbsoluteSizeSpan(32)));
                                if (item.curAirInfo == null) {
                                    holder.setVisibility(R.id.deviceItemAqiLayout, View.INVISIBLE);
                                } else {
                                    holder.setText(R.id.deviceItemAqiValText, item.curAirInfo.pm25 + "");
                                    holder.setText(R.id.deviceItemAqiLevelText, AirQualityChecker.getLevelText(item.curAirInfo.pm25));
                                    holder.getView(R.id.deviceItemAqiLayout).setSelected(!AirQualityChecker.isPolluted(item.curAirInfo.pm25));
                                    holder.setVisibility(R.id.deviceItemAqiLayout, View.VISIBLE);
                                }
                            } else {
                                // An online personal device of neither known kind ends up in the
                                // catch below, leaving the row partly bound.
                                throw new IllegalArgumentException();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
                // Reported through the fragment stored at construction, so a bad row shows the
                // same error message as a failed tap.
                fragment.showMessage("数据有误");
            }
        }
    }
}
