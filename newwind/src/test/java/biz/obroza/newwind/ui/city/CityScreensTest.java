/*
 * Drives the home weather cards, the AQI detail, and the followed-city list and picker of
 * MainActivity with Robolectric against the test backend. Tests that need an account log in
 * through LoginActivity. They follow cities straight through ApiClient with follow, and read the
 * followed list back from the server with followedCodes to compare with what the screens show.
 * home and main hold the current test's MainActivity. Fragments are found by their class-name tag,
 * and each tap and lookup idles the main looper first. openCityList builds on openHome and also
 * waits for one card per followed city before tapping the title.
 */
package biz.obroza.newwind.ui.city;

import static biz.obroza.newwind.ui.devices.DeviceScreens.idle;
import static biz.obroza.newwind.ui.devices.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.home.CitySelectedEvent;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.home.AqiDetailFragment;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rx.functions.Action1;

/**
 * The AQI detail and the followed-city screens against the backend's seeded areas: the located city is 北京
 * (110100, AQI 82); hot cities 北京, 上海, 广州, 深圳, 杭州, 成都; 河北省 holds 石家庄, 唐山 and 保定.
 */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    /**
     * Kept so that a test can call recreate(). main must be read again from it afterwards.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        // Called once per class, before any test, so the backend is in place for the first
        // request.
        TestBackend.get();
    }

    @Test
    public void detailShowsTheValuesOfTheCity() {
        openHome();
        // Card 0 is the located city, 北京. Its AQI area opens the detail fragment on MainActivity's
        // own manager.
        click(weatherCard().findViewById(R.id.itemAqiLayout));
        final View detail = top(AqiDetailFragment.class).getView();
        // The values arrive from the backend after the fragment is shown, so the test waits for
        // the AQI before reading the rest.
        waitFor(() -> text(detail, R.id.aqiDetailAqiValTv).equals("82"));
        assertEquals("北京", text(detail, R.id.aqiDetailTitleTv));
        assertEquals("良", text(detail, R.id.aqiDetailAqiDescRtv));
        // The six pollutant values are joined into one string, so a failure shows all of them at
        // once.
        assertEquals("59 88 6 41 62 0.8", text(detail, R.id.pm25ValTv) + " " + text(detail, R.id.pm10ValTv) + " "
                + text(detail, R.id.so2ValTv) + " " + text(detail, R.id.no2ValTv) + " " + text(detail, R.id.o3ValTv)
                + " " + text(detail, R.id.coValTv));
        // The bars take integer progress: 59 for PM2.5, and 1 for CO's 0.8.
        assertEquals(59, ((ProgressBar) detail.findViewById(R.id.pm25ProgressBar)).getProgress());
        assertEquals(1, ((ProgressBar) detail.findViewById(R.id.coProgressBar)).getProgress());
    }

    @Test
    public void aHotCityTagFollowsTheCity() {
        login();
        final CityListFragment list = openCityList();
        CitySelectFragment select = openCitySelect(list);
        // Six tags, one per seeded hot city in the order 北京, 上海, 广州, 深圳, 杭州, 成都, so index 1 is 上海.
        waitFor(() -> select.mTagFlowLayout.getChildCount() == 6);
        assertEquals("上海", ((TextView) select.mTagFlowLayout.getChildAt(1)).getText().toString());

        click(select.mTagFlowLayout.getChildAt(1));
        // Following returns the user to the list, which then names the city. The server must also
        // list its code.
        waitFor(() -> rowNames(list).contains("上海"));
        assertTrue(followedCodes().contains("310100"));
        // The picker is gone from the fragment manager once the city is followed.
        assertNull(top(CitySelectFragment.class));
    }

    @Test
    public void aCityOfAProvinceFollowsTheCity() {
        login();
        final CityListFragment list = openCityList();
        final CitySelectFragment select = openCitySelect(list);
        // The adapter may still be null before the province list arrives. Six top-level rows come
        // back, with 河北省 at position 2.
        waitFor(() -> select.listView.getAdapter() != null && select.listView.getAdapter().getItemCount() == 6);
        assertEquals("河北省", text(row(select.listView, 2), R.id.parentText));

        click(row(select.listView, 2));
        // Expanding 河北省 inserts its three cities right after it, giving 6 + 3 = 9 rows. 石家庄, 唐山
        // and 保定 sit at 3, 4 and 5.
        waitFor(() -> select.listView.getAdapter().getItemCount() == 9);
        assertEquals("唐山", text(row(select.listView, 4), R.id.childText));

        click(row(select.listView, 4));
        waitFor(() -> rowNames(list).contains("唐山"));
        assertTrue(followedCodes().contains("130200"));
    }

    @Test
    public void deletingARowUnfollowsTheCity() {
        login();
        // Followed through the API before Home opens, so the list already holds 宁波 when it is
        // shown.
        follow("330200");
        final CityListFragment list = openCityList();
        // rowNames is in adapter order, so the index of 宁波 is also its RecyclerView position.
        int position = rowNames(list).indexOf("宁波");

        // The row's delete control is clicked directly. A success toast and the server's list both
        // confirm the unfollow.
        click(row(list.recyclerView, position).findViewById(R.id.delete_item));
        waitFor(() -> !rowNames(list).contains("宁波"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(followedCodes().contains("330200"));
    }

    @Test
    public void aFollowedCityStaysInTheListWhenTheScreenIsRecreated() {
        login();
        follow("330200");
        openCityList();
        // recreate() destroys and rebuilds the activity, so main is fetched again before top
        // searches its fragment manager.
        home.recreate();
        main = home.get();
        final CityListFragment list = top(CityListFragment.class);
        // The restored list fragment fills its adapter again before the followed city can be
        // checked.
        waitFor(() -> list.adapter != null);
        assertTrue(rowNames(list).contains("宁波"));
    }

    @Test
    public void selectingARowShowsThatCityOnHome() {
        login();
        follow("330300");
        CityListFragment list = openCityList();
        Selections selections = new Selections();
        // Registered only around the tap, so exactly the selection it causes is recorded. The
        // finally block keeps the bus clean for later tests.
        EventBus.getDefault().register(selections);
        try {
            click(row(list.recyclerView, rowNames(list).indexOf("温州")).findViewById(R.id.content));
        } finally {
            EventBus.getDefault().unregister(selections);
        }
        assertEquals(1, selections.events.size());
        // The event is not marked as the located city, and it carries 温州's code.
        assertFalse(selections.events.get(0).isCur);
        assertEquals("330300", selections.events.get(0).cityInfo.cityCode);
        // Choosing a row also closes the list.
        assertNull(top(CityListFragment.class));
    }

    @Test
    public void theHeaderAndTheRowsShowTheWeatherIcons() {
        login();
        follow("130100");
        CityListFragment list = openCityList();
        // The header shows its icon as a background drawable, while the rows show theirs as an
        // ImageView drawable.
        assertNotNull(list.weatherIcon.getBackground());
        View row = row(list.recyclerView, rowNames(list).indexOf("石家庄"));
        assertNotNull(((ImageView) row.findViewById(R.id.weatherIcon)).getDrawable());
    }

    @Test
    public void theCityButtonOnHomeOpensTheList() {
        login();
        openHome();
        click(main.findViewById(R.id.footConcernBtn));
        assertNotNull(top(CityListFragment.class));
    }

    @Test
    public void aLoggedOutUserWhoOpensTheListIsSentToLogin() {
        openHome();
        // While logged out, the title starts LoginActivity instead of opening the list.
        click(main.findViewById(R.id.titleTv));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(top(CityListFragment.class));
    }

    /**
     * Collects each CitySelectedEvent delivered while it is registered.
     */
    public static class Selections {
        final List<CitySelectedEvent> events = new ArrayList<>();

        @Subscribe
        public void onSelected(CitySelectedEvent event) {
            events.add(event);
        }
    }

    // Home as the user sees it, once the located city's weather card is shown.
    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // weatherCard returns null until the pager exists and has laid out its first card.
        waitFor(() -> weatherCard() != null);
    }

    /**
     * Idles, then returns the view of card 0 of the weather pager. It returns null while the pager
     * or that card is not there yet, so waitFor can poll it.
     */
    private View weatherCard() {
        idle();
        RecyclerView pager = (RecyclerView) main.findViewById(R.id.weatherViewPager);
        RecyclerView.ViewHolder holder = pager == null ? null : pager.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    // The list as the user opens it from Home, once Home shows the located city and every followed one.
    private CityListFragment openCityList() {
        openHome();
        // One card for the located city plus one per city the server lists. With two followed
        // cities, 1 + 2 = 3 cards. The count is taken once, before waiting.
        final int cards = 1 + followedCodes().size();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.weatherViewPager)).getAdapter().getItemCount() == cards);
        // The title opens the list when logged in.
        click(main.findViewById(R.id.titleTv));
        final CityListFragment list = top(CityListFragment.class);
        // The list's adapter is null until the followed cities are loaded, and rowNames reads it.
        waitFor(() -> list.adapter != null);
        return list;
    }

    private CitySelectFragment openCitySelect(CityListFragment list) {
        click(list.cityAddBtn);
        return top(CitySelectFragment.class);
    }

    private static void login() {
        // Logs in as the demo account through the real screen and waits until the screen finishes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.phoneFieldLayout)).setText("13800138000");
        ((EditText) login.findViewById(R.id.pwdFieldLayout)).setText("123456");
        click(login.findViewById(R.id.loginBtn));
        waitFor(login::isFinishing);
    }

    private static void follow(String areaCode) {
        final AtomicReference<RespBase> resp = new AtomicReference<>();
        // Calls the API directly, without the UI. The reply is polled for, since it arrives
        // through the client's own scheduling.
        ApiClient.updateArea(areaCode).subscribe(resp::set);
        waitFor(() -> resp.get() != null);
        // A code of 0 is the reply the test requires before it goes on.
        assertEquals(0, resp.get().code);
    }

    private static List<String> followedCodes() {
        final AtomicReference<List<String>> codes = new AtomicReference<>();
        // Collects the cityCode of each city the server lists for the account, in the server's
        // order.
        ApiClient.getCities().subscribe(new Action1<RespBase<List<CityInfo>>>() {
            @Override
            public void call(RespBase<List<CityInfo>> resp) {
                List<String> list = new ArrayList<>();
                for (CityInfo info : resp.data) {
                    list.add(info.cityCode);
                }
                codes.set(list);
            }
        });
        // Polls until the callback has stored the list, then returns it.
        waitFor(() -> codes.get() != null);
        return codes.get();
    }

    /**
     * Lists the row names in adapter order. Tests use indexOf on it as the row position, so a
     * missing city gives -1 and row then fails.
     */
    private static List<String> rowNames(CityListFragment list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            names.add(list.adapter.getItem(i).cityName);
        }
        return names;
    }

    private <T extends Fragment> T top(Class<T> type) {
        idle();
        // Returns null when no fragment has that tag, which is what the tests check after a screen
        // closes.
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // Throws NullPointerException when that position has no view holder yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // Idles before the tap so layout is done, and after it so what the click posts runs. The
        // assertion fails if the view has no click listener.
        idle();
        assertTrue(view.performClick());
        idle();
    }
}
