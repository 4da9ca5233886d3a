/*
 * Drives MainActivity against the shared test backend. Two tests sign up a fresh account first;
 * the third plants a token the server does not know. Tabs are switched by clicking the TabLayout's
 * tab views and letting frames draw, and tab pages are found by the fragment tag
 * FragmentPagerAdapter gives each position. The tests check that visited pages keep their views,
 * that a rejected login shows a notice leading to the login screen, and that logging out finishes
 * the main screen.
 */
package biz.obroza.globaluser.ui;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.ui.login.LoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its four tabs, the forced logout when the server ends the login, logout from 我的. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned by each test and destroyed in close.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startBackend() {
        // Started before any test, so ApiClient's Retrofit takes this backend's URL when it is
        // first used.
        TestBackend.get();
    }

    @After
    public void close() {
        // The activity is destroyed after each test so its state does not carry into the next one.
        main.destroy();
    }

    /** Taps the tab at index in the bottom tab bar; the pages scroll to it as the screen draws its frames. */
    private void tab(int index) {
        // The TabLayout's first child is its strip of tab views; clicking the view at index
        // selects that tab.
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // The pager's scroll to the tab advances only as frames are drawn. Three frames are
        // therefore drawn into an off-screen bitmap, each after one second of main-looper time.
        View screen = main.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(canvas);
        }
        idle();
    }

    private View tabView(int index) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; this
        // returns that fragment's current root view.
        return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    @Test
    public void theDeviceAndClassTabsAreTheSameAfterVisitingMine() {
        signUp("abcdef");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(1);
        // After tab 1 is shown, both pages' views are taken for comparison.
        View devices = tabView(0), classes = tabView(1);

        tab(3);
        tab(0);
        tab(1);
        // These must be the same view objects, not just equal ones: visiting 我的 and coming back
        // must not rebuild these pages.
        assertSame(devices, tabView(0));
        assertSame(classes, tabView(1));
    }

    @Test
    public void aLoginTheServerEndedIsClosedAfterItsNotice() {
        // The token is set before the activity starts, so its requests carry a token the server
        // rejects.
        MyApplication.token = "a-token-the-server-does-not-know";
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main looper until the server's answer leads to a MaterialDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录账号异常, 请重新登录", notice.getContentView().getText().toString());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Confirming the notice must clear the saved token and start LoginActivity.
        assertTrue(MyApplication.token.isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggingOutFromMineClosesTheMainScreen() {
        signUp("abcdef");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(3);
        click(main.get(), R.id.personLogoutBtn);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logging out must also finish MainActivity, not just start LoginActivity over it.
        assertTrue("the main screen stays under the login screen", main.get().isFinishing());
    }
}
