/*
 * Called by EasyRecyclerView when a downward scroll shows the last position.
 */
package biz.obroza.globaluser.views.refresh;

/**
 * 列表滑到最后一行时要求加载下一页, 参数是当前的行数
 */
public interface OnLoadMoreListener {
    void onLoadMore(int itemCount);
}
