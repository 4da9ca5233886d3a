/*
 * Shows a loading, retry or empty view in place of a target view, or the target itself as the
 * content. The three layouts are set once for the app through the static ids; create wraps the
 * target in a LoadingLayout, which starts on the content, and hands its retry view to the
 * listener.
 */
package com.fenrovio.loadandretrymgr;

import android.view.View;

public class LoadingManager {

    /**
     * 全局的加载中、重试、空数据布局
     */
    public static int loadingLayoutId;
    public static int retryLayoutId;
    public static int emptyLayoutId;

    /**
     * 包住目标视图的状态布局
     */
    public final LoadingLayout statusViews;

    private LoadingManager(View target, OnRetryListener listener) {
        statusViews = new LoadingLayout(target, loadingLayoutId, retryLayoutId, emptyLayoutId);
        listener.onRetry(statusViews.getRetryView());
    }

    public static LoadingManager create(View target, OnRetryListener listener) {
        return new LoadingManager(target, listener);
    }

    public void showLoading() {
        statusViews.show(statusViews.loadingView);
    }

    public void showRetry() {
        statusViews.show(statusViews.retryView);
    }

    public void showEmpty() {
        statusViews.show(statusViews.emptyView);
    }

    public void showContent() {
        statusViews.show(statusViews.contentView);
    }
}
