/*
 * Drives the account tab of MainActivity with Robolectric against the test backend. Each test logs
 * in through LoginActivity, opens the tab through openAccount, and reads the views of the
 * fragments it reaches by tapping. Fragments are looked up by their class name, used as the
 * fragment tag. Every tap and lookup first idles the main looper, so posted work and network
 * callbacks have run before the assertions. The update tests instead set the installed versionCode
 * before opening the tab, then judge the result by which dialog or toast is left.
 */
package biz.obroza.newwind.ui.account;

import static biz.obroza.newwind.ui.devices.DeviceScreens.idle;
import static biz.obroza.newwind.ui.devices.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.ui.main.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account tab against the backend's demo account 13800138000: air beans +50, +30, -20 (60), one air tree; the
 * server's release is versionCode 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The current test's MainActivity controller. It stays null when a test never opens the tab,
     * which closeScreens checks.
     */
    private ActivityController<MainActivity> screen;
    /**
     * The activity under screen. top searches its support fragment manager.
     */
    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        // Called once per class, before any test, so the backend the screens talk to is in place
        // from the first request.
        TestBackend.get();
    }

    // Destroying the screens takes their fragments off the event bus, which outlives each test.
    @After
    public void closeScreens() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tabShowsTheMaskedPhoneAndTheCounts() {
        login();
        final AccountMainFragment account = openAccount();
        // The count arrives from the backend after the tab is shown. The test waits for 60, the
        // sum 50 + 30 - 20 of the seeded records, before reading the other fields.
        waitFor(() -> account.accountBeanNumTv.getText().toString().equals("60"));
        // The middle four digits of 13800138000 are masked: 138, then ****, then 8000.
        assertEquals("138****8000", account.accountPhoneTv.getText().toString());
        assertEquals("1", account.accountTreeNumTv.getText().toString());
    }

    @Test
    public void myBeansShowTheirValueRecordsAndDetail() {
        login();
        final AccountMainFragment account = openAccount();
        waitFor(() -> account.accountBeanNumTv.getText().toString().equals("60"));
        // Tapping the bean row pushes MyBeanFragment onto MainActivity's own fragment manager,
        // where top finds it.
        click(account.getView().findViewById(R.id.accountBeanLayout));
        final MyBeanFragment beans = top(MyBeanFragment.class);
        assertEquals("60", beans.personBeanNumTv.getText().toString());
        assertEquals("3.00", beans.beanPriceTv.getText().toString());
        // the header row, then the newest three records
        waitFor(() -> beans.listView.getAdapter().getItemCount() == 4);
        // Records run newest first. Position 1 is the -20 spend and position 3 the oldest +50
        // earning.
        assertEquals("兑换空气树", text(row(beans.listView, 1), R.id.personDealTitleTv));
        assertEquals("-20", text(row(beans.listView, 1), R.id.personDetailNumTv));
        assertEquals("+50", text(row(beans.listView, 3), R.id.personDetailNumTv));

        // Tapping the header row opens the detail list, which holds all three records without a
        // header.
        click(row(beans.listView, 0));
        BeanDetailFragment detail = top(BeanDetailFragment.class);
        assertEquals(3, detail.listView.getAdapter().getItemCount());
    }

    @Test
    public void myTreesShowTheirValueRecordsAndDetail() {
        login();
        final AccountMainFragment account = openAccount();
        waitFor(() -> account.accountTreeNumTv.getText().toString().equals("1"));
        click(account.getView().findViewById(R.id.accountTreeLayout));
        final MyTreeFragment trees = top(MyTreeFragment.class);
        assertEquals("1", trees.personBeanNumTv.getText().toString());
        assertEquals("100.00", trees.treePriceTv.getText().toString());
        // 2 is the header row plus the one seeded tree record.
        waitFor(() -> trees.listView.getAdapter().getItemCount() == 2);

        click(row(trees.listView, 0));
        TreeDetailFragment detail = top(TreeDetailFragment.class);
        assertEquals(1, detail.listView.getAdapter().getItemCount());
        // The detail list has no header, so the single tree record is at position 0.
        assertEquals("+1", text(row(detail.listView, 0), R.id.personDetailNumTv));
    }

    @Test
    public void logoutAfterConfirmClearsTheTokenAndOpensLogin() {
        login();
        AccountMainFragment account = openAccount();
        // Registered just before the tap and unregistered in finally. The default bus outlives the
        // test, so only the events caused by the logout are recorded.
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        try {
            click(account.getView().findViewById(R.id.accountLogoutLayout));
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("退出后将无法监控安装设备的环境质量，是否确定退出？", confirm.getContentView().getText().toString());
            // Pressing the positive action confirms the logout. The idle after it lets the
            // logout's callbacks run before the state is checked.
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertFalse(MyApplication.isLogin());
        // The token key must hold an empty string afterwards. The null default passed here would
        // only come back if the key were missing.
        assertEquals("", PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getString("SP_KEY_TOKEN", null));
        // Exactly one LoginEvent is expected, and its isLogin flag is false.
        assertEquals(1, events.seen.size());
        assertFalse(events.seen.get(0).isLogin);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The tab's fragment is still alive under the login screen and now shows its login-state
        // label.
        assertEquals(View.VISIBLE, account.accountLoginStateTv.getVisibility());
    }

    @Test
    public void updateCheckWithANewerReleaseShowsTheUpdateDialog() {
        final PersonalAboutFragment about = checkUpdateAtVersion(0);
        // The checking dialog is up while the release is fetched. Once it closes, installed 0
        // against release 1 must have left the update dialog as the latest dialog.
        waitFor(() -> !about.checkingDialog.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((MaterialDialog) shown).getTitleView().getText().toString());
        assertTrue(shown.isShowing());
    }

    @Test
    public void updateCheckWithoutANewerReleaseSaysSo() {
        final PersonalAboutFragment about = checkUpdateAtVersion(1);
        waitFor(() -> !about.checkingDialog.isShowing());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // No dialog was shown after the checking dialog, so it is still the latest one, and the
        // toast is the only outcome.
        assertTrue(ShadowDialog.getLatestDialog() == about.checkingDialog);
    }

    // The about page's "check for update" with the installed app at the given versionCode.
    private PersonalAboutFragment checkUpdateAtVersion(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the versionCode straight into the shadow package manager's stored PackageInfo, so
        // the version the app reads for itself is the one each test needs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        AccountMainFragment account = openAccount();
        // The about row opens PersonalAboutFragment on MainActivity's fragment manager.
        click(account.getView().findViewById(R.id.accountTabAboutLayout));
        PersonalAboutFragment about = top(PersonalAboutFragment.class);
        click(about.getView().findViewById(R.id.personalAboutUpdateLayout));
        // The checking dialog must be showing right after the tap, so the later wait for it to
        // close means the check has finished.
        assertTrue(about.checkingDialog.isShowing());
        return about;
    }

    /**
     * Collects each LoginEvent delivered while it is registered, in order of delivery.
     */
    public static class LoginEvents {
        final List<LoginEvent> seen = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            seen.add(event);
        }
    }

    private AccountMainFragment openAccount() {
        // setup() runs create, start, resume and visible, so the activity is on screen before the
        // tab is tapped.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
        click(main.findViewById(R.id.mainTabAccountLv));
        // The account fragment sits in the child fragment manager of the fragment tagged
        // "biz.obroza.newwind.ui.main.MainFragment", under its own class name.
        AccountMainFragment account = (AccountMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag("biz.obroza.newwind.ui.main.MainFragment").getChildFragmentManager()
                .findFragmentByTag(AccountMainFragment.class.getName());
        assertTrue(account.isVisible());
        return account;
    }

    private static void login() {
        // Logs in as the demo account through the real screen.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        idle();
        ((EditText) login.findViewById(R.id.phoneFieldLayout)).setText("13800138000");
        ((EditText) login.findViewById(R.id.pwdFieldLayout)).setText("123456");
        click(login.findViewById(R.id.loginBtn));
        // The test waits until the login screen finishes itself, then runs it through the rest of
        // its lifecycle.
        waitFor(login::isFinishing);
        controller.pause().stop().destroy();
    }

    private <T extends Fragment> T top(Class<T> type) {
        idle();
        // Returns null when no fragment has that tag. It throws ClassCastException when the tag
        // holds another type.
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // Throws NullPointerException when that position has no view holder yet, so callers first
        // wait for the item count.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // The idle before the tap lets pending layout and callbacks finish. The idle after it runs
        // what the click posts. performClick returns false when the view has no click listener,
        // which fails the assertion.
        idle();
        assertTrue(view.performClick());
        idle();
    }
}
