/*
 * Shows a web map page in an embedded WebFragment and shares a link to it. The page address comes
 * from the system property newwind.web.map.url, with a built-in default, both when loading and
 * when sharing. The fragment registers with EventBus after loading that child and unregisters in
 * onDestroy. It answers only MapShareEvents of type 2, which is its tab index in MapMainFragment.
 */
package biz.obroza.newwind.ui.map;

import android.os.Bundle;
import android.support.annotation.Nullable;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.map.MapShareEvent;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.WebFragment;
import biz.obroza.newwind.utils.ShareUtils;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebMapFragment extends BaseFragment {

    public static WebMapFragment newInstance() {
        return new WebMapFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_webmap_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        loadRootFragment(R.id.container,
                WebFragment.newInstance(System.getProperty("newwind.web.map.url", "https://cloud.airmap.example/webresource/map/src/index.html")));

        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page start and end use the same name so the analytics calls in onResume and onPause pair
        // up.
        MobclickAgent.onPageStart("Map:实况");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Map:实况");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShare(MapShareEvent event) {
        if (event != null && event.getType() == 2) {
            // The shared link adds status=share and a time equal to the current milliseconds minus
            // MyApplication.timeOff; at 1000 ms with an offset of 200 it carries time=800.
            ShareUtils.share(
                    System.getProperty("newwind.web.map.url", "https://cloud.airmap.example/webresource/map/src/index.html") + "?status=share&time="
                            + (System.currentTimeMillis() - MyApplication.timeOff),
                    "全国空气质量实况图", "全国空气质量实况图", null, event.isEnabled());
        }
    }

}
