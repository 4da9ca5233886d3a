package biz.obroza.newwind.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void probe() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.phoneFieldLayout)).setText("13800138000");
        ((EditText) a.findViewById(R.id.pwdFieldLayout)).setText("123456");
        a.findViewById(R.id.loginBtn).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
