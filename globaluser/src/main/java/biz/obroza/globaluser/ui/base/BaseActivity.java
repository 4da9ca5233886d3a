/*
 * Base class for the app's screens. initView registers the activity in
 * MyApplication.activityStack, sets up the toolbar and colors the status bar; onDestroy removes
 * the activity again. Pause and resume are reported to Umeng MobclickAgent. Loading and retry
 * states go through a LoadingManager, whose views come from layouts set once in the static block.
 * initLoading must run before showLoading, showContent or showRetryLayout, since they dereference
 * loadingLayout.
 */
package biz.obroza.globaluser.ui.base;

import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.newwind.views.SafeClickListener;

import com.fenrovio.common.utils.NetworkUtils;
import com.fenrovio.loadandretrymgr.LoadingManager;
import com.fenrovio.loadandretrymgr.OnRetryListener;

public abstract class BaseActivity extends BaseAppCompatActivity {
    static {
        // Runs once when the class loads, so the layout ids are set before any subclass calls
        // LoadingManager.create.
        LoadingManager.retryLayoutId = R.layout.base_view_retry;
        LoadingManager.loadingLayoutId = R.layout.base_view_loading;
    }

    LoadingManager loadingLayout;

    protected void initLoading(View target) {
        // The listener receives the retry view only to wire its button; the actual reload happens
        // in onRetry.
        loadingLayout = LoadingManager.create(target, new OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                bindRetryButton(retryView);
            }
        });
    }

    protected void bindRetryButton(View retryView) {
        if (retryView != null) {
            // Expects base_retry_button inside the retry layout; clicks on it route to onRetry.
            View button = retryView.findViewById(R.id.base_retry_button);
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onRetry();
                }
            });
        }
    }

    protected abstract Toolbar getToolbar();

    @ColorInt
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.colorPrimaryDark);
    }

    /**
     * Does nothing by default; subclasses override it to reload their data.
     */
    protected void onRetry() {
    }

    protected void showRetryLayout() {
        View retryView = loadingLayout.statusViews.getRetryView();

        // Exactly one of the two panels is visible: base_retry_layout1 when the device is offline,
        // base_retry_layout2 when it is connected.
        if (NetworkUtils.isConnected(this)) {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.GONE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.VISIBLE);
        } else {
            retryView.findViewById(R.id.base_retry_layout1).setVisibility(View.VISIBLE);
            retryView.findViewById(R.id.base_retry_layout2).setVisibility(View.GONE);
        }
        loadingLayout.showRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the add in initView; List.remove(Object) drops the first match and does nothing
        // if the activity was never added.
        MyApplication.activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    protected void showLoading() {
        loadingLayout.showLoading();
    }

    protected void showContent() {
        loadingLayout.showContent();
    }

    @Override
    protected void initView() {
        // Activities are appended in the order they run initView, which is what getTopActivity
        // treats as top.
        MyApplication.activityStack.add(this);

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle("");
            // The LoadingManager is created on the toolbar view, and only when a toolbar exists.
            initLoading(getToolbar());
            toolbar.setNavigationOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Uses getStatusBarColor, which defaults to colorPrimaryDark; subclasses override it to
        // change the color.
        com.fenrovio.common.statusbar.StatusBarUtils.setColor(this, getStatusBarColor());
    }
}
