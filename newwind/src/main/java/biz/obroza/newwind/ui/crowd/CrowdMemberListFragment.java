/*
 * Lists the members of one crowdfunding class, sorted either by time or by amount, and reloads the
 * list through pull-to-refresh. Starting a refresh, whether from a pull, a filter tap, retry or
 * the end of the enter animation, calls the refresh delegate. The delegate turns the selected
 * filter into an order code and calls loadMembers. loadMembers cancels any request still running,
 * fetches off the main thread, replaces the adapter's data on success, and always ends the refresh
 * spinner. The two filter views share a selected state, and only one of them is selected at a
 * time.
 */
package biz.obroza.newwind.ui.crowd;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.crowd.CrowdMemberInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CrowdMemberListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.crowdFilterTimeLy)
    View crowdFilterTimeLy;
    @BindView(R.id.crowdFilterMoneyLy)
    View crowdFilterMoneyLy;

    private CrowdMemberAdapter adapter;
    /**
     * Set from the arguments in onEnterAnimationEnd. It stays null if reading them throws.
     */
    private String classId;

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        // Gives the layout its standard pull-down header view.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(_mActivity, false);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * The argument key must match the one read in onEnterAnimationEnd.
     */
    public static CrowdMemberListFragment newInstance(String crowdClassId) {
        CrowdMemberListFragment fragment = new CrowdMemberListFragment();
        Bundle data = new Bundle();
        data.putString("ARGS_CROWD_CLASS_ID", crowdClassId);
        fragment.setArguments(data);
        return fragment;
    }

    void initListView() {
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(
                new DividerBuilder.DividerDecorationBuilder(context)
                        .color(Color.parseColor("#f9f9f9"))
                        .sizeRes(R.dimen.y1)
                        .marginRes(R.dimen.x10, R.dimen.y1)
                        .build()
        );
        // Starts with no rows; loadMembers fills it through replaceAll.
        adapter = new CrowdMemberAdapter(context, null, R.layout.crowd_member_list_item_view);
        listView.setAdapter(adapter);

        // The time filter starts selected, so the first refresh requests order 1.
        crowdFilterMoneyLy.setSelected(false);
        crowdFilterTimeLy.setSelected(true);
    }

    /**
     * Holds the request that is running, so a new load or onDestroy can cancel it.
     */
    private Subscription subscription;

    void loadMembers(int orderBy) {
        // Cancelling first stops a slower response for the other sort order from overwriting the
        // newer list.
        ApiClient.cancelSubscription(this.subscription);
        // The request runs on the io scheduler, and its results are delivered on the main thread
        // because both handlers touch views.
        subscription = ApiClient.getCrowdMembers(classId, orderBy)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<List<CrowdMemberInfo>>>() {
                    @Override public void call(RespBase<List<CrowdMemberInfo>> respBase) {
                        // Code 0 is the success case; any other code goes to the error branch.
                        if (respBase.code == 0) {
                            if (respBase.data != null && !respBase.data.isEmpty()) {
                                adapter.replaceAll(respBase.data);
                                showEmpty();
                            }
                            else showLoading();
                        }
                        else {
                            // Builds the message from the server's msg and code, then offers
                            // retry.
                            showMessage(ErrorMessages.fromResponse(respBase.msg, respBase.code));
                            showRetry();
                        }

                        // Runs after both branches, so the spinner stops whatever the response.
                        refreshLayout.endRefreshing();
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                        showRetry();
                        refreshLayout.endRefreshing();
                    }
                });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 1 when the time filter is selected, otherwise 2
        loadMembers(crowdFilterTimeLy.isSelected() ? 1 : 2);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means no more pages are being loaded, so the list has a single page.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.crowd_member_list_fragment;
    }

    @Override
    protected void onRetry() {
        // Shows the content again and restarts the refresh, which reloads with whichever filter is
        // currently selected.
        showContent();
        refreshLayout.beginRefreshing();
    }

    @OnClick({R.id.crowdFilterMoneyLy})
    void filterMoney() {
        // Selecting one filter and clearing the other keeps exactly one selected, and that
        // selection decides the order code, here 2.
        crowdFilterMoneyLy.setSelected(true);
        crowdFilterTimeLy.setSelected(false);
        refreshLayout.beginRefreshing();
    }

    @OnClick({R.id.crowdFilterTimeLy})
    void filterTime() {
        crowdFilterMoneyLy.setSelected(false);
        crowdFilterTimeLy.setSelected(true);
        refreshLayout.beginRefreshing();
    }

    @OnClick(R.id.backImg)
    void onBack() {
        pop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a late response from reaching views that have already been destroyed.
        ApiClient.cancelSubscription(subscription);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        try {
            this.classId = getArguments().getString("ARGS_CROWD_CLASS_ID");
        } catch (Exception e) {
        }

        initListView();
        initLoadManager(listView);
        showContent();
        // Triggers the first load through the refresh delegate, using the time order at this
        // point.
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initRefreshLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("众筹名单");
        // Ends both the named page and the session tracking that onResume starts.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("众筹名单");
        MobclickAgent.onResume(getContext());
    }

    private static class CrowdMemberAdapter extends SuperAdapter<CrowdMemberInfo> {

        public CrowdMemberAdapter(Context context, List<CrowdMemberInfo> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void onBind(SuperViewHolder viewHolder, int position, int viewType, CrowdMemberInfo item) {
            try {
                viewHolder.setText(R.id.crowdMemberNameTv, item.userNickName);
                viewHolder.setText(R.id.crowdMemberMoneyTv, item.payAmount);
                viewHolder.setText(R.id.crowdMemberTimeTv, item.dealTimeStr);
            } catch (Exception e) {
            }
        }
    }
}
