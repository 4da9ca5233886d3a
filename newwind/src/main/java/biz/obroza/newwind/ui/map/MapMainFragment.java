/*
 * Hosts three map pages (ranking, marker map and web map) under a tab bar and swaps which one is
 * visible, updating the toolbar title and publish-time label. After the enter animation it creates
 * the pages, or finds restored ones, and loads all three into one container with the first one
 * shown. It then listens for tab changes. The share button opens a bottom dialog whose two choices
 * post a MapShareEvent carrying the selected tab index and a flag. Publish times arriving as
 * MapPublishTimeEvent are shown in the label.
 */
package biz.obroza.newwind.ui.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.map.MapPublishTimeEvent;
import biz.obroza.newwind.model.event.map.MapShareEvent;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.ShareBottomDialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapMainFragment extends BaseFragment {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.publishTimeTv)
    TextView publishTimeTv;

    ShareBottomDialogFragment shareDialog;

    /**
     * titleResIds and pages are indexed by tab position: 0 ranking, 1 marker map, 2 web map.
     */
    int[] titleResIds = new int[]{R.string.title_map_rank, R.string.title_map_mark,
            R.string.title_map_web};
    SupportFragment[] pages = new SupportFragment[3];
    /**
     * Position of the tab being left. TabLayout reports the old tab as unselected before the new
     * one as selected, so onTabSelected passes this value to switchTab as the page to hide.
     */
    private int currentTab = 0;

    public static MapMainFragment newInstance() {
        return new MapMainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_main_fragment;
    }

    @Override
    protected void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        setupToolbar(toolbar);

        // A fresh start builds new pages; after restoration the existing child fragments are found
        // by class so that none are duplicated.
        if (savedInstanceState == null) {
            pages[0] = AirRankingFragment.newInstance();
            pages[1] = AirmapFragment.newInstance();
            pages[2] = WebMapFragment.newInstance();

            // Adds all three pages to mapContent and shows the one at index 0.
            loadMultipleRootFragment(R.id.mapContent, 0, pages);

            toolbarTitle.setText(R.string.title_map_rank);
        } else {
            pages[0] = findChildFragment(AirRankingFragment.class);
            pages[1] = findChildFragment(AirmapFragment.class);
            pages[2] = findChildFragment(WebMapFragment.class);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTab(tab.getPosition(), currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        currentTab = tabLayout.getSelectedTabPosition();

        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.mapShareBtn)
    void clickShareBtn() {
        // The dialog is built once and reused for later clicks, and showing it is queued through
        // enqueueAction.
        if (shareDialog == null) {
            initShareDialog();
        }

        enqueueAction(new Runnable() {
            @Override
            public void run() {
                shareDialog.show(getChildFragmentManager(), "ShareBottomDialogFragment");
            }
        });
    }

    private void switchTab(int position, int currentTabPosition) {
        toolbarTitle.setText(titleResIds[position]);
        // For example, moving from tab 0 to tab 2 shows the web map, hides the ranking page and
        // hides the publish-time label, which only the two data tabs show.
        showHideFragment(pages[position], pages[currentTabPosition]);

        if (position != 2) {
            publishTimeTv.setVisibility(View.VISIBLE);
        } else {
            publishTimeTv.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab index becomes the event type, so only the page with that index shares: 1
     * the marker map, 2 the web map. The flag is false from the dialog's first choice and true
     * from its second.
     */
    private void shareMap(boolean circle) {
        EventBus.getDefault()
                .post(new MapShareEvent(tabLayout.getSelectedTabPosition(), circle));
    }

    void initShareDialog() {
        shareDialog = new ShareBottomDialogFragment();
        shareDialog.setShareListener(new ShareBottomDialogFragment.ShareListener() {
            @Override
            public void onTab1Click() {
                shareMap(false);
            }

            @Override
            public void onTab2Click() {
                shareMap(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTime(MapPublishTimeEvent event) {
        // A null time leaves the label untouched; otherwise the label shows the time and is made
        // visible.
        if (event != null && event.getTime() != null) {
            publishTimeTv.setText(event.getTime());
            publishTimeTv.setVisibility(View.VISIBLE);
        }
    }

}
