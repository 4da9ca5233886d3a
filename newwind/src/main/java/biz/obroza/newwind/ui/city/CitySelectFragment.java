/*
 * Shows a city picker: a flow of hot-city tags and an expandable list of parent areas whose child
 * areas are fetched the first time each parent expands. A tap on a child row or a hot-city tag
 * posts a ChildEvent on the default EventBus, and childClick on this fragment receives it and pops
 * the fragment. onLazyInitView must run first: it registers for events, starts both network loads
 * and sets up the list and tags. Later callbacks share the hotCities and cityAdapter fields.
 * onDestroy unregisters and cancels every request this fragment started.
 */
package biz.obroza.newwind.ui.city;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.home.ChildEvent;
import biz.obroza.newwind.model.resp.air.HotCityInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.city.adapter.CityChild;
import biz.obroza.newwind.ui.city.adapter.CityExpandableRecyclerAdapter;
import biz.obroza.newwind.ui.city.adapter.CityParent;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.BindView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.functions.Func1;

/**
 * Implements the expand/collapse listener so that each parent expansion reaches onParentExpanded,
 * which starts the lazy child load.
 */
public class CitySelectFragment extends BaseFragment implements ExpandableRecyclerAdapter.ExpandCollapseListener {

    static public String AREA_CODE_ARG = "ARG_AREACODE";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView mTitle;
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.tagflow)
    TagFlowLayout mTagFlowLayout;
    @BindView(R.id.curLocCityTv)
    TextView curLocCityTv;

    /**
     * Null until the hot-city response succeeds; the tag click listener indexes into it by tag
     * position, so it must keep the same order as the tag names built from it.
     */
    List<HotCityInfo> hotCities;
    /**
     * Null until the parent list loads successfully; onSaveInstanceState and loadChildCities
     * depend on it being set by then.
     */
    CityExpandableRecyclerAdapter cityAdapter;

    public static CitySelectFragment newInstance(){
        CitySelectFragment fragment = new CitySelectFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.city_select_fragment;
    }

    /**
     * Kept so onDestroy can cancel them; childSubscription is overwritten on each child request,
     * so it holds only the latest one.
     */
    private Subscription parentSubscription;
    private Subscription childSubscription;
    private Subscription hotCitiesSubscription;
    void loadParentCities(){
        parentSubscription = ApiClient.getCityParents()
                .map(new Func1<RespBase<List<CityParent>>, RespBase<List<CityParent>>>() {
                    @Override
                    public RespBase<List<CityParent>> call(RespBase<List<CityParent>> listRespBase) {
                        if (listRespBase.code == 0){
                            for (CityParent parent : listRespBase.data) {
                                parent.setChildItemList(new ArrayList<CityChild>());
                            }
                        }
                        return listRespBase;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<RespBase<List<CityParent>>>() {
                    @Override
                    public void call(RespBase<List<CityParent>> result) {
                        if (result.code == 0) {
                            // A new adapter is built on every successful load, and the listener is
                            // set so that expansions reach this fragment.
                            cityAdapter = new CityExpandableRecyclerAdapter(_mActivity, result.data);
                            cityAdapter.setExpandCollapseListener(CitySelectFragment.this);
                            listView.setAdapter(cityAdapter);

                        }else {
                            showMessage(ErrorMessages.fromResponse(result.msg, result.code));
                        }
                    }
                }, new rx.functions.Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                    }
                });
    }

    /**
     * position is the parent's index in the adapter's parent list. A request is made only when
     * that parent has no children yet. For example, the first expansion of parent 2 fetches its
     * children, and collapsing and expanding it again reuses them. An empty result leaves the list
     * empty, so the next expansion asks again.
     */
    void loadChildCities(final int position){
        final CityParent parent = cityAdapter.getParentList().get(position);
        final List<CityChild> childList = parent.getChildList();
        if (childList == null || childList.isEmpty()){
            childSubscription = ApiClient.getCityChildren(parent.id)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<RespBase<List<CityChild>>>() {
                        @Override
                        public void call(RespBase<List<CityChild>> result) {
                            if (result.code == 0) {
                                // Replaces the empty list set in loadParentCities with the fetched
                                // children.
                                parent.setChildItemList(result.data);
                                // Tells the adapter that children 0 to size-1 appeared under this
                                // already expanded parent; with 5 children, 5 rows are inserted
                                // below it.
                                cityAdapter.notifyChildRangeInserted(position,0,result.data.size());
                            }else {
                                showMessage(ErrorMessages.fromResponse(result.msg, result.code));
                            }
                        }
                    }, new rx.functions.Action1<Throwable>(){
                        @Override
                        public void call(Throwable throwable) {
                            showMessage(ErrorMessages.fromThrowable(throwable));
                        }
                    });

        }
    }

    /** 处理子城市的点击事件
     */
    @Subscribe
    public void childClick(ChildEvent event){

        pop();
    }

    private Subscription tagSubscription;
    void loadHotCities(){
        // Only a zero code fills the tags; other codes and errors leave the tag layout unchanged.
        hotCitiesSubscription = ApiClient.getHotCities().subscribe(new rx.functions.Action1<RespBase<List<HotCityInfo>>>() {
            @Override public void call(RespBase<List<HotCityInfo>> result) {
                if (result.code == 0) {
                    hotCities = result.data;
                    // Area names are copied in list order, so tag i shows hotCities.get(i). For
                    // [A, B], tapping tag 1 posts B's area code.
                    tagSubscription = rx.Observable.<List<HotCityInfo>>just(hotCities)
                            .map(new Func1<List<HotCityInfo>, List<String>>() {
                                @Override
                                public List<String> call(List<HotCityInfo> hotCityInfos) {
                                    List<String> result;
                                    // A null list maps to null rather than to an empty list.
                                    if (hotCityInfos == null) {
                                        result = null;
                                    } else {
                                        result = new ArrayList<>(hotCityInfos.size());
                                        for (HotCityInfo hotCityInfo : hotCityInfos) {
                                            result.add(hotCityInfo.areaName);
                                        }
                                    }

                                    return result;
                                }
                            })
                            .subscribe(new rx.functions.Action1<List<String>>() {
                                @Override
                                public void call(List<String> strings) {
                                    mTagFlowLayout.setAdapter(new TagAdapter<String>(strings) {

                                        @Override
                                        protected View getView(ViewGroup parent, int position, String s) {
                                            // Inflated with the parent but not attached, so the
                                            // item takes the parent's layout params while the tag
                                            // layout adds it itself.
                                            TextView tv = (TextView) LayoutInflater.from(CitySelectFragment.this.context)
                                                    .inflate(R.layout.city_select_hot_item, parent, false);
                                            tv.setText(s);
                                            return tv;
                                        }
                                    });
                                }
                            }, new rx.functions.Action1<Throwable>(){

                                @Override
                                public void call(Throwable throwable) {
                                    showMessage(ErrorMessages.fromThrowable(throwable));
                                }
                            });
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState){
        super.onLazyInitView(savedInstanceState);
        mTitle.setText("添加城市");
        this.setupToolbar(toolbar);
        // Paired with the unregister in onDestroy; childClick receives events only between the two
        // calls.
        EventBus.getDefault().register(this);
        loadHotCities();
        loadParentCities();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Both loads deliver their results later on the main thread, so this setup finishes before
        // the adapter or tags are set.
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(
                new DividerBuilder.DividerDecorationBuilder(context )
                        .color(Color.parseColor("#f2f2f2"))//设置分割线的颜色
                        .build());

        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // A tap before the hot-city response arrives does nothing.
                if (hotCities != null) {
                    HotCityInfo info = hotCities.get(position);
                    EventBus.getDefault().post(new ChildEvent(info.areaCode));
                }
            }
        });

        // Shows the current city name held in MyApplication.
        curLocCityTv.setText(MyApplication.cityName);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Some of these may still be null, for example childSubscription when no parent was ever
        // expanded; they are passed to cancelSubscription as they are.
        ApiClient.cancelSubscription(parentSubscription);
        ApiClient.cancelSubscription(childSubscription);
        ApiClient.cancelSubscription(hotCitiesSubscription);
        ApiClient.cancelSubscription(tagSubscription);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No adapter exists yet if the parent list has not loaded; otherwise the adapter writes
        // its state into the same bundle.
        if (cityAdapter != null){
            cityAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onParentExpanded(int parentPosition) {
        // Called on every expansion; loadChildCities returns without a request when the children
        // are already cached.
        loadChildCities(parentPosition);
    }

    /**
     * Collapsing needs no work; the fetched children stay cached in the CityParent.
     */
    @Override
    public void onParentCollapsed(int parentPosition) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one in onPause, so each start and end pair is reported for the
        // same page.
        MobclickAgent.onPageStart("城市选择");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("城市选择");
        MobclickAgent.onPause(getContext());
    }
}
