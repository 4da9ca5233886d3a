/*
 * Shows the users authorized on one device as a paged, pull-to-refresh list, where each entry can
 * be swiped open and deleted to remove that authorization. initData reads the device serial, wires
 * up the list and adapter, and loads page one. The load-more listener then keeps paging from the
 * server-reported end offset until it reaches the reported total. The activity and its adapter
 * each hold one request subscription, and onDestroy cancels both.
 */
package biz.obroza.globaluser.ui.device.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqDeviceUnAuth;
import biz.obroza.globaluser.model.resp.RespUnAuthList;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.globaluser.views.DividerItemDecoration;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.newwind.views.swipe.adapter.BaseSwipeAdapter;

import butterknife.Bind;

import com.fenrovio.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperViewHolder;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceUnAuthActivity extends BaseActivity {
    /**
     * Passed to the adapter constructor as its initial data; it starts empty.
     */
    List<RespUnAuthList.AuthoListBean> authList = new ArrayList<>();
    DeviceUnAuthActivity.AuthListAdapter adapter;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.listView)
    EasyRecyclerView listView;
    /**
     * Offset reported by the last successful page load and used as the start of the next request;
     * together with total it decides when paging stops.
     */
    private int pageEnd;
    private int total;
    private String deviceSn;
    private Subscription subscription;

    /**
     * Callers use this bundle as intent extras, and initData reads the same key.
     */
    public static Bundle buildArguments(String deviceSn) {
        Bundle result = new Bundle();
        result.putString("PARAM_DEVICE_SN", deviceSn);
        return result;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.device_un_auth_activity;
    }

    @Override
    protected void initData() {
        try {
            getToolbar().setTitle("解除授权");
            // Null extras throw here and the catch closes the screen. A missing key only leaves
            // deviceSn null, and the list is still requested.
            Bundle arguments = getIntent().getExtras();
            deviceSn = arguments.getString("PARAM_DEVICE_SN");
            // The loading overlay is set up around the list before it is shown.
            initLoading(listView);
            showLoading();

            adapter = new DeviceUnAuthActivity.AuthListAdapter(DeviceUnAuthActivity.this, authList, R.layout.device_unauth_list_item, deviceSn);
            listView.getRecyclerView().setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(appContext));
            listView.addItemDecoration(new DividerItemDecoration(appContext, 1, "#cfd6de"));
            listView.setAdapterWithProgress(adapter);
            listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFirstPage();
                }
            });
            listView.setOnloadmoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(int maxPosition) {
                    // Example: page one reports end 20 and total 25, so the next scroll requests
                    // from offset 20. Once a reply reports end 25, the following scroll only shows
                    // the no-more footer. Before any reply both values are 0, so this check also
                    // ends paging.
                    if (pageEnd >= total) {
                        listView.showNoMore();
                    } else {
                        loadNextPage();
                    }
                }
            });
            loadFirstPage();

        } catch (Exception e) {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.unsubscribe(subscription);
        if (adapter != null) {
            adapter.cancelRequest();
        }
    }

    /**
     * Always starts at offset 0 and replaces the whole list, so it serves both the first load and
     * pull-to-refresh.
     */
    void loadFirstPage() {
        showLoading();
        // Both loads share one subscription field, so a refresh cancels an in-flight next page and
        // vice versa.
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getUnAuthList(0, deviceSn)
                .subscribe(new Action1<RespBase<RespUnAuthList>>() {
                               @Override
                               public void call(RespBase<RespUnAuthList> data) {
                                   if (data.code == 0) {
                                       pageEnd = data.data.end;
                                       total = data.data.total;
                                       adapter.replaceAll(data.data.authoList);
                                       listView.setRefreshing(false);
                                   } else {
                                       // A nonzero code on the first page shows the list's error
                                       // state rather than a message.
                                       listView.setRefreshing(false);
                                       listView.showError();
                                   }
                                   showContent();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                listView.setRefreshing(false);
                                listView.showError();
                                showContent();
                                showMessage(ErrorMessages.getMessage(throwable));
                            }
                        });
    }

    /**
     * Unlike loadFirstPage, this shows no loading overlay and appends the results after the
     * current rows.
     */
    void loadNextPage() {
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getUnAuthList(pageEnd, deviceSn)
                .subscribe(new Action1<RespBase<RespUnAuthList>>() {
                               @Override
                               public void call(RespBase<RespUnAuthList> data) {
                                   if (data.code == 0) {
                                       pageEnd = data.data.end;
                                       total = data.data.total;
                                       adapter.addAll(data.data.authoList);
                                       listView.setRefreshing(false);
                                   } else {
                                       showMessage(ErrorMessages.getMessage(data.msg, data.code));
                                       listView.setRefreshing(false);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // pageEnd stays unchanged on failure, so the next load-more
                                // requests the same offset again.
                                listView.stopLoadMore();
                                showMessage(ErrorMessages.getMessage(throwable));
                            }
                        });
    }

    /**
     * Swipe-to-reveal rows, one per authorized user, each with a delete button that revokes that
     * user's authorization on deviceSn. Delete requests run one at a time through the adapter's
     * own subscription.
     */
    static class AuthListAdapter extends BaseSwipeAdapter<RespUnAuthList.AuthoListBean> {
        private Subscription subscription;
        String deviceSn;

        public AuthListAdapter(Context context, List<RespUnAuthList.AuthoListBean> data, int layoutId, String deviceSn) {
            super(context, data, layoutId);
            this.deviceSn = deviceSn;
        }

        @Override
        public void convert(SuperViewHolder holder, int viewType, final int position, final RespUnAuthList.AuthoListBean item) {
            // Registers this row and position with the base class's swipe item manager before its
            // content is set.
            itemManager.bindView(holder.itemView, position);
            holder.setText(R.id.device_auth_name, item.phone);
            holder.setOnTouchListener(R.id.device_auth_name, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the name closes every opened row. Returning false leaves the touch
                    // event unconsumed for further handling.
                    if (AuthListAdapter.this.getCount() > 0) {
                        closeAllItems();
                    }
                    return false;
                }
            });
            holder.setOnClickListener(R.id.delete_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up again at click time because the captured position
                    // can be stale after earlier removals.
                    int current = indexOfItem(item);
                    if (current >= 0) {
                        deleteItem(current);
                    }
                }
            });
        }

        public void cancelRequest() {
            ApiClient.unsubscribe(subscription);
        }

        /**
         * Matches by reference rather than equals, so a row object replaced by a refresh is no
         * longer found and -1 is returned.
         */
        private int indexOfItem(RespUnAuthList.AuthoListBean target) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) == target) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSwipeViewId(int position) {
            return R.id.swipe;
        }

        /**
         * The local named phone actually holds target.userId converted to text, and that value
         * plus deviceSn form the revoke request.
         */
        void deleteItem(final int position) {
            String phone = "";
            final RespUnAuthList.AuthoListBean target = getItem(position);
            phone += target.userId;
            // Starting a new delete cancels any pending one, so after two quick deletes only the
            // later one's response is handled.
            ApiClient.unsubscribe(subscription);
            subscription = ApiClient.deleteUnAuth(new ReqDeviceUnAuth(deviceSn, phone + ""), new Action1<RespBase>() {
                @Override
                public void call(RespBase respBase) {
                    if (respBase.code == 0) {
                        ToastUtils.show(getContext(), "操作成功");
                        // The index is found again on success because the list may have been
                        // refreshed or shortened while the request ran. If the row is gone,
                        // nothing is removed.
                        int index = indexOfItem(target);
                        if (index >= 0) {
                            remove(index);
                        }
                    } else {
                        ToastUtils.show(getContext(), ErrorMessages.getMessage(respBase.msg, respBase.code));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On failure the row stays in the list and only a message is shown.
                    ToastUtils.show(getContext(), ErrorMessages.getMessage(throwable));
                }
            });
        }

    }
}
