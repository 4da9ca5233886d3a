/*
 * Shows a four-page swipeable guide whose page indicator is tied to the pager through
 * IndicatorViewPager, and hides the indicator on the final page. The adapter creates the page
 * fragments, and the last of them leads on to MainActivity.
 */
package biz.obroza.newwind.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.base.BaseActivity;
import biz.obroza.newwind.views.indicator.FixedIndicatorView;
import biz.obroza.newwind.views.indicator.IndicatorViewPager;
import biz.obroza.newwind.views.viewpager.SViewPager;

import butterknife.BindView;

public class WelcomeActivity extends BaseActivity {
    @BindView(R.id.viewPager)
    SViewPager viewPager;
    @BindView(R.id.indicator)
    FixedIndicatorView mIndicator;
    IndicatorViewPager pagerHelper;

    @Override
    protected Toolbar getToolbar() {
        // Returns null because this screen has no toolbar.
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Enables swiping between the guide pages.
        viewPager.setCanScroll(true);
        mIndicator.setSplitMethod(FixedIndicatorView.SPLIT_METHOD_WRAP);

        // IndicatorViewPager links the indicator to the pager, and the adapter supplies both the
        // pages and one indicator tab per page.
        pagerHelper = new IndicatorViewPager(mIndicator, viewPager);
        pagerHelper.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        pagerHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int position, int preposition) {
                // The second argument is the page now shown: the indicator is hidden on the last page (index 3).
                if (preposition == 3) {
                    mIndicator.setVisibility(View.GONE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class GuidePagerAdapter extends IndicatorViewPager.IndicatorFragmentAdapter {

        public GuidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must stay in step with the branches of getFragmentForPage and with the last-page
            // index 3 checked in initData.
            return 4;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Any position past 2 maps to WelcomeFragmet4, and a new fragment is created on each
            // call.
            return position == 0 ? new WelcomeFragment1() : (
                    position == 1 ? new WelcomeFragment2() : (
                            position == 2 ? new WelcomeFragment3() : new WelcomeFragmet4()
                    )
            );
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Every tab uses the same layout; convertView is reused when given, and attachToRoot
            // is false so the indicator adds the view itself.
            return convertView == null ? LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_indicator_guide, container, false) : convertView;
        }

    }
}
