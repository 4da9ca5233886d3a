/*
 * Tests the QR authorisation screen and the phone-or-password change screen under Robolectric,
 * against the backend from TestBackend.get(). Most tests sign up a fresh user with signUp, which
 * leaves a token and an auth code in preferences. They then open a screen through open, which
 * keeps its controller so close can destroy it after the test. loginCode logs in through ApiClient
 * and returns only the response code, so a test can see which password the server now accepts. The
 * QR test decodes the screen's bitmap with ZXing and compares the result with the stored auth
 * code.
 */
package biz.obroza.globaluser.ui.personal;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.error;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.login.LoginActivity;

import com.fenrovio.common.utils.PrefsHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The personal tab's screens: my authorisation QR code, and changing my phone or password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    private static Backend backend;

    /**
     * Wildcard-typed so open can keep a controller for any activity. It stays null until a test
     * opens one, which is why close checks for null.
     */
    private ActivityController<?> controller;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static int loginCode(String phone, String password) {
        AtomicReference<RespBase<RespLogin>> login = new AtomicReference<>();
        // The response arrives asynchronously into the reference, and the wait below idles the
        // looper until it is set.
        ApiClient.request(new ReqLogin(phone, password), subscriber(login));
        idleUntil(() -> login.get() != null);
        // Only the code is returned: 0 means the password was accepted, and the tests compare with
        // 2001 for a refused one.
        return login.get().code;
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        // Stored so close destroys this screen after the test, even when an assertion fails.
        controller = c;
        return c.get();
    }

    @Test
    public void myAuthCodeScreenShowsAQrCodeOfMyCode() throws Exception {
        signUp("abcdef");
        String authCode = PrefsHelper.getInstance(MyApplication.appContext).getString("SP_KEY_AUTHCODE", "");
        assertFalse(authCode.isEmpty());

        AuthCodeActivity activity = open(AuthCodeActivity.class);

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // getPixels writes one ARGB int per pixel, row after row with stride w.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // dark modules are opaque black, the rest transparent: read them as black on white
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : 0xff000000;
        }
        // RGBLuminanceSource turns the black-and-white array into luminance values,
        // HybridBinarizer thresholds it, and QRCodeReader decodes the single code.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(authCode, read);
    }

    @Test
    public void withoutAnAuthCodeNoQrCodeIsShown() {
        // An empty auth code is stored directly, with no signup, and it must leave the image view
        // without any drawable.
        PrefsHelper.getInstance(MyApplication.appContext).put("SP_KEY_AUTHCODE", "");

        AuthCodeActivity activity = open(AuthCodeActivity.class);

        assertNull(((ImageView) activity.findViewById(R.id.qrcode)).getDrawable());
    }

    @Test
    public void iChangeMyPasswordWithAnSmsCodeAndLogInAgainWithIt() {
        String phone = signUp("abcdef");
        UserInfoModifyActivity activity = open(UserInfoModifyActivity.class);
        // The screen shows the signed-up phone after its label.
        assertEquals("当前手机号码：" + phone, ((android.widget.TextView) activity.findViewById(R.id.personInfoPhoneNumTv)).getText());

        type(activity, R.id.phoneFieldLayout, phone);
        click(activity, R.id.smsBtn);
        idleUntil(() -> "发送成功".equals(lastToast()));
        type(activity, R.id.smsCodeFieldLayout, backend.lastSmsCode(phone));
        type(activity, R.id.pwdFieldLayout, "newpass1");
        click(activity, R.id.modifyBtn);
        idleUntil(() -> "修改成功".equals(lastToast()));

        // logged out to the login screen
        assertTrue(MyApplication.token.isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the change the server accepts the new password (code 0) and refuses the old one
        // (code 2001).
        assertEquals(0, loginCode(phone, "newpass1"));
        assertEquals(2001, loginCode(phone, "abcdef"));
    }

    @Test
    public void aWrongSmsCodeIsRefusedByTheServerAndIKeepMyPassword() {
        String phone = signUp("abcdef");
        UserInfoModifyActivity activity = open(UserInfoModifyActivity.class);

        type(activity, R.id.phoneFieldLayout, phone);
        click(activity, R.id.smsBtn);
        idleUntil(() -> "发送成功".equals(lastToast()));
        // Picks a six-digit code that surely differs from the one sent: "000000", unless that
        // happens to be the real code, in which case "111111".
        String wrong = backend.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        type(activity, R.id.smsCodeFieldLayout, wrong);
        type(activity, R.id.pwdFieldLayout, "newpass1");
        click(activity, R.id.modifyBtn);
        idleUntil(() -> "验证码错误".equals(lastToast()));

        // The token survives and the old password still logs in, so the refused request changed
        // nothing.
        assertFalse(MyApplication.token.isEmpty());
        assertEquals(0, loginCode(phone, "abcdef"));
    }

    @Test
    public void aMalformedSmsCodeIsRefusedWithoutARequest() {
        String phone = signUp("abcdef");
        UserInfoModifyActivity activity = open(UserInfoModifyActivity.class);

        // A two-digit code fails the local format check, and the error lands on the code field
        // even though the phone and password are valid.
        type(activity, R.id.smsCodeFieldLayout, "12");
        type(activity, R.id.phoneFieldLayout, phone);
        type(activity, R.id.pwdFieldLayout, "newpass1");
        click(activity, R.id.modifyBtn);

        assertEquals("验证码有误", error(activity, R.id.smsCodeFieldLayout));
        assertNull("the progress dialog of a request was shown", ShadowDialog.getLatestDialog());
    }
}
