/*
 * Base for the app's activities. onCreate records the two contexts and the screen metrics, then
 * inflates the layout and binds views, requests portrait, sets up the toolbar, and finally calls
 * the subclass's initData. Subclasses supply the layout id, the toolbar and initData. Each
 * activity is added to MyApplication in initToolbar and removed in onDestroy.
 */
package biz.obroza.newwind.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.MyApplication;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrovio.common.utils.KeyboardUtils;
import com.fenrovio.common.utils.ToastUtils;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseActivity extends SupportActivity {

    static {
        com.fenrovio.loadandretrymgr.LoadingManager.retryLayoutId = R.layout.base_view_retry;
        com.fenrovio.loadandretrymgr.LoadingManager.loadingLayoutId = R.layout.base_view_loading;
        com.fenrovio.loadandretrymgr.LoadingManager.emptyLayoutId = R.layout.base_simple_empty_view;
    }

    protected int screenWidth;
    protected int screenHeight;
    protected float screenDensity;

    protected Context activity = null;
    protected Context appContext = null;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected void initContentView() {
        // A subclass returning 0 fails here before setContentView is reached.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource classId");
        }

        setContentView(getLayoutId());
        // Kept so onDestroy can release the bindings made here.
        unbinder = ButterKnife.bind(this);
    }

    //abstract methods you must extends

    protected abstract Toolbar getToolbar();

    @ColorInt
    protected int getPrimaryColor() {
        return getResources().getColor(R.color.colorPrimaryDark);
    }

    protected void initToolbar() {
        // Registration happens here rather than in onCreate, so a subclass overriding initToolbar
        // without calling super is never added, though onDestroy still removes it.
        MyApplication.addActivity(this);
        if (getToolbar() != null) {
            getToolbar().setTitle("");
            setSupportActionBar(getToolbar());
            // Subclasses can replace this listener later, for example in initData, because
            // initData runs after initToolbar.
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Sits outside the null check, so it runs even for activities without a toolbar.
        com.fenrovio.common.statusbar.StatusBarUtils.setColor(this, getPrimaryColor());
    }

    protected void showToast(String msg) {
        // Null or empty messages are ignored. Both helpers use the application context, not the
        // activity.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(appContext, msg);
        }
    }

    protected void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLong(appContext, msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenDensity = metric.density;
        screenWidth = metric.widthPixels;// 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
        // Order matters: initContentView must bind the views before initToolbar calls getToolbar,
        // and initData runs last so it can use every bound field.
        initContentView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initToolbar();
        initData(savedInstanceState);
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bindings are released after super.onDestroy, so subclass view fields are null from here
        // on.
        unbinder.unbind();
        MyApplication.removeActivity(this);
    }

    @Override
    public void pop() {
        KeyboardUtils.hideKeyboard(this);
        super.pop();
    }

    /**
     * With null args the intent carries no extras.
     */
    protected void startPage(Class<?> targetClz, Bundle args) {
        Intent intent = new Intent(this, targetClz);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }
}
