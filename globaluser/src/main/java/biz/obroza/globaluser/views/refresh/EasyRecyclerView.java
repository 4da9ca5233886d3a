/*
 * Stacks a RecyclerView inside a SwipeRefreshLayout, plus a centered progress bar and error text,
 * in one FrameLayout and shows one of the three at a time. A scroll listener asks for more data
 * when a downward scroll reveals the last adapter position. It then stays quiet until stopLoadMore
 * or showNoMore is called, and a pull-to-refresh clears the no-more state. setAdapterWithProgress
 * shows the progress bar until the adapter reports its first data change.
 */
package biz.obroza.globaluser.views.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新, 滑到底部加载更多的列表; 数据到来之前显示进度, 出错时显示错误提示
 */
public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar progressView;
    private final TextView errorView;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load-more request until stopLoadMore or showNoMore, so further scrolling near
     * the last row does not fire the request again.
     */
    private boolean loadingMore;
    /**
     * Set by showNoMore and cleared only when the user pulls to refresh.
     */
    private boolean noMore;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        // Pull-to-refresh stays off until setRefreshListener supplies a listener.
        refreshLayout.setEnabled(false);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText("加载失败");
        // The error text is added last, so when visible it is drawn above the other children.
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showRecycler();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.Adapter adapter = view.getAdapter();
                // Only a downward scroll (dy > 0) under a LinearLayoutManager can trigger loading,
                // and only when a listener is set and no load is pending or ended.
                if (onLoadMoreListener == null || loadingMore || noMore || adapter == null || dy <= 0
                        || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // The last position includes any footers the adapter counts. With 20 rows and one
                // footer, the request fires when position 20 is visible and passes 21.
                if (last == adapter.getItemCount() - 1) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore(adapter.getItemCount());
                }
            }
        });
    }

    private void showRecycler() {
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * 设置适配器, 在它第一次有数据变化之前显示进度
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Each data-change callback below swaps the progress bar for the list. onItemRangeChanged
        // and onItemRangeMoved are not overridden, so those changes leave the progress bar shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showRecycler();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                showRecycler();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showRecycler();
            }
        });
        // Shown after the observer is in place; a later setData, addAll or clear on a
        // BaseRecyclerAdapter then replaces it with the list.
        showProgress();
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reopens loading more before the caller's listener runs.
                noMore = false;
                listener.onRefresh();
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setOnloadmoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * 本次加载更多结束, 滑到底部时可以再次加载
     */
    public void stopLoadMore() {
        loadingMore = false;
    }

    /**
     * 没有更多数据了, 直到下拉刷新前不再加载更多
     */
    public void showNoMore() {
        // Also ends the pending load, so loadingMore cannot stay set once there is nothing more to
        // load.
        loadingMore = false;
        noMore = true;
    }

    public void showProgress() {
        errorView.setVisibility(GONE);
        refreshLayout.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    public void showError() {
        progressView.setVisibility(GONE);
        refreshLayout.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }
}
