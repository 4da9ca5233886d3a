/*
 * Builds the home screen as a ViewPager of four tab fragments, created from class names and linked
 * to a TabLayout whose titles come from a string array resource. While it exists, the activity
 * listens on the default EventBus for UserTokenEvent. On each event it shows a single, reused,
 * non-cancelable dialog whose confirm button calls MyApplication.logout. getToolbar returns null,
 * so BaseActivity.initView sets up no toolbar title, loading manager or back navigation for this
 * screen.
 */
package biz.obroza.globaluser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.UserTokenEvent;
import biz.obroza.globaluser.ui.base.BaseActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页: 底部标签栏下的四个标签页
 */
public class MainActivity extends BaseActivity {

    /**
     * 四个标签页的 Fragment, 按类名创建
     */
    static final String[] TAB_FRAGMENTS = {
            "biz.obroza.globaluser.ui.device.DeviceListFragment",
            "biz.obroza.globaluser.ui.school.SchoolMainFragment",
            "biz.obroza.globaluser.ui.shop.ShopFragment",
            "biz.obroza.globaluser.ui.personal.PersonalFragment"};

    /**
     * Built on the first UserTokenEvent and reused after that, so later events show this same
     * instance instead of building another; it is cleared in onDestroy.
     */
    MaterialDialog tokenDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected Toolbar getToolbar() {
        // Null makes BaseActivity.initView skip toolbar setup and initLoading, so showLoading,
        // showContent and showRetryLayout must not be called here.
        return null;
    }

    @Override
    protected void initData() {
        // Declared final so the anonymous adapter can capture it; getPageTitle indexes it by tab
        // position, so the array needs at least as many entries as TAB_FRAGMENTS.
        final String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 标签页在 onActivityCreated 中注册 EventBus, 视图只能创建一次: 四页都留在 ViewPager 中
        viewPager.setOffscreenPageLimit(TAB_FRAGMENTS.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Creates the fragment by reflection from its class name using its no-argument
                // constructor; FragmentPagerAdapter calls getItem only when the fragment manager
                // holds no fragment for that position.
                return Fragment.instantiate(MainActivity.this, TAB_FRAGMENTS[position]);
            }

            @Override
            public int getCount() {
                return TAB_FRAGMENTS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate and unregistered in onDestroy, so events arrive
        // for the activity's whole life, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    /**
     * 登录失效(服务器返回 1003): 提示后退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tokenDeprecated(UserTokenEvent event) {
        if (tokenDialog == null) {
            // The dialog uses whichever tracked activity is on top when the first event arrives as
            // its context, not necessarily this one.
            Activity topActivity = MyApplication.getTopActivity();
            tokenDialog = new MaterialDialog.Builder(topActivity)
                    .title("提示")
                    .content("您的登录账号异常, 请重新登录")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // logout finishes every tracked activity, including this one, and then
                            // opens LoginActivity.
                            MyApplication.logout();
                        }
                    })
                    .cancelable(false)
                    .build();
        }
        tokenDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissed and dropped so the dialog, which holds an activity context, does not outlive
        // this activity.
        if (tokenDialog != null) {
            tokenDialog.dismiss();
            tokenDialog = null;
        }
    }
}
