/*
 * Shows one class's server orders in a list with pull-to-refresh and load-more, where each row
 * carries a one-line summary of the purchase. It follows the same flow as PayMyRecordActivity but
 * calls getServerOrders. onResume and retry load the first page, a swipe refreshes it, and
 * scrolling appends pages from pageEnd until totalCount, with every request sharing one
 * cancellable subscription. The back image leaves the screen, and order_my_list_layout opens
 * PayMyRecordActivity for the same class.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.resp.RespClassOrderList;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.globaluser.views.refresh.BaseRecyclerAdapter;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.globaluser.views.refresh.holder.RecyclerViewHolder;

import butterknife.Bind;
import butterknife.OnClick;

import com.fenrovio.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PayRecordActivity extends BaseActivity {

    /**
     * Read from ARG_PARAMS_CLASSID in initData, then sent with each request and passed unchanged
     * to PayMyRecordActivity.
     */
    String classId;

    @Bind(R.id.listView)
    EasyRecyclerView listView;

    private PayRecordAdapter adapter;
    private List<SchoolWindOrder> orders;
    private View footerView;
    /**
     * Offset of the next page, taken from pageInfo.end. It starts at 0 for the first load.
     */
    private int pageEnd = 0;
    /**
     * Total set by the first page or a refresh. Load-more stops once pageEnd reaches it.
     */
    private int totalCount;
    /**
     * Shared by all three loaders, each of which unsubscribes the previous request before
     * replacing it.
     */
    private Subscription subscription;

    /**
     * PaySuccessActivity opens this screen with these extras, and the key must match initData.
     */
    public static Bundle createArgs(String classId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PARAMS_CLASSID", classId);
        return bundle;
    }

    /**
     * Binds each order to a device_server_class_order_list row with time, number, amount and a
     * summary line. These rows have no pay state and no pay button.
     */
    static class PayRecordAdapter extends BaseRecyclerAdapter<SchoolWindOrder> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        /**
         * Day-only pattern used for the service end date in the summary.
         */
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy年MM月dd日");

        public PayRecordAdapter(Context context, List<SchoolWindOrder> data, int layoutId) {
            super(context, data, layoutId);
        }

        String formatAmount(float amount) {
            return "" + amount;
        }

        String formatTime(long millSec) {
            return dateFormat.format(millSec);
        }

        /**
         * Appends the masked account, the purchase text with deviceNum, and the formatted end day,
         * in that order. For an 11-character account abcdefghijk the prefix is abc****hijk;
         * characters 3 to 6 are hidden and anything past index 10 is dropped.
         */
        String buildSuccessMessage(String payAccount, int deviceNum, long endTimeSec) {
            String msg = "";
            try {
                // masks the middle digits of the account
                msg += payAccount.substring(0, 3) + "****" + payAccount.substring(7, 11);
                msg += "成功购买";
                msg += deviceNum;
                msg += "台设备一年服务费，服务至";
                msg += dateFormatDay.format(endTimeSec);
                msg += "到期。";
            } catch (Exception e) {
            }
            // A null account, or one shorter than 11 characters, makes substring throw before
            // anything is appended, so the row's summary is empty.
            return msg;
        }

        @Override
        public void convert(RecyclerViewHolder holder, int position, int viewType, SchoolWindOrder schoolOrder) {
            holder.setText(R.id.order_time, formatTime(schoolOrder.createDateTime));
            holder.setText(R.id.order_num, "订单号:" + schoolOrder.sn);
            holder.setText(R.id.order_amount, formatAmount(schoolOrder.amount));
            holder.setText(R.id.order_intro, buildSuccessMessage(schoolOrder.payAccount, schoolOrder.deviceNum, schoolOrder.serviceEndDT));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_pay_record_activity;
    }

    @Override
    protected void initData() {
        // Missing extras or any other setup exception show an error and close the screen.
        try {
            {
                classId = getIntent().getExtras().getString("ARG_PARAMS_CLASSID", "");

                orders = new ArrayList<>();
                // orders starts empty, and rows come from setData and addAll in the loaders.
                adapter = new PayRecordAdapter(this, orders, R.layout.device_server_class_order_list);

                footerView = View.inflate(appContext, R.layout.base_view_load_more, null);
                footerView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                listView.setLayoutManager(new LinearLayoutManager(appContext));
                listView.setAdapterWithProgress(adapter);
                listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshOrders();
                    }
                });

                listView.setOnloadmoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int position) {
                        // Example: after a first page with end 10 and total 25, scrolling loads
                        // from 10. At pageEnd 25, a scroll only stops the load-more state.
                        if (pageEnd >= totalCount) {
                            listView.stopLoadMore();
                        } else {
                            adapter.addFooter(footerView);
                            loadMoreOrders();
                        }
                    }
                });

                initLoading(listView);

                showContent();
            }
        } catch (Exception e) {
            showMessage("数据有误");
            finish();
            return;
        }
    }

    @Override
    protected Toolbar getToolbar() {
        // This screen binds no toolbar, and back navigation goes through backImg in onClick.
        return null;
    }

    @Override
    protected void onRetry() {
        loadOrders();
    }

    /**
     * Cancelling here stops any late response from updating a destroyed list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApiClient.unsubscribe(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from
        // PayMyRecordActivity.
        loadOrders();
    }

    /**
     * Loads the first page behind the progress view. On success it replaces the rows and both
     * paging values, and on an error code or failure it shows the retry layout.
     */
    private void loadOrders() {
        listView.showProgress();

        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getServerOrders(0, classId)
                .subscribe(new Action1<RespBase<RespClassOrderList>>() {
                    @Override
                    public void call(RespBase<RespClassOrderList> result) {

                        if (result.code == 0) {
                            adapter.setData(result.data.orders);
                            pageEnd = result.data.pageInfo.end;
                            totalCount = result.data.pageInfo.total;

                            showContent();
                        } else {
                            showMessage(ErrorMessages.getMessage(result.msg, result.code));
                            showRetryLayout();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.getMessage(throwable));

                        showRetryLayout();
                    }
                });
    }

    /**
     * Swipe-driven first-page reload with no progress or retry layout. The spinner stops in every
     * outcome, and on failure the old rows remain.
     */
    private void refreshOrders() {
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getServerOrders(0, classId)
                .subscribe(new Action1<RespBase<RespClassOrderList>>() {
                    @Override
                    public void call(RespBase<RespClassOrderList> result) {

                        if (result.code == 0) {
                            adapter.setData(result.data.orders);
                            pageEnd = result.data.pageInfo.end;

                            totalCount = result.data.pageInfo.total;
                        } else {
                            showMessage(ErrorMessages.getMessage(result.msg, result.code));
                        }

                        listView.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(ErrorMessages.getMessage(throwable));

                        listView.setRefreshing(false);
                    }
                });
    }

    /**
     * Appends the page starting at pageEnd. totalCount stays as set by the last first-page load or
     * refresh.
     */
    void loadMoreOrders() {
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getServerOrders(pageEnd, classId)
                .subscribe(new Action1<RespBase<RespClassOrderList>>() {
                    @Override
                    public void call(RespBase<RespClassOrderList> result) {

                        if (result.code == 0) {
                            // Moving pageEnd forward before appending gives the next onLoadMore
                            // its new offset.
                            pageEnd = result.data.pageInfo.end;
                            adapter.removeFooter();
                            adapter.addAll(result.data.orders);
                            listView.stopLoadMore();

                        } else {
                            showMessage(ErrorMessages.getMessage(result.msg, result.code));
                            adapter.removeFooter();
                            listView.stopLoadMore();
                            adapter.showLoadMoreError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // If reporting the error throws, it is logged and load-more is still
                        // stopped, so the list leaves its loading state.
                        try {
                            showMessage(ErrorMessages.getMessage(throwable));

                            adapter.removeFooter();
                            listView.stopLoadMore();
                            adapter.showLoadMoreError();
                        } catch (Throwable e) {
                            LogUtils.log(e.getMessage());
                            listView.stopLoadMore();
                        }
                    }
                });
    }

    /**
     * Handles both bound click targets by view id, and any other id is ignored.
     */
    @OnClick({R.id.backImg, R.id.order_my_list_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg: {
                onBackPressed();
                break;
            }
            case R.id.order_my_list_layout: {
                // Opens the per-class order list, where unpaid orders can be paid again, for the
                // same classId.
                navigateWithBundle(PayMyRecordActivity.class, PayMyRecordActivity.createArgs(classId));
                break;
            }
        }
    }

}
