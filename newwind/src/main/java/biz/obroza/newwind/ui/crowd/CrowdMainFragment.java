/*
 * Hosts the crowdfunding web page inside this fragment and sends every link the page tries to
 * follow to a separate H5 screen, so the embedded view stays on its start page. The page URL is
 * read from the system property named below, with a built-in fallback, when the fragment is first
 * lazily initialised. A tap on the installed-devices text opens the school list through the parent
 * fragment. Analytics page start and end are paired with resume and pause.
 */
package biz.obroza.newwind.ui.crowd;

import android.os.Bundle;
import android.support.annotation.Nullable;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.H5Activity;
import biz.obroza.newwind.ui.base.WebFragment;
import biz.obroza.newwind.ui.school.SchoolMainFragment;

import butterknife.OnClick;

import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

public class CrowdMainFragment extends BaseFragment {

    public static CrowdMainFragment newInstance() {
        return new CrowdMainFragment();
    }

    /**
     * Pushes the school list onto the parent's stack rather than this fragment's own child stack.
     */
    @OnClick(R.id.crowdInstalledDevicesTv)
    void clickSchoolDeviceList() {
        getParentSupport().start(SchoolMainFragment.newInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.crowd_main_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The system property, when set, overrides the built-in URL, so another page can be loaded
        // without changing this code.
        WebFragment webFragment = WebFragment.newInstance(System.getProperty("newwind.web.crowd.url", "https://cloud.airapp.example/dqcTools/airMap" +
                "/newCrowdFunding"));
        webFragment.setCallback(new WebFragment.WebCallback() {
            @Override
            public void onTitleChanged(String title) {

            }

            // Returning true tells the web view the URL has been handled, so it does not load the
            // link in place.
            @Override
            public boolean handleUrl(WebView view, String url) {
                // links are opened in a separate H5 page instead of this embedded view
                openActivity(H5Activity.class, H5Activity.newArgs(null, url));
                return true;
            }
        });
        // Places the web fragment as the first child inside the layout's container view.
        loadRootFragment(R.id.container, webFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onResume so that analytics can pair each start with its end.
        MobclickAgent.onPageEnd("众筹H5");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("众筹H5");
    }
}
