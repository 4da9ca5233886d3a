/*
 * Lists the users authorized on one device, with pull-to-refresh, paged load-more, an add dialog
 * and swipe-to-delete rows. newInstance puts the serial in the arguments. onLazyInitView reads it
 * and builds the adapter, refresh layout and list. The first load runs after the enter animation
 * ends. loadAuthList and loadMoreAuthList share one subscription field, so starting either one
 * hands the other to cancelSubscription. Both update endPage and totalCount, which decide whether
 * another page is requested. Deletions run inside the adapter with its own subscription, and
 * onDestroy releases both.
 */
package biz.obroza.newwind.ui.devices;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.req.device.ReqDeviceUnAuth;
import biz.obroza.newwind.model.resp.RespUnAuthList;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.devices.dialogs.AuthAddDialog;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;
import biz.obroza.newwind.views.swipe.adapter.BaseSwipeAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.fenrovio.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperViewHolder;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceAuthMgrFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;

    /**
     * endPage is the "end" value from the last successful page, and it becomes the offset of the
     * next request. totalCount is the total the server reported. Load-more stops once endPage
     * reaches totalCount.
     */
    private int endPage;
    private int totalCount;

    AuthListAdapter adapter;
    /**
     * The backing list given to the adapter at construction. The rows change through
     * adapter.replaceAll and addAll.
     */
    List<RespUnAuthList.AuthoListBean> authList = new ArrayList<>();

    private String deviceSn;
    private Subscription subscription;
    AuthAddDialog addDialog;

    /**
     * Stores the serial under "PARAM_DEVICE_SN", the key onLazyInitView reads back.
     */
    public static DeviceAuthMgrFragment newInstance(String deviceSn) {
        DeviceAuthMgrFragment fragment = new DeviceAuthMgrFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_DEVICE_SN", deviceSn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_auth_mgr_fragment;
    }

    /**
     * Reloads from offset 0. The previous request is passed to cancelSubscription before a new one
     * is stored, so the field only holds the newest request.
     */
    void loadAuthList() {
        showContent();
        ApiClient.cancelSubscription(subscription);
        subscription = ApiClient.getUnAuthList(0, deviceSn)
                .subscribe(new Action1<RespBase<RespUnAuthList>>() {
                    @Override
                    public void call(RespBase<RespUnAuthList> listResp) {
                        // On success, paging is updated, the rows are replaced, the header refresh
                        // ends, and the view state switches on whether the adapter is empty. On a
                        // non-zero code the refresh ends and retry is shown, with no message.
                        if (listResp.code == 0) {
                            endPage = listResp.data.end;
                            totalCount = listResp.data.total;

                            // replaceAll drops the rows from earlier pages, so a refresh starts
                            // the list over.
                            adapter.replaceAll(listResp.data.authoList);
                            refreshLayout.endRefreshing();
                            if (adapter.isEmpty()) {
                                showLoading();
                            } else {
                                showEmpty();
                            }
                        } else {
                            refreshLayout.endRefreshing();
                            showRetry();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshLayout.endRefreshing();
                        showMessage(ErrorMessages.fromThrowable(throwable));
                        showRetry();
                    }
                });
    }

    /**
     * Called for a pull-down gesture, and also after refreshLayout.beginRefreshing() from the add
     * dialog's result.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadAuthList();
    }

    /**
     * Continues from endPage and appends the results. On any failure the existing rows stay, a
     * message is shown, and the footer state ends.
     */
    void loadMoreAuthList() {
        ApiClient.cancelSubscription(subscription);
        subscription = ApiClient.getUnAuthList(endPage, deviceSn)
                .subscribe(new Action1<RespBase<RespUnAuthList>>() {
                    @Override
                    public void call(RespBase<RespUnAuthList> listResp) {
                        if (listResp.code == 0) {
                            endPage = listResp.data.end;
                            totalCount = listResp.data.total;

                            adapter.addAll(listResp.data.authoList);
                            // Load-more uses endLoadingMore() to end the footer state, where a
                            // refresh uses endRefreshing() to end the header. Each path must call the matching one.
                            refreshLayout.endLoadingMore();
                        } else {
                            showMessage(ErrorMessages.fromResponse(listResp.msg, listResp.code));
                            refreshLayout.endLoadingMore();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                        refreshLayout.endLoadingMore();
                    }
                });
    }

    // 已加载到总数时不再加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: end 20 and total 45 gives a fetch from offset 20 and returns true. End 45 and
        // total 45 returns false, and no request is made.
        if (endPage >= totalCount) {
            return false;
        } else {
            loadMoreAuthList();
            return true;
        }
    }

    @OnClick(R.id.authAddTv)
    void clickAddTv() {
        // The dialog is created on the first click and reused after that. Its listener ignores the
        // success flag and starts a refresh on every result.
        if (addDialog == null) {
            addDialog = AuthAddDialog.newInstance(deviceSn);
            addDialog.setListener(new AuthAddDialog.AuthResultListener() {
                @Override
                public void onAuthResult(boolean success) {
                    // Goes through the refresh layout, whose delegate was set to this fragment in
                    // onLazyInitView, and so reaches loadAuthList.
                    refreshLayout.beginRefreshing();
                }
            });
        }
        addDialog.show(getChildFragmentManager(), "AuthAddDialog");
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Any exception during setup, for example from getArguments() returning null, shows a
        // toast and pops this page instead of leaving it half built.
        try {
            setupToolbar(toolbar);
            toolbar_title.setText("解除授权");
            deviceSn = getArguments().getString("PARAM_DEVICE_SN");

            initLoadManager(listView);
            showContent();

            // The adapter gets the serial so its deletions target this device. It must exist
            // before setAdapter and before the first load, because both load callbacks use it.
            adapter = new AuthListAdapter(_mActivity, authList, R.layout.device_auth_mgr_list_item, deviceSn);
            refreshLayout.setDelegate(this);
            BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(_mActivity, false);
            refreshLayout.setRefreshViewHolder(refreshViewHolder);

            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(
                    new DividerBuilder.DividerDecorationBuilder(context)
                            .color(Color.parseColor("#cfd6de"))
                            .build());
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            showToast("数据有误");
            pop();
        }
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Delays the first request until the enter animation has finished.
        loadAuthList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list request and, when the adapter exists, its pending delete request.
        ApiClient.cancelSubscription(subscription);
        if (adapter != null)
            adapter.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("授权管理");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("授权管理");
        MobclickAgent.onPause(getContext());
    }

    /**
     * Binds one swipeable row per authorized user, showing the phone number, with a delete button
     * behind the swipe.
     */
    static class AuthListAdapter extends BaseSwipeAdapter<RespUnAuthList.AuthoListBean> {

        /**
         * Separate from the fragment's subscription. Only the most recent delete request is kept.
         */
        private Subscription subscription;
        String deviceSn;

        public AuthListAdapter(Context context, List<RespUnAuthList.AuthoListBean> datas, int itemLayoutId, String deviceSn) {
            super(context, datas, itemLayoutId);
            this.deviceSn = deviceSn;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, RespUnAuthList.AuthoListBean authoListBean) {
            // Registers this row's swipe state with the base adapter's itemManager for the given
            // position.
            itemManager.bindView(holder.itemView, position);
            holder.setText(R.id.device_auth_name, authoListBean.phone);
            holder.setOnTouchListener(R.id.device_auth_name, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching a name closes any row that is swiped open. Returning false leaves
                    // the touch unconsumed, so normal handling continues.
                    if (getOpenItems().size() > 0) {
                        closeAllItems();
                    }
                    return false;
                }
            });
            holder.setOnClickListener(R.id.delete_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound.
                    deleteAuth(position);
                }
            });
        }

        @Override
        public int getSwipeLayoutId(int position) {
            return R.id.swipe;
        }

        void deleteAuth(final int position) {
            String userId = "" + getItem(position).userId;
            ApiClient.cancelSubscription(subscription);
            subscription = ApiClient.unbindDevice(new ReqDeviceUnAuth(deviceSn, "" + userId),
                    new Action1<RespBase>() {
                        @Override
                        public void call(RespBase respBase) {
                            // On success the code shows a toast, removes the row at that position,
                            // closes open swipes and refreshes the items. On any failure it only
                            // shows a toast, and the row stays.
                            if (respBase.code == 0) {
                                ToastUtils.show(getContext(), "操作成功");
                                remove(position);
                                closeAllItems();
                                refreshItems();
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

        /**
         * Called from the fragment's onDestroy to release a pending delete.
         */
        public void unsubscribe() {
            ApiClient.cancelSubscription(subscription);
        }
    }
}
