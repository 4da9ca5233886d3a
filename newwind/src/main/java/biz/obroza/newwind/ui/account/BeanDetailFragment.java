/*
 * Shows a list of AccountBeanInfo entries, passed in as a parcelable list argument, through
 * MyBeanFragment's BeanAdapter under a titled toolbar. onLazyInitView sets up the list and
 * BaseFragment's load-state helpers, then picks a state based on whether the argument list has
 * entries. onPause and onResume report the page and session to analytics.
 */
package biz.obroza.newwind.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.resp.person.AccountBeanInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BeanDetailFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.listView)
    RecyclerView listView;

    private MyBeanFragment.BeanAdapter adapter;

    public BeanDetailFragment() {
    }

    /**
     * The entries travel in the arguments bundle so they survive re-creation of the fragment; this
     * requires AccountBeanInfo to be Parcelable.
     */
    public static BeanDetailFragment newInstance(ArrayList<AccountBeanInfo> beanInfos) {
        BeanDetailFragment fragment = new BeanDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ARG_BEAN_DATA", beanInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_bean_detail_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(mToolbar);
        toolbar_title.setText("空气豆明细");

        // The load manager is attached to the list and given its empty-state layout before any
        // state is chosen.
        initLoadManager(listView);
        setLoadLayout(R.layout.account_bean_list_empty);
        showContent();

        // Any exception while reading the arguments or setting up the list takes the same branch
        // as a missing or empty list.
        try {
            ArrayList<AccountBeanInfo> arrayList = getArguments().getParcelableArrayList("ARG_BEAN_DATA");

            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(_mActivity).color(Color.parseColor("#f8f8f8")).sizeRes(R.dimen.y1).build());

            // The adapter is created only when there is at least one entry; a null or empty list
            // leaves the list without an adapter.
            if (arrayList != null && !arrayList.isEmpty()) {
                adapter = new MyBeanFragment.BeanAdapter(_mActivity, arrayList, R.layout.account_credits_item_view);
                listView.setAdapter(adapter);
                showEmpty();
            } else {
                showLoading();
            }
        } catch (Exception e) {
            showLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("空气豆明细");
        // Unlike the account screen, this also ends the analytics session for the context, paired
        // with onResume below.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("空气豆明细");
        MobclickAgent.onResume(getContext());
    }
}
