/*
 * Shows the user's bean count, a value derived from it and a short list of recent bean records on
 * one screen. onLazyInitView sets up the toolbar, header view, list divider and a BeanAdapter,
 * then calls loadBeans, whose success callback fills the adapter from ApiClient.getAccountBeans.
 * onResume reads the count from AccountMainFragment again each time the page becomes visible. The
 * full record list is kept in beans so the header can hand it to BeanDetailFragment, while the
 * list itself shows at most three rows; BeanAdapter is also reused by MyTreeFragment.
 */
package biz.obroza.newwind.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.person.AccountBeanInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.H5Activity;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrovio.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.Subscription;

public class MyBeanFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.personBeanNumTv)
    TextView personBeanNumTv;

    @BindView(R.id.beanPriceTv)
    TextView beanPriceTv;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Inflated in onLazyInitView and handed to the adapter only after a non-empty list arrives, so
     * an empty or rejected response shows no header.
     */
    View headerView;

    BeanAdapter adapter;
    /**
     * Holds the full server list, untrimmed; stays null until the first response with code 0.
     */
    ArrayList<AccountBeanInfo> beans;

    /**
     * Set only by loadBeans; onDestroy passes it to ApiClient.cancelSubscription, where it is
     * still null if loading never started.
     */
    private Subscription subscription;
    /**
     * The pattern gives at least one integer digit and exactly two decimals: 6 becomes "6.00" and
     * 0.35 stays "0.35".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    public static MyBeanFragment newInstance() {
        return new MyBeanFragment();
    }

    /**
     * Must run after onLazyInitView has created adapter and headerView, because the success
     * callback uses both. A nonzero code or a null or empty list returns early and leaves the list
     * as it was.
     */
    void loadBeans() {
        subscription = ApiClient.getAccountBeans()
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RespBase<ArrayList<AccountBeanInfo>>>() {
                    @Override
                    public void call(RespBase<ArrayList<AccountBeanInfo>> respBase) {
                        if (respBase.code != 0) {
                            return;
                        }
                        beans = respBase.data;

                        if (beans == null || beans.isEmpty()){
                            return;
                        }

                        adapter.addHeaderView(headerView);
                        // 仅展示前三条记录
                        if (beans.size() > 3) {
                            // With 5 records this copies indices 0 to 2 into a new list, so the
                            // adapter gets 3 rows while beans still holds all 5 for the detail
                            // page.
                            List<AccountBeanInfo> list = new ArrayList<>(3);
                            for (int i = 0; i < 3; i++) {
                                list.add(beans.get(i));
                            }
                            adapter.replaceAll(list);
                        } else {
                            // Three or fewer records go to the adapter as the same list object
                            // held in beans.
                            adapter.replaceAll(beans);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("加载失败，请稍后重试");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_my_bean_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiClient.cancelSubscription(subscription);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(mToolbar);
        mToolbar.setTitle("我的空气豆");
        try {
            // Concatenation with "" turns the count into text; onResume sets it again, so the
            // value also refreshes after returning to this page.
            personBeanNumTv.setText("" + AccountMainFragment.getBeanNum());
            headerView = LayoutInflater.from(context).inflate(R.layout.account_credits_header_view, null, false);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header reaches the adapter only after beans holds a non-empty list, so
                    // the detail page gets every record, not just the three shown.
                    start(BeanDetailFragment.newInstance(beans));
                }
            });
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(context)
                    .color(Color.parseColor("#f8f8f8"))
                    .sizeRes(R.dimen.y1).build());
            // Starts with a null list; rows arrive later from loadBeans.
            adapter = new BeanAdapter(context, null, R.layout.account_credits_item_view);
            listView.setAdapter(adapter);
            loadBeans();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the two calls pair
        // up.
        MobclickAgent.onPageEnd("我的空气豆");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的空气豆");
        MobclickAgent.onResume(getContext());
        try {
            personBeanNumTv.setText("" + AccountMainFragment.getBeanNum());
            // Example: a count of 120 times 0.05 gives 6.0, shown as "6.00".
            beanPriceTv.setText(decimalFormat.format(AccountMainFragment.getBeanNum() * 0.05));
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.personBeanInfoBtn)
    void showBeanInfo() {
        String url = System.getProperty("newwind.web.bean.rules.url", "https://cloud.app-host.example/news/activity/rules/airBean.html");
        openActivity(H5Activity.class, H5Activity.newArgs("空气豆规则", url));
    }

    /**
     * Binds one AccountBeanInfo per row: detail text, trade date and a signed, coloured quantity.
     * It is static and package-visible so MyTreeFragment can reuse it.
     */
    static class BeanAdapter extends SuperAdapter<AccountBeanInfo> {

        /**
         * One formatter per adapter instance, used only from the bind method below.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public BeanAdapter(Context context, List<AccountBeanInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType, AccountBeanInfo item) {
            try {
                holder.setText(R.id.personDealTitleTv,item.tradeDetail );
                holder.setText(R.id.personDealTimeTv,dateFormat.format(item.tradeDate));
                TextView tv = holder.findViewById(R.id.personDetailNumTv);
                // Negative amounts already carry their minus sign, and zero or positive amounts
                // get an explicit plus. For example -5 shows "-5", 0 shows "+0" and 5 shows "+5",
                // with negatives in one colour and the rest in another.
                if (item.tradeQuantity<0) {
                    tv.setTextColor(Color.parseColor("#ff7b00"));
                    tv.setText(""+item.tradeQuantity);
                } else {
                    tv.setTextColor(Color.parseColor("#279e51"));
                    tv.setText("+"+item.tradeQuantity);
                }
            } catch (Exception e) {
                // Any exception while binding goes to i.a; fields set before the failure keep
                // their new values.
                LogUtils.logError(e);
            }
        }
    }
}
