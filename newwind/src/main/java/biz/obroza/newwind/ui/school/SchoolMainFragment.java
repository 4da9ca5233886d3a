/*
 * Shows one city's school classes with their indoor and outdoor PM2.5 readings, under a strip that
 * either rotates short ad messages or shows a single ad banner. The ad and class requests run on
 * the io scheduler and deliver on the main thread, and each cancels its own earlier subscription
 * before starting again. Both load first when the enter animation ends, and again on retry.
 * EventBus events for a city change, a login or a removed class later reload the list through
 * enqueueAction. City, page and limit survive recreation through the saved-instance bundle, and
 * the nested adapter binds each row and handles following a class.
 */
package biz.obroza.newwind.ui.school;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.event.school.ClassesChangeEvent;
import biz.obroza.newwind.model.event.school.SchoolCityChangeEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.school.SchoolAdInfo;
import biz.obroza.newwind.model.resp.school.SchoolClassInfo;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.H5Activity;
import biz.obroza.newwind.ui.base.ShareBottomDialogFragment;
import biz.obroza.newwind.ui.devices.DeviceDetailFragment;
import biz.obroza.newwind.ui.devices.dialogs.ClassNameDialog;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.DisplayUtils;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.ShareUtils;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.byteam.superadapter.OnItemClickListener;
import org.byteam.superadapter.BaseSuperAdapter;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SchoolMainFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Keys for the saved-instance bundle, written in onSaveInstanceState and read back in
     * onLazyInitView.
     */
    private static final String INSTANCE_AREACODE = "INSTANCE_AREACODE";
    private static final String INSTANCE_CITY_NAME = "INSTANCE_CITY_NAME";
    private static final String INSTANCE_PAGE = "INSTANCE_PAGE";
    private static final String INSTANCE_LIMIT = "INSTANCE_LIMIT";
    /**
     * Placeholder shown in a row in place of a negative PM2.5 reading.
     */
    private static final String UNAVAILABLE = "- -";

    /**
     * Start from the application-wide city; a SchoolCityChangeEvent or a restored bundle replaces
     * both values.
     */
    private String cityName = MyApplication.cityName;
    private String cityId = MyApplication.justCityID;
    /**
     * Sent with every class request. Only a restored bundle changes page or limit here, and
     * load-more is refused, so the list holds a single page of up to limit items.
     */
    private int page = 1;
    private int limit = 30;
    /**
     * Each subscription is cancelled before it is replaced and again in onDestroy, so at most one
     * request or timer of each kind is live.
     */
    private Subscription adSubscription;
    private Subscription classSubscription;
    private Subscription marqueeSubscription;

    @BindView(R.id.schoolCityCurrTv)
    TextView schoolCityCurrTv;
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.schoolAdNames)
    TextSwitcher schoolAdNamesTs;
    /**
     * Set only when the ad response carries messages; the marquee's map step reads it on every
     * tick.
     */
    private List<SchoolAdInfo.AdMsgsBean> adMsgs;
    private SchoolClassAdapter adapter;
    ShareBottomDialogFragment shareDialog;

    /**
     * Takes no arguments: the starting city comes from the MyApplication fields read in the field
     * initialisers.
     */
    public static SchoolMainFragment newInstance() {
        SchoolMainFragment fragment = new SchoolMainFragment();
        return fragment;
    }

    /**
     * Runs from onLazyInitView after any restore, so the city label shows the restored name. The
     * factory builds the TextViews that the switcher alternates between, and the switcher stays
     * hidden until startAdMarquee makes it visible.
     */
    private void initViews() {
        // 广告
        schoolAdNamesTs.setVisibility(View.GONE);
        schoolAdNamesTs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(_mActivity);
                tv.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setTextColor(Color.parseColor("#f19f18"));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                return tv;
            }
        });
        // The old message slides out to the left while the new one comes in from the right.
        schoolAdNamesTs.setOutAnimation(MyApplication.applicationContext, R.anim.marquee_left_out);
        schoolAdNamesTs.setInAnimation(MyApplication.applicationContext, R.anim.marquee_right_in);
        // 城市
        schoolCityCurrTv.setText(cityName);
        // 列表
        adapter = new SchoolClassAdapter(context, null, R.layout.school_class_list_item_view, this);
        // 注册监听事件
        ((BaseSuperAdapter) adapter).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, final int position) {
                enqueueAction(new Runnable() {
                    @Override
                    public void run() {
                        // The click position counts the header row when there is one, so it is
                        // shifted down by one to index the data; with a header, a click at
                        // position 3 reads item 2.
                        int pos = position;
                        if (adapter.hasHeaderView()) {
                            pos--;// 去头部偏移
                        }
                        SchoolClassInfo info = adapter.getItem(pos);
                        // Only classes whose serviceState is 1 react to a tap; a logged-out user
                        // is sent to login instead of the device detail.
                        if (info.serviceState == 1) {
                            if (!MyApplication.isLogin()) {
                                openActivity(LoginActivity.class);
                            } else {
                                start(DeviceDetailFragment.newInstance(info.classId,
                                        info.isConcerned()));
                            }
                        }
                    }
                });
            }
        });
        initRefreshLayout();
        listView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a light grey divider between rows, sized from the y10 dimension.
        listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(_mActivity).color(Color.parseColor("#f9f9f9")).sizeRes(R.dimen.y10).build());
        listView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        // With this fragment as delegate, a pull-down calls onBGARefreshLayoutBeginRefreshing.
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(_mActivity, false);
        refreshLayout.setRefreshViewHolder(viewHolder);
    }

    private void loadAdInfo() {
        // Cancelling first keeps a late response from an earlier request from overwriting the
        // strip after a newer one.
        ApiClient.cancelSubscription(adSubscription);
        adSubscription = ApiClient.getSchoolAd()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<SchoolAdInfo>>() {

                    @Override
                    public void call(RespBase<SchoolAdInfo> base) {
                        // A non-zero code leaves the strip as it was, and the error handler below
                        // also ignores failures, so ads never surface an error.
                        if (base.code != 0) {
                            return;
                        }
                        SchoolAdInfo data = base.data;
                        // Messages take priority over banners, and only the first banner is used.
                        if (data.adMsgs != null && !data.adMsgs.isEmpty()) {
                            SchoolMainFragment.this.adMsgs = data.adMsgs;
                            startAdMarquee();
                        } else if (data.adBanners != null && !data.adBanners.isEmpty()) {
                            // show ad
                            SchoolAdInfo.AdBannersBean banner = data.adBanners.get(0);
                            showAdBanner(banner);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable err) {
                    }
                });
    }

    private void loadClassList() {
        ApiClient.cancelSubscription(classSubscription);
        // Requests the current city's classes for the stored page and limit.
        classSubscription = ApiClient.getSchoolClasses(cityId, null, page, limit)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<List<SchoolClassInfo>>>() {

                    @Override
                    public void call(RespBase<List<SchoolClassInfo>> base) {
                        if (base.code == 0) {
                            adapter.replaceAll(base.data);
                            if (base.data == null || base.data.isEmpty()) {
                                showLoading();
                            } else
                                showEmpty();
                        } else {
                            // A server error shows a message built from the response's msg and
                            // code, then the retry view, whose onRetry reloads both ads and
                            // classes.
                            showMessage(ErrorMessages.fromResponse(base.msg, base.code));
                            showRetry();
                        }
                        // Ends the pull-to-refresh animation on success and on error alike, so the
                        // spinner stops on every path.
                        refreshLayout.endRefreshing();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable err) {
                        showMessage(ErrorMessages.fromThrowable(err));
                        showRetry();
                        refreshLayout.endRefreshing();
                    }
                });
    }

    /**
     * Builds an ImageView sized from the x360 and x205 dimensions, stretching the picture to fill
     * it with FIT_XY; tapping it opens H5Activity with the banner's title and htmlUrl.
     */
    void showAdBanner(final SchoolAdInfo.AdBannersBean banner) {
        ImageView banner_iv = new ImageView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (getResources().getDimensionPixelOffset(R.dimen.x360));
        params.height = (getResources().getDimensionPixelOffset(R.dimen.x205));
        banner_iv.setLayoutParams(params);
        banner_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayUtils.loadImage(this, banner.picUrl, banner_iv);

        banner_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(H5Activity.class, H5Activity.newArgs(banner.title, banner.htmlUrl));
            }
        });
        // The banner takes the place of the message strip, so the switcher is hidden.
        schoolAdNamesTs.setVisibility(View.GONE);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down reloads only the class list; ads are not requested again.
        loadClassList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load, so no second page is
        // ever fetched.
        return false;
    }

    void startAdMarquee() {
        ApiClient.cancelSubscription(marqueeSubscription);

        // interval emits 0, 1, 2 and so on, the first tick at once and then one every 5400 ms;
        // observing on the main thread lets the map and subscriber touch views.
        marqueeSubscription = Observable.interval(0L, 5400L, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<Long, SchoolAdInfo.AdMsgsBean>() {
                    @Override
                    public SchoolAdInfo.AdMsgsBean call(Long cnt) {
                        // The modulo cycles through the messages; with 3 messages, ticks 0 to 5
                        // pick 0, 1, 2, 0, 1, 2.
                        int index = cnt.intValue() % adMsgs.size();
                        return adMsgs.get(index);
                    }
                }).subscribe(new Action1<SchoolAdInfo.AdMsgsBean>() {

                    @Override
                    public void call(SchoolAdInfo.AdMsgsBean msg) {
                        schoolAdNamesTs.setText(msg.msg);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable err) {

                    }
                });

        // Shown only after the timer is subscribed, so the first message arrives as the strip
        // appears.
        schoolAdNamesTs.setVisibility(View.VISIBLE);
        Space v = new Space(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = getResources().getDimensionPixelOffset(R.dimen.y40);
        v.setLayoutParams(params);
    }

    /**
     * Built on the first share tap and then reused; both tabs call ShareUtils.share, tab 1 with
     * false and tab 2 with true.
     */
    void initShareDialog() {
        shareDialog = new ShareBottomDialogFragment();
        shareDialog.setShareListener(new ShareBottomDialogFragment.ShareListener() {
            @Override
            public void onTab1Click() {
                ShareUtils.share(_mActivity, false);
            }

            @Override
            public void onTab2Click() {
                ShareUtils.share(_mActivity, true);
            }
        });
    }

    // 按键动作
    @OnClick(R.id.schoolCityCurrTv)
    void changeCity() {
        // Opens the city picker with the current name; the choice returns as a
        // SchoolCityChangeEvent handled in onCityChange.
        start(SchoolCityFragment.newInstance(cityName));
    }

    @OnClick(R.id.backImg)
    void clickBack() {
        _mActivity.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_main_fragment;
    }

    @Subscribe
    public void deviceClassChange(ClassesChangeEvent event) {
        // Only removals, where isAdd is false, reload the list. A follow posted by the adapter
        // carries isAdd true, and its row is already updated in place by set().
        if (event != null && !event.isAdd) {
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    loadClassList();
                }
            });
        }
    }

    @Override
    protected void onRetry() {
        // Switches back to the content view before both requests run again.
        showContent();
        loadAdInfo();
        loadClassList();
    }

    @Subscribe
    public void loginChange(LoginEvent event) {
        // Skips the refresh while the list view is not bound. beginRefreshing runs the delegate,
        // which calls loadClassList.
        if (listView != null) {
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.beginRefreshing();
                }
            });
        }
    }

    @Subscribe
    public void onCityChange(SchoolCityChangeEvent event) {
        // Stores the new city, updates the label and reloads; page and limit are kept as they
        // were.
        cityId = event.cityID;
        cityName = event.cityName;

        schoolCityCurrTv.setText(cityName);

        enqueueAction(new Runnable() {
            @Override
            public void run() {
                loadClassList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from starting new loads during teardown. The three
        // subscriptions and the adapter's follow request and dialog are then released.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        ApiClient.cancelSubscription(adSubscription);
        ApiClient.cancelSubscription(classSubscription);
        ApiClient.cancelSubscription(marqueeSubscription);

        if (adapter != null)
            adapter.release();
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first loads wait until the enter animation finishes, and every later reload comes
        // from a refresh, an event or retry.
        loadAdInfo();
        loadClassList();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The bundle is read before initViews so that the label and the first request use the
        // restored city. Registering with EventBus last means any handler finds the views already
        // set up.
        initLoadManager(listView);
        showContent();
        if (savedInstanceState != null) {
            cityId = savedInstanceState.getString(INSTANCE_AREACODE);
            cityName = savedInstanceState.getString(INSTANCE_CITY_NAME);
            page = savedInstanceState.getInt(INSTANCE_PAGE);
            limit = savedInstanceState.getInt(INSTANCE_LIMIT);
        }
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking: the page end here pairs with the page start in onResume under the
        // same page name.
        MobclickAgent.onPageEnd("学校设备主页");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("学校设备主页");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INSTANCE_AREACODE, cityId);
        outState.putString(INSTANCE_CITY_NAME, cityName);
        outState.putInt(INSTANCE_PAGE, page);
        outState.putInt(INSTANCE_LIMIT, limit);
    }

    @OnClick(R.id.schoolSearchLayout)
    void onSearch() {
        // Search is scoped to the current city's name and id.
        start(SchoolSearchFragment.newInstance(cityName, cityId));
    }

    @OnClick(R.id.shareBtn)
    public void share() {
        // The dialog is built once and reused for later taps.
        if (shareDialog == null) {
            initShareDialog();
        }

        enqueueAction(new Runnable() {

            @Override
            public void run() {
                // Queued through enqueueAction and shown with the child fragment manager, so the
                // dialog belongs to this fragment.
                shareDialog.show(getChildFragmentManager(),
                        "ShareBottomDialogFragment");
            }
        });
    }

    /**
     * Binds each class row: a follow or cancel button plus indoor and outdoor PM2.5 text. It also
     * owns the follow request and the cancel dialog, both freed by release().
     */
    public static class SchoolClassAdapter extends SuperAdapter<SchoolClassInfo> {
        @ColorInt
        private int valueColor = Color.parseColor("#666666");
        @ColorInt
        private int unitColor = Color.parseColor("#999999");
        private BaseFragment fragment;
        /**
         * One dialog is shared by all rows. It is made on the first tap of a followed row's
         * button, and setClassId points it at the tapped class on each later tap.
         */
        public ClassNameDialog cancelDialog;
        /**
         * Only the latest follow request is kept, and release() cancels that one.
         */
        private Subscription concernSubscription;

        public SchoolClassAdapter(Context context, List<SchoolClassInfo> data, int layoutResId, BaseFragment fragment) {
            super(context, data, layoutResId);
            WeakReference<BaseFragment> wf = new WeakReference<BaseFragment>(fragment);
            this.fragment = wf.get();
        }

        /**
         * On code 0 the item is marked followed in memory and its row rebound through set(pos,
         * info), which turns the button to its cancel state. A success message is then shown and a
         * ClassesChangeEvent with isAdd true is posted. Other codes and errors only show a
         * message.
         */
        private void concernClass(final int pos, final SchoolClassInfo info) {
            concernSubscription = ApiClient.joinSchoolClass(info.classId)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RespBase>() {
                        @Override
                        public void call(RespBase base) {
                            if (base.code == 0) {
                                // set concern
                                info.isConcern = 1;
                                set(pos, info);

                                fragment.showMessage(R.string.school_class_concern_success_txt);
                                EventBus.getDefault().post(new ClassesChangeEvent(info.classId, true));
                            } else
                                fragment.showMessage(ErrorMessages.fromResponse(base.msg, base.code));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable err) {
                            fragment.showMessage(ErrorMessages.fromThrowable(err));
                        }
                    });
        }

        public void release() {
            ApiClient.cancelSubscription(concernSubscription);

            if (cancelDialog != null)
                cancelDialog.release();
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final SchoolClassInfo info) {
            try {

                // 学校与班级名称
                holder.setText(R.id.schoolClassItemNameTv, info.schoolName + info.className);
                // 添加按钮
                final TextView add = (TextView) holder.findViewById(R.id.schoolClassItemAddBtn);
                // The selected state sets both the button's look and what a tap does, since the
                // click handler reads view.isSelected().
                if (info.isConcern == 1) {// 已关注
                    add.setSelected(true);
                    add.setText(R.string.device_class_concern_cancel_txt);
                } else {
                    add.setSelected(false);
                    add.setText(R.string.device_class_concern_txt);
                }

                add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Logged out leads to login, an unselected button follows the class, and a
                        // selected one opens the cancel dialog.
                        if (!MyApplication.isLogin()) {
                            fragment.openActivity(LoginActivity.class);
                        } else if (!view.isSelected()) {
                            concernClass(position, info);
                        } else {
                            if (cancelDialog == null) {
                                cancelDialog = new ClassNameDialog(fragment.getActivity(), info.classId, new ClassNameDialog.ResultCallback() {
                                    @Override
                                    public void onResult(MaterialDialog dialog, boolean inputValid, String errMsg) {
                                        // Shows errMsg and closes the dialog whatever inputValid
                                        // holds.
                                        fragment.showMessage(errMsg);
                                        dialog.dismiss();
                                    }
                                });
                            }
                            cancelDialog.setClassId(info.classId);
                            cancelDialog.show();
                        }
                    }
                });
                // 室内空气
                TextView innerValueTv = (TextView) holder.findViewById(R.id.schoolClassItemInnerValTv);
                com.fenrovio.common.text.SpanBuilder blank = new com.fenrovio.common.text.SpanBuilder();
                // A negative reading means no data and shows the placeholder at 12dp. Otherwise
                // the value is bold and coloured by its AirQualityUtils band, followed by the unit
                // at half size and a superscript 3 at 0.4 size, giving for example 35  μg/m³.
                if (info.indoorPm25 < 0) {
                    blank.appendWithSpans(UNAVAILABLE, new ForegroundColorSpan(valueColor), new AbsoluteSizeSpan(12, true));
                } else {
                    // 状态
                    int color = fragment.getResources().getColor(AirQualityUtils.getPm25ColorRes(info.indoorPm25));
                    // 数值（室内）
                    blank.appendWithSpans(info.indoorPm25 + "", new ForegroundColorSpan(color), new StyleSpan(Typeface.BOLD));
                    // 单位
                    blank.appendWithSpans("  μg/m", new ForegroundColorSpan(unitColor), new RelativeSizeSpan(0.5f));
                    // 立方
                    blank.appendWithSpans("3", new ForegroundColorSpan(unitColor), new RelativeSizeSpan(0.4f), new SuperscriptSpan());
                }
                innerValueTv.setText(blank);

                // 室外空气
                TextView outerValueTv = (TextView) holder.findViewById(R.id.schoolClassItemOuterValTv);
                // The outdoor reading uses the same layout as the indoor one, with its own colour
                // band.
                blank = new com.fenrovio.common.text.SpanBuilder();
                if (info.outdoorPm25 < 0) {
                    blank.appendWithSpans(UNAVAILABLE, new ForegroundColorSpan(valueColor), new AbsoluteSizeSpan(12, true));
                } else {
                    int color = fragment.getResources().getColor(AirQualityUtils.getPm25ColorRes(info.outdoorPm25));
                    blank.appendWithSpans(info.outdoorPm25 + "", new ForegroundColorSpan(color), new StyleSpan(Typeface.BOLD));
                    blank.appendWithSpans("  μg/m", new ForegroundColorSpan(unitColor), new RelativeSizeSpan(0.5f));
                    blank.appendWithSpans("3", new ForegroundColorSpan(unitColor), new RelativeSizeSpan(0.4f), new SuperscriptSpan());
                }
                outerValueTv.setText(blank);
            } catch (Exception e) {

            }
        }

    }
}
