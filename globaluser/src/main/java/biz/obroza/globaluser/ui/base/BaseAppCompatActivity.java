/*
 * Base activity that, on creation, records screen metrics, inflates the subclass layout and binds
 * its views with ButterKnife, locks portrait orientation, then calls the subclass hooks initView
 * and initData in that order. The navigation helpers start another activity, optionally with
 * extras and optionally finishing this one. The toast helpers skip empty text. Views bound in
 * initContentView are unbound in onDestroy.
 */
package biz.obroza.globaluser.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import butterknife.ButterKnife;

import com.fenrovio.common.utils.ToastUtils;

/**
 * Use this Activity as a base class
 */

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Pixel size and density of the default display, filled in onCreate before any subclass hook
     * runs.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected Context appContext = null;

    /**
     * 启动另一个Activity
     */
    protected void navigateTo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 携带数据启动另一个Activity
     */
    protected void navigateWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the target with no extras instead of failing.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void showToast(String title) {
        if (!TextUtils.isEmpty(title))
            ToastUtils.show(this, title);
    }


    protected void navigateAndFinish(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // finish runs after startActivity, so back navigation from the target skips this activity.
        finish();
    }

    protected void navigateAndFinishWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected void showMessage(String meessage) {
        // Null or empty text is ignored, and unlike showToast this uses the long toast duration.
        if (!TextUtils.isEmpty(meessage))
            ToastUtils.showLong(this, meessage);
    }

    protected void showToastById(@StringRes int id) {
        // No emptiness check here; the resource id goes straight to ToastUtils.
        ToastUtils.show(this, id);
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Layout inflation and view binding happen before initView and initData, so subclasses can
        // use their bound fields in both hooks.
        initContentView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view references bound in initContentView.
        ButterKnife.unbind(this);
    }

    protected void initContentView() {
        // A layout id of 0 is rejected with an exception, and getLayoutId is called again for the
        // real value, so it must return the same id each time.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource id");
        } else {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
    }
}
