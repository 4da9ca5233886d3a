/*
 * Drives the home tab of MainActivity under Robolectric against the shared TestBackend, first as a
 * guest and then as the seeded account after login(). Each test builds the activity through
 * open(), which leaves the home fragment in home, and close() destroys whatever open() built last.
 * Network and MQTT answers come back on other threads, so checks that need them go through
 * waitFor. The helpers read cards through RecyclerView view holders, which exist only for laid-out
 * rows, so they return null rather than fail while a list is being redrawn.
 */
package biz.obroza.newwind.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.req.ReqAreacode;
import biz.obroza.newwind.model.req.ReqNone;
import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;
import biz.obroza.newwind.ui.city.CityListFragment;
import biz.obroza.newwind.ui.home.popup.PopupMenuFragment;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.ui.main.MainActivity;
import biz.obroza.newwind.ui.school.SchoolMainFragment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.byteam.superadapter.SuperAdapter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/** Home, the main screen's first tab, against the backend replacement and its device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {

    /**
     * Set by open(); a test that opens twice must destroy the first activity itself, since close()
     * only sees the last one.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The HomeMainFragment nested inside MainActivity's main fragment, found again on every
     * open().
     */
    private HomeMainFragment home;

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test of the class, so that whatever TestBackend.get() sets up is in
        // place before the first activity sends a request.
        TestBackend.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void homeShowsTheCitysAirAndALoggedInUsersFollowedCities() {
        open();
        // As a guest only one weather page is expected, and its AQI text must arrive from the
        // server before the title is checked.
        waitFor(() -> pages() == 1 && "82".equals(text(weatherPage(0), R.id.itemAqiValTv)));
        assertEquals("北京", home.titleTv.getText().toString());
        // The location icon shows on the first page, which is the page of the current city.
        assertEquals(View.VISIBLE, home.cityLocIv.getVisibility());
        // The guest activity is destroyed before logging in so the next open() builds a fresh one
        // that loads the account's cities; close() then destroys that second activity.
        controller.destroy();

        login();
        // Blocking calls on ApiClient.service talk to the backend directly, without the UI.
        ApiClient.service.addConcernCity(new ReqAreacode("310100")).toBlocking().first();
        try {
            // Read after the follow, so it counts 310100 too; with that as the only followed city,
            // followed is 1 and two pages are expected.
            int followed = ApiClient.service.getConcernCityInfo(new ReqNone()).toBlocking().first().data.size();
            open();
            waitFor(() -> pages() == 1 + followed);
            // The page index depends on where the server lists the city, so it is looked up rather
            // than assumed.
            int shanghai = cityPosition("310100");
            home.weatherViewPager.smoothScrollToPosition(shanghai);
            // The title follows the page the pager settles on, which happens only as the looper
            // runs the scroll.
            waitFor(() -> "上海".equals(home.titleTv.getText().toString()));
            assertEquals("56", text(weatherPage(shanghai), R.id.itemAqiValTv));
            // The location icon is hidden on a followed city's page.
            assertEquals(View.GONE, home.cityLocIv.getVisibility());
        } finally {
            // Runs even when an assertion fails, so the account's followed cities do not carry the
            // extra city into later tests.
            ApiClient.service.delConcernCity(new ReqAreacode("310100")).toBlocking().first();
        }
    }

    @Test
    public void homeShowsTheDevicesWhosePowerSwitchTurnsThemOffAndOn() {
        login();
        // The device is bound before the activity opens so home's first device request already
        // lists it.
        ApiClient.service.bindDevice(new ReqDeviceSN("CY20170001")).toBlocking().first();
        open();
        // The device area stays hidden until the account's device list has arrived.
        waitFor(() -> home.deviceLayout.getVisibility() == View.VISIBLE);
        int position = devicePosition("CY20170001");
        // Only laid-out rows have view holders, so the row is scrolled into view before deviceRow
        // can find it.
        home.deviceViewPager.scrollToPosition(position);
        // the device stand-in answers the status request over MQTT
        waitFor(() -> powerSwitch(position) != null && powerSwitch(position).isEnabled()
                && !getString(R.string.device_offline_hint_txt).equals(text(deviceRow(position), R.id.deviceItemModeTv)));
        assertEquals("旋风净化器", text(deviceRow(position), R.id.deviceItemTitle));
        // Only the start of the PM2.5 text is fixed; what follows the bracket is not checked.
        assertTrue(text(deviceRow(position), R.id.deviceItemPm25Tv).startsWith("23("));

        boolean wasOn = powerSwitch(position).isChecked();
        powerSwitch(position).performClick();
        // The null check covers the row being rebuilt after the click, when its holder is briefly
        // absent.
        waitFor(() -> powerSwitch(position) != null && powerSwitch(position).isChecked() != wasOn);
        // If the device was on, the click turns it off and the mode text must read the off-state
        // text; if it was off, that text must not appear.
        assertEquals(wasOn, "关机状态".equals(text(deviceRow(position), R.id.deviceItemModeTv)));

        // Switched back so the device ends in the state the test found it in.
        powerSwitch(position).performClick();
        waitFor(() -> powerSwitch(position) != null && powerSwitch(position).isChecked() == wasOn);
    }

    @Test
    public void homeWeatherCardShowsTheAqiCircles() {
        open();
        waitFor(() -> "82".equals(text(weatherPage(0), R.id.itemAqiValTv)));
        // The holder at 0 exists because the wait above already read text from that page.
        View circle = home.weatherViewPager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weatherCircleMid);
        // A non-zero size shows the circle was measured and laid out, not just inflated.
        assertTrue(circle.getWidth() > 0 && circle.getHeight() > 0 && circle.getBackground() != null);
    }

    @Test
    public void popupMenuOpensCitiesScannerAndSchoolsAskingGuestsToLogIn() {
        open();
        clickMenu(R.id.menuAddCity);
        // A guest gets the login screen instead of the city list.
        assertStarted(LoginActivity.class);
        clickMenu(R.id.menuAddDevice);
        assertStarted(LoginActivity.class);
        clickMenu(R.id.menuSchool);
        // Schools open without a login, as a fragment pushed on the activity.
        assertTrue(top() instanceof SchoolMainFragment);
        // Back pops the school fragment so the home menu can be clicked again.
        controller.get().onBackPressed();
        idle();

        // Login happens without reopening, so the same home fragment must pick up the logged-in
        // state.
        login();
        clickMenu(R.id.menuAddDevice);
        assertStarted(BaseQrScanActivity.class);
        clickMenu(R.id.menuAddCity);
        assertTrue(top() instanceof CityListFragment);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the fragment transactions posted during setup so the nested home fragment exists.
        idle();
        home = (HomeMainFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("biz.obroza.newwind.ui.main.MainFragment").getChildFragmentManager()
                .findFragmentByTag(HomeMainFragment.class.getName());
        assertTrue(home.isVisible());
    }

    private static void login() {
        // Logs in over the API and hands the account data and password to MyApplication, as the
        // login screen would.
        MyApplication.login(ApiClient.service.login(new ReqLogin("13800138000", "123456")).toBlocking().first().data, "123456");
    }

    private void clickMenu(int id) {
        // performClick returns false when the view has no click listener, which would fail here.
        assertTrue(home.menuView.performClick());
        idle();
        PopupMenuFragment menu = (PopupMenuFragment) home.getChildFragmentManager().findFragmentByTag("HomeMoreDialogFragment");
        assertTrue(menu.getDialog().isShowing());
        assertTrue(menu.getDialog().findViewById(id).performClick());
        idle();
        // After a choice the menu must be dismissed, whether its dialog was cleared or only
        // hidden.
        assertTrue(menu.getDialog() == null || !menu.getDialog().isShowing());
    }

    private Fragment top() {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // The fragment added last is taken as the one on top; an empty list throws
        // IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }

    private static void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private int pages() {
        return home.weatherViewPager.getAdapter().getItemCount();
    }

    private View weatherPage(int position) {
        // Idles first so a pending layout has made the holder available.
        idle();
        RecyclerView.ViewHolder holder = home.weatherViewPager.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private int cityPosition(String cityCode) {
        // Starts at 1 because page 0 is the extra page counted by the 1 in 1 + followed.
        for (int i = 1; i < pages(); i++) {
            if (cityCode.equals(((CityInfo) ((SuperAdapter) home.weatherViewPager.getAdapter()).getItem(i)).cityCode)) {
                return i;
            }
        }
        // A city not on any page fails the test with its code.
        throw new AssertionError(cityCode + " not shown");
    }

    private int devicePosition(String sn) {
        for (int i = 0; i < home.deviceViewPager.getAdapter().getItemCount(); i++) {
            if (sn.equals(((DeviceInfo) ((SuperAdapter) home.deviceViewPager.getAdapter()).getItem(i)).sn)) {
                return i;
            }
        }
        // A serial number not listed fails the test.
        throw new AssertionError(sn + " not listed");
    }

    /** The row as last laid out, or null while the list is being redrawn; waitFor idles the looper. */
    private View deviceRow(int position) {
        RecyclerView.ViewHolder holder = home.deviceViewPager.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private CustomSwitchCompat powerSwitch(int position) {
        View row = deviceRow(position);
        // Null when the row is not laid out, so callers must check before using the switch.
        return row == null ? null : row.findViewById(R.id.switchCompat);
    }

    private static String text(View row, int id) {
        // Null for a missing row, which comparisons with equals treat as not yet shown; a view
        // that is not a TextView throws ClassCastException.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // Runs every task due within the next 50 ms of the paused looper's clock, advancing that
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until done holds, waiting for what the io and MQTT threads post to it; 20 s at most. */
    private static void waitFor(BooleanSupplier done) {
        // A wall-clock deadline, since the answers come from real threads rather than the looper's
        // clock.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!done.getAsBoolean()) {
            // The deadline is checked before each wait, so a condition already true costs only one
            // idle.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            // Runs whatever the poll let in, including UI updates the posted results cause.
            idle();
        }
    }
}
