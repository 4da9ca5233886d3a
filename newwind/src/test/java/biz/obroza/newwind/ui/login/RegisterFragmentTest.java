/*
 * Covers the register tab of LoginActivity under Robolectric: asking TestBackend for an SMS code,
 * then registering with it. Each test opens LoginActivity, switches to the register tab and keeps
 * its view and SMS button. requestSmsCode checks the button rules and the countdown and returns
 * the code the backend recorded. Results are judged by the toast, whether the activity finishes, a
 * count of LoginEvents reporting a login, and what MyApplication and the preferences hold.
 */
package biz.obroza.newwind.ui.login;

import static biz.obroza.newwind.ui.login.Screens.click;
import static biz.obroza.newwind.ui.login.Screens.idleUntil;
import static biz.obroza.newwind.ui.login.Screens.lastToast;
import static biz.obroza.newwind.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.ui.MyApplication;

import com.fenrovio.common.utils.PrefsHelper;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowToast;

/** The register tab of LoginActivity: an SMS code from the backend replacement, then the account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    private View register;
    /**
     * Kept because several checks read its enabled state and countdown text.
     */
    private Button smsBtn;
    private int loginEvents;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Before
    public void open() {
        // Registered before the activity is built so no event is missed; close() unregisters.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        Screens.idle();
        // The register fragment's view is only read once its tab has been selected.
        click(activity.getWindow().getDecorView(), R.id.registerTab);
        register = activity.registerFragment.getView();
        smsBtn = register.findViewById(R.id.smsBtn);
    }

    @After
    public void close() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        if (event.isLogin) {
            loginEvents++;
        }
    }

    /** Asks for a code for a new phone; the resend button counts down from 30 s. */
    private String requestSmsCode(String phone) {
        // For "13700000001" this types "1370000000", one digit short.
        type(register, R.id.phoneFieldLayout, phone.substring(0, 10));
        assertFalse("SMS button enabled for a ten-digit phone", smsBtn.isEnabled());
        type(register, R.id.phoneFieldLayout, phone);
        assertTrue(smsBtn.isEnabled());

        click(register, R.id.smsBtn);
        idleUntil(() -> "发送成功".equals(lastToast()));
        assertFalse(smsBtn.isEnabled());
        // Either 30 or 29 is accepted, in case one tick has already run.
        assertTrue(smsBtn.getText().toString(), smsBtn.getText().toString().matches("(30|29)秒后重发"));
        // The code is read from TestBackend because the test cannot know it beforehand.
        String code = TestBackend.get().lastSmsCode(phone);
        assertNotNull(code);
        return code;
    }


    @Test
    public void aNewPhoneRegistersWithItsSmsCodeAndIsLoggedIn() {
        // A phone no other test registers, so registration is not refused as a duplicate.
        String phone = "13700000001";
        String code = requestSmsCode(phone);
        type(register, R.id.smsCodeFieldLayout, code);
        // Phone and code alone must not enable the button.
        assertFalse("register button enabled with an empty password", register.findViewById(R.id.registerBtn).isEnabled());
        // typed with a space at its end, which the login tab trims
        type(register, R.id.pwdFieldLayout, "abc123 ");

        click(register, R.id.registerBtn);
        idleUntil(activity::isFinishing);

        assertEquals("注册成功", lastToast());
        assertEquals(1, loginEvents);
        assertTrue(MyApplication.isLogin());
        assertEquals(phone, PrefsHelper.getInstance(activity).getString("SP_KEY_PHONE", ""));
        // Expects code 0 for the password without its trailing space.
        assertEquals(0, ApiClient.service.login(new ReqLogin(phone, "abc123")).toBlocking().first().code);
    }

    @Test
    public void aWrongSmsCodeIsRefusedByTheServer() {
        String phone = "13700000002";
        String code = requestSmsCode(phone);
        // Any code differing from the issued one; 000000 is used unless it happens to be the
        // issued code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(register, R.id.smsCodeFieldLayout, wrong);
        type(register, R.id.pwdFieldLayout, "abc123");

        click(register, R.id.registerBtn);
        idleUntil(() -> "验证码错误".equals(lastToast()));

        assertFalse(activity.isFinishing());
        assertEquals(0, loginEvents);
        // A refused code must not leave anyone logged in.
        assertFalse(MyApplication.isLogin());

        // When the countdown has run out the button offers a new code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s of looper time the countdown has ended.
        assertTrue(smsBtn.isEnabled());
        assertEquals("获取验证码", smsBtn.getText().toString());
    }

    @Test
    public void aSecondVisitCountsDownAgain() {
        requestSmsCode("13700000004");
        // The first activity is destroyed and a new one opened as a second visit would.
        close();
        // Clears the first toast so the second wait sees only the new answer.
        ShadowToast.reset();
        open();
        // The same phone, so the check is that the countdown restarts, not that the phone is new.
        requestSmsCode("13700000004");
    }

    @Test
    public void aMalformedCodeIsRefusedOnThePhone() {
        type(register, R.id.phoneFieldLayout, "13700000009");
        // Five digits, which the screen refuses without a request.
        type(register, R.id.smsCodeFieldLayout, "12345");
        type(register, R.id.pwdFieldLayout, "abc123");

        click(register, R.id.registerBtn);

        assertEquals("验证码有误", lastToast());
        // Focus is moved to the code field so the user can correct it.
        assertEquals(R.id.smsCodeFieldLayout, register.findFocus().getId());
    }
}
