package biz.obroza.newwind.ui.map;

import static biz.obroza.newwind.ui.devices.DeviceScreens.idle;
import static biz.obroza.newwind.ui.devices.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.ui.base.ShareBottomDialogFragment;
import biz.obroza.newwind.ui.base.WebFragment;
import biz.obroza.newwind.ui.main.MainActivity;

import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The air map screens against the backend's seeded cities (the user's city is 北京, AQI 82; the capitals are
 * 北京, 上海, 石家庄, 杭州, 广州 and 成都; 河北 holds 石家庄 168, 唐山 215 and 保定 305).
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void rankingListsTheCitiesByAqiAndReversesOnTheSwitch() {
        final AirRankingFragment ranking = openRanking();
        assertEquals(Arrays.asList("北京", "保定", "唐山", "石家庄", "成都", "绵阳", "北京", "杭州", "上海", "宁波", "广州",
                "温州", "深圳", "珠海"), cityNames(ranking));
        assertEquals(ranking.adapter.getItem(1).publishDate, text(R.id.publishTimeTv));

        click(ranking.rankIcon);
        waitFor(() -> cityNames(ranking).get(1).equals("珠海"));
        assertEquals(Arrays.asList("北京", "珠海", "深圳", "温州", "广州", "宁波", "上海", "杭州", "北京", "绵阳", "成都",
                "石家庄", "唐山", "保定"), cityNames(ranking));
    }

    @Test
    public void aProvinceShowsOnlyItsCities() {
        final AirRankingFragment ranking = openRanking();
        click(main.findViewById(R.id.rankProvinceLayout));
        assertTrue(ranking.dropdownMenu.isShowing());
        View hebei = ((ViewGroup) ranking.dropdownMenu.getChildAt(0)).getChildAt(3);
        assertEquals("河北", ((TextView) hebei).getText().toString());

        click(hebei);
        waitFor(() -> cityNames(ranking).size() == 3);
        assertEquals(Arrays.asList("保定", "唐山", "石家庄"), cityNames(ranking));
        assertEquals("河北", ranking.rankProvinceTv.getText().toString());
        assertFalse(ranking.dropdownMenu.isShowing());
    }

    // A screen tall enough for every capital to be on the map at its start zoom.
    @Test
    @Config(qualifiers = "w480dp-h1000dp")
    public void theMapMarksTheCapitalCitiesWhenZoomedOut() {
        MapsInitializer.setNetworkEnable(false);
        openRanking();
        MapMainFragment map = top(MapMainFragment.class);
        map.tabLayout.getTabAt(1).select();
        final AirmapFragment airmap = top(AirmapFragment.class);
        final SupportMapFragment amap = (SupportMapFragment) airmap.getChildFragmentManager().findFragmentById(R.id.mapView);
        waitFor(() -> amap.getMap().getMapScreenMarkers().size() == 6);
        List<String> names = new ArrayList<>();
        for (Marker marker : amap.getMap().getMapScreenMarkers()) {
            names.add(marker.getSnippet().split("\\$")[0]);
        }
        assertEquals(6, names.size());
        assertTrue(names.containsAll(Arrays.asList("北京市 - 北京", "上海市 - 上海", "河北省 - 石家庄", "浙江省 - 杭州",
                "广东省 - 广州", "四川省 - 成都")));
        assertEquals("监测点地图", text(R.id.toolbar_title));
    }

    @Test
    public void theWebMapLoadsItsPage() {
        String page = "http://127.0.0.1:" + TestBackend.get().httpPort() + "/webresource/map/src/index.html";
        System.setProperty("newwind.web.map.url", page);
        try {
            openRanking();
            top(MapMainFragment.class).tabLayout.getTabAt(2).select();
            assertEquals(page, ((WebView) top(WebFragment.class).getView().findViewById(R.id.webView)).getUrl());
            assertEquals("污染地图", text(R.id.toolbar_title));
        } finally {
            System.clearProperty("newwind.web.map.url");
        }
    }

    @Test
    public void aShareChoiceReachesWeChatWhichIsAbsent() {
        openRanking();
        click(main.findViewById(R.id.mapShareBtn));
        ShareBottomDialogFragment dialog = top(ShareBottomDialogFragment.class);
        assertTrue(dialog.getDialog().isShowing());

        click(dialog.getDialog().findViewById(R.id.shareTab2));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
    }

    // The ranking as the user opens it: the rank link of Home's weather card.
    private AirRankingFragment openRanking() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> weatherCard() != null);
        click(weatherCard().findViewById(R.id.itemRankLayout));
        final AirRankingFragment ranking = top(AirRankingFragment.class);
        waitFor(() -> ranking.adapter != null && ranking.adapter.getCount() > 0);
        return ranking;
    }

    private View weatherCard() {
        idle();
        RecyclerView pager = (RecyclerView) main.findViewById(R.id.weatherViewPager);
        RecyclerView.ViewHolder holder = pager == null ? null : pager.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static List<String> cityNames(AirRankingFragment ranking) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ranking.adapter.getCount(); i++) {
            AirInfo info = ranking.adapter.getItem(i);
            names.add(info.cityName);
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T top(Class<T> type) {
        idle();
        for (Fragment f : all(main.getSupportFragmentManager().getFragments())) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static List<Fragment> all(List<Fragment> fragments) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : fragments) {
            if (f == null) continue;
            list.add(f);
            list.addAll(all(f.getChildFragmentManager().getFragments()));
        }
        return list;
    }

    private static void click(View view) {
        idle();
        assertTrue(view.performClick());
        idle();
    }
}
