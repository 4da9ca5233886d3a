/*
 * Exercises the password-reset screen under Robolectric against the backend from
 * TestBackend.get(), whose lastSmsCode returns the code it last sent to a phone. The main test
 * registers PHONE through ApiClient directly and opens the reset screen by replaying the Intent
 * from the login screen's link. It then resets the password, logs in on the still-live login
 * screen, and checks that the old password is refused. The other tests check that malformed input
 * is rejected on the device and that the SMS countdown starts again on a fresh screen.
 */
package biz.obroza.globaluser.ui.login;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.error;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.req.ReqRegister;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.net.api.ApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resetting a password from the login screen with the code the backend replacement's SMS gateway sent. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    private static final String PHONE = "13900000011";

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
    }

    @Test
    public void aUserResetsThePasswordWithTheSmsCodeAndLogsInWithTheNewOne() {
        // Registration needs a code first, so a REGISTER code is requested and read back from the
        // backend. toBlocking waits for each reply, so the account exists before any screen opens.
        ApiClient.service.getSmsCode(new ReqSmscode(ReqSmscode.REGISTER, PHONE)).toBlocking().first();
        ApiClient.service.register(new ReqRegister(PHONE, "old123", backend.lastSmsCode(PHONE))).toBlocking().first();

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.forgetPwdTv);
        // The reset screen is built from the exact Intent the login screen's tap started, so it
        // receives whatever extras that Intent carries.
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, nextStarted()).setup().get();

        type(forget, R.id.phoneFieldLayout, PHONE);
        click(forget, R.id.smsBtn);
        idleUntil(() -> "发送成功".equals(lastToast()));
        type(forget, R.id.smsCodeFieldLayout, backend.lastSmsCode(PHONE));
        // typed with a space at its end, as on the login screen below
        type(forget, R.id.pwdFieldLayout, "new123 ");
        click(forget, R.id.confirmBtn);
        // The screen finishes itself after a successful reset, so waiting for that also waits for
        // the request to return.
        idleUntil(forget::isFinishing);
        assertEquals("修改成功", lastToast());

        type(login.get(), R.id.phoneFieldLayout, PHONE);
        type(login.get(), R.id.pwdFieldLayout, "new123 ");
        click(login.get(), R.id.loginBtn);
        idleUntil(() -> "登录成功".equals(lastToast()));
        // The old password now gets code 2001 instead of 0, the success code seen elsewhere, so
        // the reset really replaced it on the server.
        assertEquals(2001, ApiClient.service.login(new ReqLogin(PHONE, "old123")).toBlocking().first().code);
    }

    @Test
    public void aMalformedPhoneIsRefusedWithoutARequest() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // Ten digits starting with 2 fail the phone format check. The null toast afterwards shows
        // that no code request reported success.
        type(forget, R.id.phoneFieldLayout, "2390000001");
        click(forget, R.id.smsBtn);

        assertEquals("手机号码格式有误", error(forget, R.id.phoneFieldLayout));
        assertNull(lastToast());
    }

    @Test
    public void aShortNewPasswordIsRefusedWithoutARequest() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.phoneFieldLayout, PHONE);
        type(forget, R.id.smsCodeFieldLayout, "123456");
        type(forget, R.id.pwdFieldLayout, "12345");
        click(forget, R.id.confirmBtn);

        assertEquals("密码不能小于6位", error(forget, R.id.pwdFieldLayout));
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSmsCountdownRunsAgainOnASecondVisit() {
        for (int visit = 0; visit < 2; visit++) {
            // Toasts are cleared on each visit, so the second visit's wait can't be satisfied by
            // the first visit's 发送成功.
            ShadowToast.reset();
            ActivityController<ForgetActivity> forget = Robolectric.buildActivity(ForgetActivity.class).setup();
            type(forget.get(), R.id.phoneFieldLayout, "13800138000");
            click(forget.get(), R.id.smsBtn);
            idleUntil(() -> "发送成功".equals(lastToast()));
            // A label ending in "s" is the running countdown; the second visit must show it too,
            // after the first screen was destroyed.
            assertTrue(forget.get().smsBtn.getText().toString().endsWith("s"));
            forget.pause().stop().destroy();
        }
    }
}
