package biz.obroza.globaluser.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;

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

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void initData() {
        final String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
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
}
