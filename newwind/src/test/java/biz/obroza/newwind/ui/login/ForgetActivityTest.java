/*
 * Covers password reset in ForgetActivity under Robolectric against TestBackend, reached from
 * LoginActivity's link or built directly. Helpers from Screens type into fields, click and run the
 * main looper until a condition holds. Answer lets the tests wait on an ApiClient call outside the
 * UI, which registerAccount uses to create a fresh account first. SMS codes are read back from
 * TestBackend after each request rather than being known in advance.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.req.login.ReqRegister;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.RespSms;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

/** Resetting a forgotten password with an SMS code, from the login screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test of the class, so the backend is set up before the first
        // request.
        TestBackend.get();
    }

    /** Waits for one call's answer; a refusal fails the test. */
    static class Answer<T> extends Subscriber<T> {
        /**
         * Set only on completion; values passed to onNext are ignored.
         */
        boolean done;

        @Override
        public void onCompleted() {
            // The test waits on this flag through idleUntil.
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            // A failed call is raised as an AssertionError instead of being ignored, and done
            // stays false.
            throw new AssertionError(e);
        }

        @Override
        public void onNext(T t) {
        }
    }

    /** An account of the backend replacement, made the way the register tab makes it. */
    private static void registerAccount(String phone, String password) {
        Answer<RespBase<RespSms>> sms = new Answer<>();
        // The register code type is asked for first because the register call needs a code the
        // backend has issued.
        ApiClient.requestSmsCode(new ReqSmscode("register", phone), sms);
        idleUntil(() -> sms.done);
        Answer<RespBase<RespLogin>> account = new Answer<>();
        // Uses the code TestBackend recorded for this phone.
        ApiClient.register(new ReqRegister(phone, password, TestBackend.get().lastSmsCode(phone)), account);
        idleUntil(() -> account.done);
    }

    private static ActivityController<LoginActivity> openLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Runs the tasks posted during setup so loginFragment's view is ready.
        Screens.idle();
        return controller;
    }

    @Test
    public void aKnownPhoneResetsItsPasswordAndLogsInWithTheNewOne() {
        // A phone no other test registers, so the registration is new.
        String phone = "13700000003";
        registerAccount(phone, "old123");

        ActivityController<LoginActivity> loginController = openLogin();
        LoginActivity loginActivity = loginController.get();
        click(loginActivity.loginFragment.getView(), R.id.forgetPwdTv);
        // The started intent is taken from the login activity's shadow and removed from its queue.
        Intent next = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), next.getComponent().getClassName());
        // Built from that intent so whatever the login screen put in it reaches ForgetActivity.
        ActivityController<ForgetActivity> forgetController = Robolectric.buildActivity(ForgetActivity.class, next).setup();
        ForgetActivity forget = forgetController.get();
        // The decor view holds the whole layout, so every field id can be found under it.
        View root = forget.getWindow().getDecorView();

        type(root, R.id.phoneFieldLayout, phone);
        click(root, R.id.smsBtn);
        // The code can only be read from TestBackend once the request has been answered.
        idleUntil(() -> "发送成功".equals(lastToast()));
        type(root, R.id.smsCodeFieldLayout, TestBackend.get().lastSmsCode(phone));
        // Phone and code alone must not enable the button.
        assertFalse("confirm button enabled with an empty password", root.findViewById(R.id.confirmBtn).isEnabled());
        // typed with a space at its end, as on the login tab below
        type(root, R.id.pwdFieldLayout, "new456 ");
        click(root, R.id.confirmBtn);
        // ForgetActivity finishes after a successful reset.
        idleUntil(forget::isFinishing);
        assertEquals("修改成功", lastToast());
        // The login activity stays alive underneath and is used next.
        forgetController.destroy();

        View login = loginActivity.loginFragment.getView();
        type(login, R.id.phoneFieldLayout, phone);
        type(login, R.id.pwdFieldLayout, "new456 ");
        // The new password typed the same way succeeds only if reset and login treat the trailing
        // space alike.
        click(login, R.id.loginBtn);
        idleUntil(loginActivity::isFinishing);
        assertEquals("登录成功", lastToast());
        assertTrue(MyApplication.isLogin());
        // Destroyed here because the class has no @After method.
        loginController.destroy();
    }

    @Test
    public void aSecondVisitCountsDownAgain() {
        for (int visit = 0; visit < 2; visit++) {
            // Clears the previous visit's toast so the wait below sees only this visit's answer.
            ShadowToast.reset();
            ActivityController<ForgetActivity> controller = Robolectric.buildActivity(ForgetActivity.class).setup();
            View root = controller.get().getWindow().getDecorView();
            // The seeded phone, which exists on the backend.
            type(root, R.id.phoneFieldLayout, "13800138000");
            click(root, R.id.smsBtn);
            idleUntil(() -> "发送成功".equals(lastToast()));
            // A disabled button means the countdown has started on this visit.
            assertFalse("no countdown on visit " + visit, root.findViewById(R.id.smsBtn).isEnabled());
            // Destroyed before the next visit so the second activity starts anew.
            controller.destroy();
        }
    }

    @Test
    public void aBadPhoneIsRefusedOnThePhone() {
        ActivityController<ForgetActivity> controller = Robolectric.buildActivity(ForgetActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // Eleven digits but starting with 2, which the screen refuses without a request.
        type(root, R.id.phoneFieldLayout, "23800138000");
        type(root, R.id.smsCodeFieldLayout, "123456");
        type(root, R.id.pwdFieldLayout, "new456");

        click(root, R.id.confirmBtn);

        assertEquals("手机号码格式有误", lastToast());
        // No dialog at all shows no request was sent.
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
        controller.destroy();
    }
}
