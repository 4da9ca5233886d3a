/*
 * Covers RegisterActivity under Robolectric against the backend from TestBackend.get(), reading
 * each sent SMS code back through backend.lastSmsCode. The main test reaches registration through
 * the login screen's link, registers, and confirms the account by logging in through ApiClient. It
 * then feeds the Intent the register screen starts back into the still-live login controller with
 * newIntent, expecting MainActivity to start. submit fills the three fields and taps register for
 * the refusal tests. Other tests follow both agreement links into H5Activity and check the SMS
 * countdown on two visits, and each test uses a different phone number.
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
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.H5Activity;

import com.fenrovio.common.utils.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen with the code the backend replacement's SMS gateway sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Kept so tests can read the code the backend sent to a given phone.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndReachesTheMainScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.registerTv);
        Intent intent = nextStarted();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        type(register, R.id.phoneFieldLayout, "13900000001");
        click(register, R.id.smsBtn);
        idleUntil(() -> "发送成功".equals(lastToast()));
        type(register, R.id.smsCodeFieldLayout, backend.lastSmsCode("13900000001"));
        // typed with a space at its end, which the login screen trims
        type(register, R.id.pwdFieldLayout, "abc123 ");
        click(register, R.id.registerBtn);
        idleUntil(() -> "注册成功".equals(lastToast()));
        // The password was typed with a trailing space, yet logging in with "abc123" returns code
        // 0.
        assertEquals(0, ApiClient.service.login(new ReqLogin("13900000001", "abc123")).toBlocking().first().code);

        // Registering also logs the user in: the phone is persisted, and the persisted token
        // matches MyApplication.token.
        assertEquals("13900000001", PrefsHelper.getInstance(register).getString("SP_KEY_PHONE", ""));
        assertEquals(MyApplication.token, PrefsHelper.getInstance(register).getString("SP_KEY_TOKEN", ""));
        // LoginActivity is singleTask: the system hands the intent to the login screen below
        intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent runs the login screen's new-intent path on the existing controller, which must
        // then start MainActivity.
        login.newIntent(intent);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCodeTheServerDidNotSendIsRefused() {
        // This phone never requested a code, so "000000" was not sent to it and the server refuses
        // it.
        RegisterActivity register = submit("13900000002", "000000", "abc123");
        idleUntil(() -> "验证码错误".equals(lastToast()));

        // The request's dialog must be closed again, and no screen is started after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void aMalformedCodeIsRefusedWithoutARequest() {
        // "12a4" has a letter and only four characters, so the local check rejects it with a field
        // error.
        RegisterActivity register = submit("13900000003", "12a4", "abc123");

        assertEquals("验证码有误", error(register, R.id.smsCodeFieldLayout));
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachAgreementLinkOpensItsOwnPage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView label = register.findViewById(R.id.registerRightLabel);
        for (String title : new String[] {"用户协议", "隐私政策"}) {
            // the link's span, as a tap on its text runs it
            int at = label.getText().toString().indexOf(title);
            ((Spanned) label.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(label);

            H5Activity page = Robolectric.buildActivity(H5Activity.class, nextStarted()).setup().get();
            // Each link must open an H5Activity titled with that link's text, which shows the two
            // links open different pages.
            assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }

    @Test
    public void theSmsCountdownRunsAgainOnASecondVisit() {
        for (int visit = 0; visit < 2; visit++) {
            // Cleared for each visit, so the wait below can only be met by this visit's own toast.
            ShadowToast.reset();
            ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
            type(register.get(), R.id.phoneFieldLayout, "13900000004");
            click(register.get(), R.id.smsBtn);
            idleUntil(() -> "发送成功".equals(lastToast()));
            // The label ends in "s" while counting down, and it must do so again on the second
            // visit, after the first screen was destroyed.
            assertTrue(register.get().smsBtn.getText().toString().endsWith("s"));
            register.pause().stop().destroy();
        }
    }

    /** Fills in the register screen and taps 注册. */
    private static RegisterActivity submit(String phone, String code, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phoneFieldLayout, phone);
        type(register, R.id.smsCodeFieldLayout, code);
        type(register, R.id.pwdFieldLayout, password);
        click(register, R.id.registerBtn);
        // Returns right after the tap; each caller waits for a toast itself or reads the field
        // errors.
        return register;
    }
}
