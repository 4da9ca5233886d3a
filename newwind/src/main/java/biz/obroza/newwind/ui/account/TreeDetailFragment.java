/*
 * Shows a list of AccountBeanInfo records passed in through the fragment arguments. newInstance
 * stores the list in a Bundle, and onLazyInitView reads it back under the same key. It then sets
 * up the toolbar and load manager and attaches a TreeDetailAdapter that fills one row per record.
 * onPause and onResume report the page to analytics under one fixed name.
 */
package biz.obroza.newwind.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.resp.person.AccountBeanInfo;
import biz.obroza.newwind.ui.base.BaseFragment;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class TreeDetailFragment extends BaseFragment {

    /**
     * Use this factory rather than the constructor. onLazyInitView reads the list under the key
     * set here, and without arguments getArguments() returns null, so the catch block takes over.
     */
    public static TreeDetailFragment newInstance(ArrayList<AccountBeanInfo> data) {
        TreeDetailFragment fragment = new TreeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ARG_BEAN_DATA", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assigned by TreeDetailFragment_ViewBinding and set back to null when that binding is
     * unbound.
     */
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.listView) RecyclerView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.account_tree_detail_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(mToolbar);
        toolbar_title.setText("空气树明细");

        initLoadManager(listView);
        setLoadLayout(R.layout.account_tree_list_empty);

        showContent();

        try {
            ArrayList<AccountBeanInfo> dataSet = getArguments().getParcelableArrayList("ARG_BEAN_DATA");
            // The layout manager is set before the empty check, so the list has one in both
            // branches.
            listView.setLayoutManager(new LinearLayoutManager(context));
            // A null or empty list takes this branch and leaves the list with no adapter.
            if (dataSet == null || dataSet.isEmpty()) {
                showLoading();
                return;
            }
            adapter = new TreeDetailAdapter(context, dataSet, R.layout.account_tree_deal_item_view);
            listView.setAdapter(adapter);
            showEmpty();
        } catch (Exception e) {
            showLoading();
        }
    }

    private TreeDetailAdapter adapter;

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the start and end
        // events pair up.
        MobclickAgent.onPageEnd("空气树明细");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("空气树明细");
        MobclickAgent.onResume(getContext());
    }

    static class TreeDetailAdapter extends SuperAdapter<AccountBeanInfo> {

        public TreeDetailAdapter(Context context, List<AccountBeanInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int pos, int viewType, AccountBeanInfo data) {
            try {
                View circle = holder.findViewById(R.id.personDetailCircle);
                TextView coin = (TextView) holder.findViewById(R.id.personDetailNumTv);
                holder.setText(R.id.personDetailTitleTv, data.tradeDetail);
                // Negative quantities print as the bare number, e.g. -5 as "-5". Zero and positive
                // ones get an explicit sign, e.g. 5 as "+5" and 0 as "+0".
                if (data.tradeQuantity < 0) {
                    circle.setSelected(true);
                    coin.setTextColor(Color.parseColor("#ff7b00"));
                    coin.setText("" + data.tradeQuantity);
                    holder.setVisibility(R.id.personDetailStartTimeTv, View.GONE);
                    holder.setVisibility(R.id.personDetailEndTimeTv, View.GONE);
                } else {
                    circle.setSelected(false);
                    coin.setTextColor(Color.parseColor("#279e51"));
                    coin.setText("+" + data.tradeQuantity);
                    holder.setVisibility(R.id.personDetailStartTimeTv, View.VISIBLE);
                    holder.setVisibility(R.id.personDetailEndTimeTv, View.VISIBLE);
                    // remark is split into two comma-separated parts, e.g. "a,b" gives "a" and
                    // "b", and text after a second comma is dropped. A remark without a comma
                    // leaves the end date empty.
                    String[] date = data.remark.split(",");
                    holder.setText(R.id.personDetailStartTimeTv, date[0]);
                    holder.setText(R.id.personDetailEndTimeTv, date.length > 1 ? date[1] : "");
                }
                // Only tradeState 0 passes View.VISIBLE for the state view; every other value
                // passes View.GONE.
                if (data.tradeState == 0) {
                    holder.setVisibility(R.id.personDetailStateTv, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.personDetailStateTv, View.GONE);
                }
            } catch (Exception ignore) {
            }
        }
    }
}
