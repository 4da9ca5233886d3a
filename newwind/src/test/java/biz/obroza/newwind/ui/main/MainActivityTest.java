/*
 * Covers MainActivity's own behaviour under Robolectric against TestBackend: the
 * confirm-before-exit Back handling, and what happens when the server refuses a stored token. Back
 * timing uses the paused looper's clock, advanced by idle; the token case waits on real time,
 * since the refusal arrives from a network thread. Each test builds its own activity and close()
 * destroys it.
 */
package biz.obroza.newwind.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.req.login.ReqResetPwd;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.login.LoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: leaving it with Back, and a login the server no longer accepts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test of the class, so the backend is set up before the first
        // request.
        TestBackend.get();
    }

    /**
     * The seeded account the token test logs in with.
     */
    private static final String PHONE = "13800138000";

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void backAsksOnceMoreBeforeLeaving() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Lets tasks posted during setup run before Back is pressed.
        idle(50);

        main.onBackPressed();
        // The first press only warns and keeps the activity open.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the second press counts only within 1.5 s
        idle(1600);
        // At 1600 ms this press is past the 1.5 s window, so it only warns again and starts a new
        // window.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Pressed with no time passing, within the window of the press before, so the activity
        // finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tokenTheServerRefusesShowsTheReloginDialog() {
        // Stores a token the server accepts at this point.
        MyApplication.login(ApiClient.service.login(new ReqLogin(PHONE, "123456")).toBlocking().first().data, "123456");
        // a password reset (here to the same password) ends the tokens given before it
        ApiClient.service.getSmsCode(new ReqSmscode("resetPW", PHONE)).toBlocking().first();
        // Reads the code TestBackend issued for the reset request just made.
        ApiClient.service.resetPassword(new ReqResetPwd(PHONE, TestBackend.get().lastSmsCode(PHONE), "123456")).toBlocking().first();
        // Built after the reset, so the stored token is refused when the activity contacts the
        // server.
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        // A wall-clock deadline of 5 s, as the refusal comes from a network thread.
        long end = System.currentTimeMillis() + 5000;
        while (!(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            // Runs only the tasks already due, without advancing the looper's clock.
            idle(0);
        }
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录账号异常, 请重新登录", dialog.getContentView().getText().toString());
        assertTrue(dialog.isShowing());

        // Confirming must log the user out and start the login screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(50);
        assertFalse(MyApplication.isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
