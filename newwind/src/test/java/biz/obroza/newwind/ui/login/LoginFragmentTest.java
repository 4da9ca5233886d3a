/*
 * Covers the login tab of LoginActivity under Robolectric, using the seeded phone and password
 * against TestBackend. Each test gets a freshly built activity and a view of its login fragment,
 * and the test registers on EventBus to count LoginEvents reporting a login. Success, a local
 * refusal and a server refusal are told apart by the toast, the progress dialog, whether the
 * activity finishes and that count.
 */
package biz.obroza.newwind.ui.login;

import static biz.obroza.newwind.ui.login.Screens.click;
import static biz.obroza.newwind.ui.login.Screens.idleUntil;
import static biz.obroza.newwind.ui.login.Screens.lastToast;
import static biz.obroza.newwind.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.ui.MyApplication;

import com.fenrovio.common.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The login tab of LoginActivity against the backend replacement's seeded account. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * The seeded account, also used by the other test classes.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "123456";

    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    private View login;
    /**
     * Counts only events with isLogin set; reset for each test since JUnit builds a new instance
     * per test.
     */
    private int loginEvents;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Before
    public void open() {
        // Registered before the activity is built so no event is missed; close() unregisters, so
        // the test instance does not stay subscribed after its test.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        Screens.idle();
        // Idling first lets the fragment be attached so getView() is not null.
        login = activity.loginFragment.getView();
    }

    @After
    public void close() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Events reporting a logout are ignored.
        if (event.isLogin) {
            loginEvents++;
        }
    }

    @Test
    public void aRegisteredUserLogsIn() {
        type(login, R.id.phoneFieldLayout, PHONE);
        // A phone alone must not enable the button.
        assertFalse("login button enabled with an empty password", login.findViewById(R.id.loginBtn).isEnabled());
        type(login, R.id.pwdFieldLayout, PASSWORD);
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());

        click(login, R.id.loginBtn);
        // The activity finishes once the server has accepted the login.
        idleUntil(activity::isFinishing);

        assertEquals("登录成功", lastToast());
        // Exactly one event, so a login is not announced twice.
        assertEquals(1, loginEvents);
        assertTrue(MyApplication.isLogin());
        PrefsHelper prefs = PrefsHelper.getInstance(activity);
        // The token kept in MyApplication must match the stored one, so it outlives the process.
        assertEquals(MyApplication.userToken, prefs.getString("SP_KEY_TOKEN", ""));
        assertEquals(PHONE, prefs.getString("SP_KEY_PHONE", ""));
    }

    @Test
    public void aFiveCharacterPasswordIsRefusedWithoutARequest() {
        type(login, R.id.phoneFieldLayout, PHONE);
        // Five characters, one fewer than the six the screen requires.
        type(login, R.id.pwdFieldLayout, "12345");

        click(login, R.id.loginBtn);

        assertEquals("密码不能小于6位", lastToast());
        // No dialog shows no request was sent.
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServersRefusalOfAWrongPasswordIsShown() {
        type(login, R.id.phoneFieldLayout, PHONE);
        type(login, R.id.pwdFieldLayout, "654321");

        click(login, R.id.loginBtn);
        // Wrong password for the seeded phone, so the refusal comes from the server.
        idleUntil(() -> "用户名或密码错误".equals(lastToast()));

        // A dialog was shown for the request, so it is not null, and it must be closed after the
        // refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(0, loginEvents);
    }
}
