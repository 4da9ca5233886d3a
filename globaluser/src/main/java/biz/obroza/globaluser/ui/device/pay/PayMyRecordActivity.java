/*
 * Lists one class's orders in a list that supports pull-to-refresh and load-more, and lets orders
 * with pay state 1 or 3 be paid again. initData builds the adapter and its listeners. onResume and
 * retry load the first page, a swipe refreshes it, and reaching the end calls loadMoreOrders from
 * offset pageEnd until pageEnd reaches totalCount. All three loaders share one subscription field:
 * each cancels the previous request before starting its own, so only the newest response changes
 * the list, and onDestroy cancels the last one. A payable row opens PayActivity with an order
 * rebuilt from that row.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.resp.RespClassOrderList;
import biz.obroza.globaluser.model.resp.RespServerOrder;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;
import biz.obroza.globaluser.views.refresh.BaseRecyclerAdapter;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.globaluser.views.refresh.holder.RecyclerViewHolder;

import butterknife.Bind;

import com.fenrovio.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PayMyRecordActivity extends BaseActivity {

    @Bind(R.id.listView)
    EasyRecyclerView listView;

    private PayMyRecordAdapter adapter;
    private List<SchoolWindOrder> orders;
    private View footerView;
    /**
     * Offset where the next page starts. It begins at 0, takes pageInfo.end from each successful
     * response, and is sent as the start of loadMoreOrders.
     */
    private int pageEnd = 0;
    /**
     * Total order count reported by the first page or a refresh. loadMoreOrders leaves it
     * unchanged, and onLoadMore stops requesting once pageEnd reaches it.
     */
    private int totalCount;
    /**
     * The single request in flight. Each loader unsubscribes it before replacing it, so callbacks
     * from a stale request never run.
     */
    private Subscription subscription;

    /**
     * Class whose orders are listed. It is read from the ARG_PARAMS_CLASSID extra in initData and
     * sent with every request.
     */
    String classId;

    /**
     * Builds the extras this screen expects, and the key must match the one initData reads.
     */
    public static Bundle createArgs(String classId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PARAMS_CLASSID", classId);
        return bundle;
    }

    /**
     * Binds each SchoolWindOrder to a device_server_class_my_order_list row, showing time, order
     * number and amount, and for payable orders a state text with a pay button.
     */
    static class PayMyRecordAdapter extends BaseRecyclerAdapter<SchoolWindOrder> {
        /**
         * Uses the device's default locale and time zone, so one timestamp can print differently
         * on different devices.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        WeakReference<PayMyRecordActivity> activityRef;
        PayMyRecordActivity activity;

        public PayMyRecordAdapter(PayMyRecordActivity activity, List<SchoolWindOrder> data, int layoutId) {
            super(activity, data, layoutId);
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        /**
         * Plain float-to-string conversion with no rounding or currency: 12.5f shows as 12.5 and
         * 100f as 100.0.
         */
        String formatAmount(float amount) {
            return "" + amount;
        }

        /**
         * DateFormat.format(Object) accepts the boxed Long as a count of milliseconds since the
         * epoch, so createDateTime must be in milliseconds.
         */
        String formatTime(long millSec) {
            return dateFormat.format(millSec);
        }

        @Override
        public void convert(RecyclerViewHolder holder, int position, int viewType, final SchoolWindOrder schoolOrder) {
            holder.setText(R.id.order_time, formatTime(schoolOrder.createDateTime));
            holder.setText(R.id.order_num, "订单号:" + schoolOrder.sn);
            holder.setText(R.id.order_amount, formatAmount(schoolOrder.amount));

            // Each row holds both state texts and the button. Both branches below set all three
            // visibilities because a recycled row may still show the previous order's layout.
            final TextView stateText = (TextView) holder.getView(R.id.order_state_text);
            final TextView stateFinishText = (TextView) holder.getView(R.id.order_state_finish_text);
            final TextView actionButton = (TextView) holder.getView(R.id.order_action_button);

            // waiting (1) or failed (3) orders can still be paid
            if (schoolOrder.payState == 1
                    || schoolOrder.payState == 3) {
                stateText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                stateFinishText.setVisibility(View.GONE);
                stateText.setText(formatPayState(schoolOrder.payState));

                // A new listener is set on every bind, so a recycled button always pays for the
                // order now shown in its row.
                actionButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View clickedView) {
                        // Rebuilds a RespServerOrder so PayActivity can pay the existing order
                        // number again. Amount and class id are sent as strings, and subject is
                        // left empty.
                        RespServerOrder order = new RespServerOrder();

                        order.sn = schoolOrder.sn;
                        order.amount = "" + schoolOrder.amount;
                        order.createTime = schoolOrder.createDateTime;
                        order.schoolClassID = "" + schoolOrder.classID;
                        order.subject = "";
                        // Navigation goes through the activity passed to the adapter's
                        // constructor.
                        activity.navigateWithBundle(PayActivity.class, PayActivity.buildArguments(order));
                    }
                });

            } else {
                // Hiding the button here keeps a recycled row, whose last order was payable, from
                // showing a pay button for a finished order.
                stateText.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                stateFinishText.setVisibility(View.VISIBLE);
                stateFinishText.setText(formatPayState(schoolOrder.payState));
            }
        }

        /**
         * Maps pay state codes to labels. 1, 2 and 3 each have their own label, and any other
         * value, such as 0 or 4, falls through to the final one.
         */
        String formatPayState(int payState) {
            if (payState == 1) {
                return "等待支付";
            } else if (payState == 2) {
                return "购买成功";
            } else if (payState == 3) {
                return "支付失败";
            } else {
                return "交易关闭";
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_pay_my_record_activity;
    }

    @Override
    protected void initData() {
        // Any setup exception shows an error and closes the screen. One example is getExtras()
        // returning null when the screen was started without extras.
        try {
            {
                getToolbar().setTitle("我的购买记录");
                // The empty default is used only when extras exist but lack the key.
                classId = getIntent().getExtras().getString("ARG_PARAMS_CLASSID", "");

                orders = new ArrayList<>();
                // orders starts empty, and rows arrive later through setData and addAll in the
                // loaders.
                adapter = new PayMyRecordAdapter(this, orders, R.layout.device_server_class_my_order_list);

                // Footer that is visible only while a load-more request runs. onLoadMore adds it,
                // and the response or the error removes it.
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
                        // Example: a first page with end 10 and total 25 makes the next scroll
                        // request from 10. Once pageEnd reaches 25, a scroll only ends the
                        // load-more state and sends no request.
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
        // initData calls this to set the title, so it relies on the toolbar being bound before
        // initData runs.
        return toolbar;
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onRetry() {
        // Retry repeats the full first-page load, including the progress view.
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any request still running so no callback touches the list after the screen is
        // destroyed.
        ApiClient.unsubscribe(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so returning from PayActivity shows current pay
        // states.
        loadOrders();
    }

    /**
     * Requests the first page (offset 0) behind the progress view. On success it replaces the rows
     * and both paging values. On an error code or a failed request it shows the retry layout.
     */
    private void loadOrders() {
        listView.showProgress();

        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getClassOrders(0, classId)
                .subscribe(new Action1<RespBase<RespClassOrderList>>() {
                    @Override
                    public void call(RespBase<RespClassOrderList> result) {

                        // Code 0 means success. Any other code is shown through ErrorMessages
                        // together with the server message.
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
     * Same first-page request as loadOrders, but started by the swipe and with no progress or
     * retry layout. The refresh spinner stops on success, on an error code and on failure alike,
     * and a failed refresh keeps the old rows.
     */
    private void refreshOrders() {
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getClassOrders(0, classId)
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
     * Requests the page starting at pageEnd and appends it to the rows already shown.
     */
    void loadMoreOrders() {
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.getClassOrders(pageEnd, classId)
                .subscribe(new Action1<RespBase<RespClassOrderList>>() {
                    @Override
                    public void call(RespBase<RespClassOrderList> result) {

                        if (result.code == 0) {
                            // Advancing pageEnd first gives the next onLoadMore the new offset,
                            // for example moving from 10 to 20.
                            pageEnd = result.data.pageInfo.end;
                            // The footer added in onLoadMore is removed on every outcome, so it
                            // never outlasts the request.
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
                        // The error handler guards itself. If reporting the error throws, the
                        // message is logged and load-more is still stopped, so the list does not
                        // stay in its loading state.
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


}
