/*
 * Shows the first-launch welcome pages: four images in a swipeable pager with a tab indicator tied
 * to it. initData links indicator and pager through IndicatorViewPager and gives them an adapter
 * that makes one WelcomeFragment per image.
 */
package biz.obroza.globaluser.ui.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseAppCompatActivity;
import biz.obroza.newwind.views.indicator.FixedIndicatorView;
import biz.obroza.newwind.views.indicator.IndicatorViewPager;
import biz.obroza.newwind.views.viewpager.SViewPager;

import butterknife.Bind;

public class WelcomeActivity extends BaseAppCompatActivity {


    @Bind(R.id.viewPager)
    SViewPager viewPager;
    @Bind(R.id.indicator)
    FixedIndicatorView mIndicator;

    IndicatorViewPager indicatorPager;


    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity;
    }

    @Override
    protected void initData() {
        // Swiping between pages is switched on for this pager.
        viewPager.setCanScroll(true);
        mIndicator.setSplitMethod(FixedIndicatorView.SPLIT_METHOD_WRAP);

        indicatorPager = new IndicatorViewPager(mIndicator, viewPager);
        indicatorPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The page count follows imageResIds, so adding a drawable adds a page. Positions index that
     * array and are valid from 0 to 3.
     */
    private class WelcomePagerAdapter extends IndicatorViewPager.IndicatorFragmentAdapter {

        final int[] imageResIds = {R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4};

        public WelcomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return WelcomeFragment.newInstance(imageResIds[position]);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A tab view is inflated only when none is recycled. Every tab uses the same
                // layout, with no per-position content.
                convertView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.base_indicator_guide, container, false);
            }
            return convertView;
        }

    }

}
