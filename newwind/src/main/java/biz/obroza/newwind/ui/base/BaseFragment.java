/*
 * Supplies the shared view and lifecycle plumbing for fragments built on the Fragmentation
 * SupportFragment. onCreateView stores the inflater and container, inflates the subclass layout
 * and binds its views, and onDestroyView unbinds them again. Subclasses supply the layout id and
 * may override onRetry. A load manager wrapped around a chosen view is driven through showLoading,
 * showRetry, showEmpty and showContent, and its retry button calls onRetry. On teardown the
 * fragment is handed to the ref watcher and the child fragment manager field is cleared.
 */
package biz.obroza.newwind.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.MyApplication;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrovio.common.utils.NetworkUtils;
import com.fenrovio.common.utils.ToastUtils;

import java.lang.reflect.Field;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
    protected View rootView;
    /**
     * Set in onAttach to the application context rather than the activity, so keeping it does not
     * hold on to the hosting activity.
     */
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected ViewGroup container;
    protected Unbinder unbinder;

    protected void inflateView(Bundle savedInstanceState) {
        // A layout id of 0 or less skips inflation and binding, and onCreateView then falls back
        // to the superclass view.
        if (getLayoutId() > 0) {
            rootView = layoutInflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
        }
    }

    // ToolBar Setup

    protected void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        });
    }


    // Abstract Methods
    @LayoutRes
    protected abstract int getLayoutId();

    // Methods
    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        startActivity(intent);
    }

    public void openActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtils.showLong(context, message);
    }

    public void showMessage(@StringRes int res) {
        ToastUtils.showLong(context, res);
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtils.show(context, message);
    }

    public void showToast(@StringRes int res) {
        ToastUtils.show(context, res);
    }

    // 加载管理器
    com.fenrovio.loadandretrymgr.LoadingManager loadManager;

    /**
     * Must run before setLoadLayout or any of the show methods, which dereference loadManager
     * without a null check. The anonymous OnRetryListener passes the retry view to setupRetryButton.
     */
    protected void initLoadManager(View target) {
        loadManager = com.fenrovio.loadandretrymgr.LoadingManager.create(target, new com.fenrovio.loadandretrymgr.OnRetryListener() {
            @Override
            public void onRetry(View retryview) {
                setupRetryButton(retryview);
            }
        });
    }

    protected void setLoadLayout(@LayoutRes int retryLayout) {
        loadManager.statusViews.setEmptyLayout(retryLayout);
    }

    // Callers pair these by what they show, not by their names: showContent shows the loading
    // view (before each load), showEmpty the content and showLoading the empty view.
    protected void showLoading() {
        loadManager.showEmpty();
    }

    protected void showRetry() {
        View retryView = loadManager.statusViews.getRetryView();
        // Picks between the two retry layouts by whether the network is connected, hiding one and
        // showing the other before the retry state is shown.
        if (NetworkUtils.isConnected(MyApplication.applicationContext)) {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.GONE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.VISIBLE);
        } else {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.VISIBLE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.GONE);
        }
        loadManager.showRetry();
    }

    protected void showContent() {
        loadManager.showLoading();
    }

    protected void showEmpty() {
        loadManager.showContent();
    }

    protected void setupRetryButton(View retryView) {
        if (retryView != null) {
            retryView.findViewById(R.id.base_retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to the retry button.
     */
    protected void onRetry() {

    }

    /**
     * Unbinding nulls the ButterKnife fields, so subclass callbacks that can outlive the view must
     * null-check them, as WebFragment does.
     */
    protected void releaseViews() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        rootView = null;
        container = null;
        layoutInflater = null;
    }

    protected SupportFragment getParentSupport() {
        Fragment fragment = getParentFragment();
        // Falls back to this fragment when there is no parent or the parent is not a
        // SupportFragment.
        if (fragment instanceof SupportFragment) {
            return (SupportFragment) fragment;
        }
        return this;
    }

    // Fragment Life Cycle Callbacks

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.layoutInflater = inflater;
        this.container = container;
        inflateView(savedInstanceState);
        // Covers subclasses with no layout id, where inflateView leaves rootView unset.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this fragment to watch() of the watcher returned by MyApplication.getRefWatcher.
        MyApplication.getRefWatcher(context).watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the private mChildFragmentManager field of the support Fragment through
            // reflection after detach. A missing or inaccessible field is rethrown as a
            // RuntimeException, so a support library that renames the field fails loudly here.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
