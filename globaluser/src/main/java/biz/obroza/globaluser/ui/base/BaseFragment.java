/*
 * Base fragment that inflates the layout id a subclass returns, binds its views with ButterKnife,
 * and then calls initView and initData once the activity is created. The context saved in onAttach
 * is used by the navigation and toast helpers. For loading and retry states, a subclass first
 * calls bindRetryButton on a target view. After that, showLoading, showContent and showRetryLayout
 * switch the LoadingManager it created, and the retry button calls reload. onDestroyView unbinds
 * the views again.
 */
package biz.obroza.globaluser.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.ButterKnife;

import com.fenrovio.common.utils.NetworkUtils;
import com.fenrovio.common.utils.ToastUtils;
import com.fenrovio.loadandretrymgr.LoadingManager;
import com.fenrovio.loadandretrymgr.OnRetryListener;

/**
 * Use this Fragment as a base class
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and null before it, so navigateTo, the toast helpers and showRetryLayout
     * only work once the fragment is attached.
     */
    protected Context context;
    /**
     * Created by bindRetryButton. showLoading, showContent and showRetryLayout dereference it, so
     * a subclass must call bindRetryButton before any of them.
     */
    LoadingManager loadingLayout;

    /**
     * Must return a non-zero layout id, because onCreateView throws for 0.
     */
    protected abstract int getLayoutId();

    /**
     * Hooks called from onActivityCreated, always initView before initData, and only after the
     * views are bound.
     */
    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 点击重试按钮时调用
     */
    protected void reload() {
    }

    /**
     * 启动另一个Activity
     */
    protected void navigateTo(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

    /**
     * 携带数据启动另一个Activity
     */
    protected void navigateWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        // A null bundle still starts the activity, just with no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void showToast(String title) {
        // Null or empty text shows nothing. showMessage applies the same rule with a long toast.
        if (!TextUtils.isEmpty(title))
            ToastUtils.show(context, title);
    }

    protected void showMessage(String meessage) {
        if (!TextUtils.isEmpty(meessage))
            ToastUtils.showLong(context, meessage);
    }

    /**
     * 给目标视图加上加载中和重试布局, 重试按钮调用 reload()
     */
    protected void bindRetryButton(View target) {
        // When LoadingManager hands its retry view to onRetry, the retry button inside it is wired
        // through a SafeClickListener to the subclass's reload.
        loadingLayout = LoadingManager.create(target, new OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                retryView.findViewById(R.id.base_retry_button).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        reload();
                    }
                });
            }
        });
    }

    protected void showLoading() {
        loadingLayout.showLoading();
    }

    protected void showContent() {
        loadingLayout.showContent();
    }

    protected void showRetryLayout() {
        // The retry view holds two alternative layouts. With a network connection, layout2 is
        // shown and layout1 hidden; without one, the reverse. Exactly one is visible when
        // showRetry runs.
        View retryView = loadingLayout.statusViews.getRetryView();

        if (NetworkUtils.isConnected(context)) {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.GONE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.VISIBLE);
        } else {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.VISIBLE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.GONE);
        }
        loadingLayout.showRetry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fails early with a clear message when a subclass gives no layout, rather than letting
        // inflate fail.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource id");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy is gone at this point while the fragment object may live on, so the
        // bound view references are released.
        ButterKnife.unbind(this);
    }
}
