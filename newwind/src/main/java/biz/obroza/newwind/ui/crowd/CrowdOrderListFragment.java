/*
 * Shows a pull-to-refresh list of crowd orders fetched from the API and opens an order's detail
 * screen when a row is tapped. onLazyInitView sets up the toolbar, empty view and refresh layout
 * and registers for events. onEnterAnimationEnd then creates the adapter and makes the first
 * request. Every later reload goes through loadOrders, reached from a pull, from onRetry or from a
 * CrowdStateChangeEvent via beginRefreshing. One subscription field holds the request in flight,
 * and onDestroy unregisters and hands that request to cancelSubscription.
 */
package biz.obroza.newwind.ui.crowd;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.crowd.CrowdStateChangeEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.crowd.CrowdListInfo;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.DisplayUtils;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
import org.byteam.superadapter.BaseSuperAdapter;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class CrowdOrderListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
  @BindView(R.id.listView)
  RecyclerView listView;
  @BindView(R.id.refreshLayout)
  BGARefreshLayout refreshLayout;

  /**
   * Created in initListView, so it is null until the enter animation has ended; both the success
   * path of loadOrders and the item click handler use it.
   */
  private CrowdOrderListAdapter adapter;
  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.toolbar_title)
  TextView toolbar_title;

  @Override
  protected int getLayoutId() {
    return R.layout.crowd_order_list_fragment;
  }

  @Override
  protected void onRetry() {
    // Swaps the retry state back to content, then beginRefreshing calls back into
    // onBGARefreshLayoutBeginRefreshing, which reloads.
    showContent();
    refreshLayout.beginRefreshing();
  }

  @Override
  public void onDestroy() {
    // Unregistering first keeps a late CrowdStateChangeEvent from starting a refresh during
    // teardown; the in-flight request is then passed to cancelSubscription as well.
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    super.onDestroy();
    ApiClient.cancelSubscription(subscription);
  }

  @Override
  protected void onEnterAnimationEnd(Bundle savedInstanceState) {
    super.onEnterAnimationEnd(savedInstanceState);
    initListView();
    loadOrders();
  }

  @Override
  public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    setupToolbar(mToolbar);
    toolbar_title.setText("我的众筹");
    initLoadManager(listView);
    setLoadLayout(R.layout.crowd_list_empty_view);
    initRefreshLayout();
    showContent();
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  private void initRefreshLayout() {
    refreshLayout.setDelegate(this);
    // The false argument turns off the library's load-more footer, in line with
    // onBGARefreshLayoutBeginLoadingMore returning false.
    BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(_mActivity, false);
    refreshLayout.setRefreshViewHolder(refreshViewHolder);
  }
  @Override
  public void onPause() {
    super.onPause();
    // Start and end use the same page name so the analytics library can pair them into one visit
    // of this screen.
    MobclickAgent.onPageEnd("我的众筹");
    MobclickAgent.onPause(getContext());
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("我的众筹");
    MobclickAgent.onResume(getContext());
  }
  private void initListView() {
    listView.setLayoutManager(new LinearLayoutManager(context));
    listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(context)
        .color(Color.parseColor("#f9f9f9"))
        .sizeRes(R.dimen.y10)
        .build());
    // The adapter starts with a null list; rows arrive only through replaceAll in loadOrders.
    adapter = new CrowdOrderListAdapter(context, null, R.layout.crowd_list_item_view, this);
    listView.setAdapter(adapter);
    ((BaseSuperAdapter) adapter).setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int type, int position) {
        CrowdListInfo item = adapter.getItem(position);
        // A null item is skipped rather than opening a detail screen without an id.
        if (item != null) {
          start(CrowdOrderDetailFragment.newInstance(item.id));
        }
      }
    });
  }

  private Subscription subscription;

  private void loadOrders() {
    // Dropping the previous request first means that when refreshes overlap, for example a pull
    // during an event-triggered reload, only the newest one delivers results.
    ApiClient.cancelSubscription(subscription);
    subscription = ApiClient.getCrowdList()
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new rx.functions.Action1<RespBase<List<CrowdListInfo>>>() {
          @Override
          public void call(RespBase<List<CrowdListInfo>> base) {
            // Code 0 is success, and the list is replaced wholesale rather than appended. Any
            // other code shows the server message mapped through ErrorMessages and switches to the
            // retry view.
            if (base.code == 0) {
              adapter.replaceAll(base.data);
              showEmpty();
            } else {
              showMessage(ErrorMessages.fromResponse(base.msg, base.code));
              showRetry();
            }
            // Both the result path and the error path end the refresh animation, so the header
            // never stays spinning after a response.
            refreshLayout.endRefreshing();
          }
        }, new rx.functions.Action1<Throwable>() {
          @Override
          public void call(Throwable e) {
            showMessage(ErrorMessages.fromThrowable(e));
            showRetry();
            refreshLayout.endRefreshing();
          }
        });
  }

  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
    loadOrders();
  }

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
    // Returning false tells the refresh layout there is nothing more to load, so the list is never
    // paged.
    return false;
  }

  private static class CrowdOrderListAdapter extends SuperAdapter<CrowdListInfo> {
    WeakReference<CrowdOrderListFragment> fragmentRef;
    CrowdOrderListFragment fragment;

    public CrowdOrderListAdapter(Context context, List<CrowdListInfo> datas, int
        layoutResId, CrowdOrderListFragment fragment) {
      super(context, datas, layoutResId);
      this.fragmentRef = new WeakReference<>(fragment);
      this.fragment = fragmentRef.get();
    }

    @Override
    public void onBind(SuperViewHolder viewHolder, int type, int position, CrowdListInfo info) {
      try {
        // The title joins schoolName and className with no separator; for example, "A" and "B"
        // give "AB".
        viewHolder.setText(R.id.orderGoodsTitleTv, info.schoolName + info.className);
        viewHolder.setText(R.id.orderStatusTv, info.getOrderStateText());
        viewHolder.setText(R.id.crowdStateTv, info.getCrowdStateText());

        viewHolder.setText(R.id.orderTotalPriceTv, DisplayUtils.formatPrice("实付款：", info.payAmount));
        viewHolder.setText(R.id.crowdTotalPriceTv, DisplayUtils.formatPrice("", info.orderAmount));

        ImageView iv = (ImageView) viewHolder.findViewById(R.id.orderGoodsImg);
        DisplayUtils.loadImage(fragment, info.picUrl, iv);
      } catch (Exception e) {

      }
    }
  }

  /**
   * Any crowd state change posted on the default event bus reloads the whole list through the
   * refresh delegate.
   */
  @Subscribe
  public void onStateChange(CrowdStateChangeEvent event) {
    refreshLayout.beginRefreshing();
  }
}
