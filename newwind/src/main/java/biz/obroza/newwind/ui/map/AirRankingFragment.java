/*
 * Shows a ranking of cities by air quality index, filtered by a province picked from a dropdown of
 * tags and ordered ascending or descending by a toggle icon. onLazyInitView sets up the views,
 * loads the provinces, fetches the first ranking and registers for EventBus; onDestroy unregisters
 * and cancels both outstanding requests. Every ranking request reads the shared areaCode and the
 * Boolean tag on rankIcon, and puts a copy of the current city's entry first when one is found.
 * fetchRanking drives the load and retry views, while refreshRanking drives the swipe spinner and
 * updates an existing adapter in place. A MapShareEvent of type 0 shares a web link built from the
 * same state.
 */
package biz.obroza.newwind.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.map.MapPublishTimeEvent;
import biz.obroza.newwind.model.event.map.MapShareEvent;
import biz.obroza.newwind.model.req.ReqAirRank;
import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.order.AddressSelectInfo;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.ShareUtils;
import biz.obroza.newwind.views.divider.DividerBuilder;
import biz.obroza.newwind.views.dropmenu.DropdownMenu;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;
import biz.obroza.newwind.views.textview.RadiusTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AirRankingFragment extends BaseFragment {

    @BindView(R.id.content)
    View mContentView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.dropDownMenu)
    DropdownMenu dropdownMenu;
    @BindView(R.id.rankProvinceTv)
    TextView rankProvinceTv;
    @BindView(R.id.rankSwitchIv)
    ImageView rankIcon;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Null until the first successful ranking; refreshRanking uses that to choose between building
     * the list and replacing its data.
     */
    RankAdapter adapter;
    TagAdapter provinceAdapter;

    /**
     * Province filter sent with every ranking request and in the share link; it takes the id of
     * the tapped province tag.
     */
    private String areaCode = "";
    /**
     * Written by the ranking requests' map step, which runs on the io thread, with the entry that
     * matches the current city.
     */
    AirInfo cityAirInfo;//当前城市的空气情况

    public static AirRankingFragment newInstance() {
        AirRankingFragment fragment = new AirRankingFragment();

        return fragment;
    }

    /**
     * Kept so that each new request cancels the previous one of its kind and onDestroy can cancel
     * both.
     */
    private Subscription provinceRequest;
    private Subscription rankRequest;

    /**
     * Builds a new layout manager, dashed divider and RankAdapter around result.list.
     */
    private void showRankList(RankResult result) {
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setNestedScrollingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Paint paint = new Paint();

        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setAntiAlias(true);
        // Dash of 5 px and gap of 5 px starting at phase 0, in the accent colour, inset by x10 on
        // both sides.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));//分隔线

        listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(_mActivity)
                .marginRes(R.dimen.x10, R.dimen.x10)
                .paint(paint)
                .build());

        // The adapter wraps result.list itself and asks this fragment for the sort order when
        // binding rows.
        adapter = new RankAdapter(this, _mActivity, result.list, R.layout.map_rank_list_item);
        listView.setAdapter(adapter);
    }

    private void setupViews() {
        // Four spinner colours cycle while refreshing. A pull calls refreshRanking rather than
        // fetchRanking, so the list is not swapped for the load view.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.air_level_3),
                getResources().getColor(R.color.air_level_4),
                getResources().getColor(R.color.air_level_5));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRanking();
            }
        });

        // Starts with no data; loadProvinces fills it once the province list arrives.
        provinceAdapter = new TagAdapter<AddressSelectInfo>(null) {

            @Override
            protected View getView(ViewGroup parent, int position, AddressSelectInfo t) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.map_rank_province_tag_item, parent, false);

                textView.setText(t.shortName);

                return textView;
            }

            @Override
            public AddressSelectInfo getItem(int position) {

                return super.getItem(position);
            }
        };

        dropdownMenu.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                try {
                    // The tapped entry's id is copied into areaCode before refreshing so the new
                    // request uses it, then its short name becomes the label. The finally block
                    // closes the menu even when the lookup or cast throws.
                    AddressSelectInfo selectInfo = (AddressSelectInfo) provinceAdapter.getItem(position);
                    areaCode = selectInfo.id;

                    refreshRanking();

                    rankProvinceTv.setText(selectInfo.shortName);
                } finally {
                    if (dropdownMenu != null && dropdownMenu.isShowing()) {
                        dropdownMenu.closeMenu();
                    }
                }
            }
        });
        dropdownMenu.setAdapter(provinceAdapter);

        // A false tag means descending, because isDescending negates it, so the list starts in
        // descending order.
        rankIcon.setTag(false);
        rankProvinceTv.setText("");

        dropdownMenu.setCurrentItem(0);
    }

    private String buildShareUrl() {
        // Descending maps to order=1 and ascending to order=0, the same values sent in ReqAirRank.
        int order = isDescending() ? 1 : 0;

        // The base address can be overridden with a system property; otherwise the default is
        // used.
        String url = System.getProperty("newwind.web.ranking.url", "https://cloud.example/webresource/map/src/list.html") + "?status=share";

        // time is the current clock corrected by MyApplication.timeOff: 1000 ms now with an offset
        // of 200 gives time=800. The province code, label text, city-level code and order follow.
        url += "&time=" + (System.currentTimeMillis() - MyApplication.timeOff);
        url += "&areaCode=" + areaCode;
        url += "&shortName=" + rankProvinceTv.getText().toString();
        url += "&cityCode=" + MyApplication.justCityID;
        url += "&order=" + order;

        return url;
    }

    boolean isDescending() {
        // rankIcon's tag is a Boolean set in setupViews and flipped in changeRank; it is unboxed
        // here, so it must be set before this is called.
        return !(boolean) rankIcon.getTag();
    }

    void loadProvinces() {
        // Requests the provinces only while the adapter is missing or has no items, so a loaded
        // list is not fetched again; a repeated call cancels any request still pending.
        if (provinceAdapter == null || provinceAdapter.getCount() <= 0) {
            ApiClient.cancelSubscription(provinceRequest);

            provinceRequest = ApiClient.getAddressSelects()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RespBase<ArrayList<AddressSelectInfo>>>() {
                        @Override
                        public void call(RespBase<ArrayList<AddressSelectInfo>> selectRespBase) {
                            // On success the server list gets an extra entry with id "0" at
                            // position 0 before it is handed to the adapter. A non-zero code
                            // leaves the adapter untouched, and a thrown error only shows a toast.
                            if (selectRespBase.code == 0) {

                                ArrayList<AddressSelectInfo> list = selectRespBase.data;
                                AddressSelectInfo info = new AddressSelectInfo();
                                info.areaName = "";
                                info.shortName = "";
                                info.id = "0";
                                list.add(0, info);

                                provinceAdapter.setData(list);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showToast(ErrorMessages.fromThrowable(throwable));
                        }
                    });
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.map_ranking_fragment;
    }

    @Override
    protected void onRetry() {
        fetchRanking();
    }

    void fetchRanking() {
        this.showContent();

        // Cancels any ranking request still running so that a slower earlier response cannot
        // overwrite this one.
        ApiClient.cancelSubscription(rankRequest);
        rankRequest = ApiClient.getAirRank(new ReqAirRank(isDescending() ? 1 : 0, areaCode))
                .map(new Func1<RespBase<List<AirInfo>>, RankResult>() {
                    @Override
                    public RankResult call(RespBase<List<AirInfo>> listRespBase) {
                        // Runs on the io thread, because subscribeOn(io) covers every step before
                        // observeOn. code and msg are always copied, and list stays null unless
                        // code is 0.
                        RankResult result = new RankResult();
                        result.code = listRespBase.code;
                        result.msg = listRespBase.msg;

                        if (listRespBase.code == 0) {
                            result.list = listRespBase.data;

                            // The current city's code is cut to city level, so cityID "330106"
                            // becomes "330100". The first entry with that cityCode is remembered
                            // and inserted again at index 0, so it appears both on top and at its
                            // ranked place. Since result.list is the response's own list, the loop
                            // breaks right after the insert and does not keep iterating the
                            // changed list. A cityID shorter than four characters throws here and
                            // reaches the error action.
                            String cityCode = MyApplication.cityID.substring(0, 4).concat("00");

                            for (AirInfo info : listRespBase.data) {
                                if (cityCode.equals(info.cityCode)) {
                                    cityAirInfo = info;
                                    result.list.add(0, info);
                                    break;
                                }
                            }
                        }

                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RankResult>() {
                    @Override
                    public void call(RankResult rankResult) {
                        // On success the list is shown and the first row's publishDate is posted.
                        // An empty list makes get(0) throw, and that exception is dropped, so no
                        // time event is sent.
                        if (rankResult.code == 0) {
                            showRankList(rankResult);
                            try {
                                EventBus.getDefault().post(new MapPublishTimeEvent(rankResult.list.get(0).publishDate));
                            } catch (Exception e) {

                            }

                            showEmpty();
                        } else {
                            // A server error shows its message and switches to the retry view,
                            // whose handler is onRetry.
                            showMessage(ErrorMessages.fromResponse(rankResult.msg, rankResult.code));
                            showRetry();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A transport or mapping failure shows a toast and the retry view.
                        showToast(ErrorMessages.fromThrowable(throwable));
                        showRetry();
                    }
                });
    }

    void refreshRanking() {
        // Sends the same request and mapping as fetchRanking, but shows progress with the swipe
        // spinner and never switches to the retry view on failure.
        refreshLayout.setRefreshing(true);

        // Equivalent to isDescending().
        boolean desc = !(boolean) rankIcon.getTag();

        ApiClient.cancelSubscription(rankRequest);
        rankRequest = ApiClient.getAirRank(new ReqAirRank(desc ? 1 : 0, areaCode))
                .map(new Func1<RespBase<List<AirInfo>>, RankResult>() {
                    @Override
                    public RankResult call(RespBase<List<AirInfo>> listRespBase) {
                        RankResult result = new RankResult();
                        result.code = listRespBase.code;
                        result.msg = listRespBase.msg;

                        if (listRespBase.code == 0) {
                            result.list = listRespBase.data;

                            String cityCode = MyApplication.cityID.substring(0, 4).concat("00");
                            for (AirInfo info : listRespBase.data) {
                                if (cityCode.equals(info.cityCode)) {
                                    cityAirInfo = info;
                                    result.list.add(0, info);
                                    break;
                                }
                            }

                        }

                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RankResult>() {
                    @Override
                    public void call(RankResult rankResult) {
                        if (rankResult.code == 0) {
                            // The first success builds the list; later ones replace the adapter's
                            // data in place.
                            if (adapter == null) {
                                showRankList(rankResult);
                                showEmpty();
                            } else {
                                adapter.replaceAll(rankResult.list);
                            }
                            try {
                                EventBus.getDefault().post(new MapPublishTimeEvent(rankResult.list.get(0).publishDate));
                            } catch (Exception e) {

                            }
                        } else {
                            showMessage(ErrorMessages.fromResponse(rankResult.msg, rankResult.code));
                        }

                        // The spinner is stopped on every outcome, here and in the error action.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.fromThrowable(throwable));

                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @OnClick(R.id.rankSwitchIv)
    public void changeRank() {
        // Flips the order flag. RankAdapter.onBind reads it through isDescending, so after the
        // refresh the rows switch between rankDesc and rankAsc.
        boolean desc = !(boolean) rankIcon.getTag();
        rankIcon.setTag(desc);

        refreshRanking();
    }

    @OnClick(R.id.rankProvinceTv)
    void showProvince() {
        // While the province adapter exists but is still empty, a tap loads it instead of opening
        // the menu; once it has items, the tap toggles the menu.
        if (provinceAdapter != null && provinceAdapter.getCount() <= 0) {
            loadProvinces();
        } else {
            if (dropdownMenu.isShowing()) {
                dropdownMenu.closeMenu();
            } else {
                dropdownMenu.openMenu();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and cancels both requests so that their callbacks no longer
        // run after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        ApiClient.cancelSubscription(rankRequest);
        ApiClient.cancelSubscription(provinceRequest);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The loading manager is set up on mContentView before showContent and the retry flow use
        // it, and setupViews runs before loadProvinces because that callback writes into
        // provinceAdapter.
        initLoadManager(mContentView);
        this.showContent();

        setupViews();
        loadProvinces();
        fetchRanking();

        // Registered last, after the first requests have started; onShare starts receiving events
        // from here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking for the analytics SDK, paired with the calls in onResume.
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(getContext());
    }

    @Subscribe
    public void onShare(MapShareEvent shareEvent) {
        // Only share events of type 0 are handled; the link reflects the province, order and city
        // at the moment of sharing.
        if (shareEvent != null && shareEvent.getType() == 0) {
            ShareUtils.share(buildShareUrl(), "全国空气质量排名", "全国空气质量排名",
                    null, shareEvent.isEnabled());
        }
    }

    /**
     * Carries the response code and message to the main-thread subscriber, with list set only on
     * success.
     */
    public static class RankResult {
        public int code;
        public String msg;

        public List<AirInfo> list;
    }

    public static class RankAdapter extends SuperAdapter<AirInfo> {
        private int headerCount = 0;

        /**
         * Asked for the current sort order each time a row is bound.
         */
        AirRankingFragment owner;

        public RankAdapter(AirRankingFragment fragment, Context context, List<AirInfo> datas, int layoutId) {
            super(context, datas, layoutId);

            owner = new WeakReference<>(fragment).get();
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int type, AirInfo airInfo) {
            TextView rankTv = (TextView) holder.findViewById(R.id.rankNumTv);
            // Shows the rank for the current order: rankDesc when descending, rankAsc otherwise.
            if (owner.isDescending()) {
                rankTv.setText("" + airInfo.rankDesc);
            } else {
                rankTv.setText("" + airInfo.rankAsc);
            }

            holder.setText(R.id.rankProvinceTv, airInfo.province);
            holder.setText(R.id.rankCityTv, airInfo.cityName);
            holder.setText(R.id.rankAqiTv, "" + airInfo.aqi);

            RadiusTextView aqiDescTv = (RadiusTextView) holder.findViewById(R.id.rankAqiDescTv);
            // The level text and the badge colour both come from the row's aqi through
            // AirQualityUtils.
            aqiDescTv.setText(AirQualityUtils.getAqiLevelDesc(airInfo.aqi));
            aqiDescTv.setSolidColor(getContext().getResources().getColor(AirQualityUtils.getAqiColorRes(airInfo.aqi)));
        }

    }
}
