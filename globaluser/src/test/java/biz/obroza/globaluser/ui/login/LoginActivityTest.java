/*
 * Checks LoginActivity under Robolectric against the backend from TestBackend.get() and its seeded
 * PHONE/PASSWORD account. Each test gets a fresh screen from open, which close destroys
 * afterwards. A successful login must store the token and phone in PrefsHelper, finish the screen
 * and start MainActivity. Malformed input must be refused with field errors before any progress
 * dialog appears. A wrong password must end with the server's message, the screen still open and
 * no token saved.
 */
package biz.obroza.globaluser.ui.login;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.error;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.MyApplication;

import com.fenrovio.common.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** LoginActivity against the backend replacement's seeded account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "123456";

    /**
     * Rebuilt before each test and destroyed after it, so no login screen carries over between
     * tests.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Before
    public void open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void aRegisteredUserLogsInToTheMainScreenWithItsFourTabs() {
        type(activity, R.id.phoneFieldLayout, PHONE);
        type(activity, R.id.pwdFieldLayout, PASSWORD);
        click(activity, R.id.loginBtn);
        // The screen finishes only after the request has succeeded, so this wait also covers the
        // asynchronous login.
        idleUntil(activity::isFinishing);

        assertEquals("登录成功", lastToast());
        PrefsHelper prefs = PrefsHelper.getInstance(activity);
        // The in-memory token must be non-empty and equal the persisted one, and the phone is
        // stored next to it.
        assertFalse(MyApplication.token.isEmpty());
        assertEquals(MyApplication.token, prefs.getString("SP_KEY_TOKEN", ""));
        assertEquals(PHONE, prefs.getString("SP_KEY_PHONE", ""));

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // created only: the tabs' own fragments are not in the build yet (globaluser/pom.xml excludes)
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        TabLayout tabs = mainActivity.findViewById(R.id.tabLayout);
        // The tab count is checked, then the first and last tabs by their labels.
        assertEquals(4, tabs.getTabCount());
        assertEquals("设备", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(3).getText());
    }

    @Test
    public void aMalformedPhoneIsRefusedWithoutARequest() {
        // Ten digits, one short of the eleven in PHONE, trigger the format error.
        type(activity, R.id.phoneFieldLayout, "1380013800");
        type(activity, R.id.pwdFieldLayout, PASSWORD);
        click(activity, R.id.loginBtn);

        assertEquals("手机号码格式有误", error(activity, R.id.phoneFieldLayout));
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFiveCharacterPasswordIsRefusedWithoutARequest() {
        type(activity, R.id.phoneFieldLayout, PHONE);
        type(activity, R.id.pwdFieldLayout, "12345");
        click(activity, R.id.loginBtn);

        assertEquals("密码不能小于6位", error(activity, R.id.pwdFieldLayout));
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServersRefusalOfAWrongPasswordIsShown() {
        type(activity, R.id.phoneFieldLayout, PHONE);
        type(activity, R.id.pwdFieldLayout, "654321");
        click(activity, R.id.loginBtn);
        // The refusal arrives asynchronously, so the test waits for the server's message as a
        // toast.
        idleUntil(() -> "用户名或密码错误".equals(lastToast()));

        // The request's progress dialog must be dismissed again, the screen must stay open, and no
        // token may have been stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(PrefsHelper.getInstance(activity).getString("SP_KEY_TOKEN", "").isEmpty());
    }
}
