/*
 * Shows the user's tree count, a derived value and up to three tree records, following
 * MyBeanFragment. It loads from ApiClient.getAccountBeanList and reuses MyBeanFragment.BeanAdapter
 * for the rows. onLazyInitView builds the header, divider and adapter, registers an item listener
 * that opens TreeDetailFragment, then calls loadTrees. onResume refreshes the count and derived
 * value from AccountMainFragment, and the full response list is kept in beans for the detail page.
 */
package biz.obroza.newwind.ui.account;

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

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;

import rx.Subscription;

public class MyTreeFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.personBeanNumTv)
    TextView personBeanNumTv;

    @BindView(R.id.treePriceTv)
    TextView treePriceTv;

    @BindView(R.id.listView)
    RecyclerView listView;

    View headerView;

    /**
     * Shared row binder from MyBeanFragment, so tree records use the same AccountBeanInfo fields
     * and signed-quantity colouring.
     */
    MyBeanFragment.BeanAdapter adapter;
    ArrayList<AccountBeanInfo> beans;

    private Subscription subscription;
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * Needs adapter and headerView from onLazyInitView. A code other than 0, or null or empty
     * data, leaves the list unchanged. Otherwise the header goes to the adapter and at most three
     * rows are shown; for example, 4 records show indices 0 to 2.
     */
    void loadTrees() {
        subscription = ApiClient.getAccountBeanList()
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RespBase<ArrayList<AccountBeanInfo>>>() {
                    @Override
                    public void call(RespBase<ArrayList<AccountBeanInfo>> respBase) {
                        if (respBase.code != 0) {
                            return;
                        }
                        beans = respBase.data;
                        if (beans == null || beans.isEmpty()) return;

                        adapter.addHeaderView(headerView);
                        // 仅展示前三条记录
                        if (beans.size() > 3) {
                            List<AccountBeanInfo> list = new ArrayList<>(3);
                            for (int i = 0; i < 3; i++) {
                                list.add(beans.get(i));
                            }
                            adapter.replaceAll(list);
                        } else {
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
        return R.layout.account_my_tree_fragment;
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
        mToolbar.setTitle("我的空气树");
        try {
            headerView = LayoutInflater.from(_mActivity).inflate(R.layout.account_credits_header_view, null, false);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(_mActivity)
                    .color(Color.parseColor("#f8f8f8"))
                    .sizeRes(R.dimen.y1).build());
            adapter = new MyBeanFragment.BeanAdapter(_mActivity, null, R.layout.account_credits_item_view);

            // Unlike in MyBeanFragment, the header has no click listener of its own. Clicks arrive
            // through this adapter listener and open the detail page, with every loaded record,
            // only when adapter.isHeaderView(position) is true.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int viewType, int position) {
                    if (adapter.isHeaderView(position)) {
                        start(TreeDetailFragment.newInstance(beans));
                    }
                }
            });
            listView.setAdapter(adapter);
            loadTrees();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the onPageStart call in onResume so the pair lines up.
        MobclickAgent.onPageEnd("我的空气树");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的空气树");
        MobclickAgent.onResume(getContext());
        try {
            personBeanNumTv.setText("" + AccountMainFragment.getTreeNum());
            // Example: a tree count of 3 times 100 gives 300, formatted as "300.00".
            treePriceTv.setText(decimalFormat.format(AccountMainFragment.getTreeNum() * 100));
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.personBeanInfoBtn)
    void showBeanInfo() {
        String url = System.getProperty("newwind.web.tree.rules.url", "https://cloud.app-host.example/news/activity/rules/airTree.html");
        openActivity(H5Activity.class, H5Activity.newArgs("空气树规则", url));
    }
}
