package biz.obroza.globaluser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import biz.obroza.globaluser.model.req.ReqRegister;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

/** What the screens' tests share: typing, clicking, waiting for the server's answer, the next screen. */
public final class Screens {

    private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Screens() {
    }

    /** Taps the field, then types the text key by key, as a person does. */
    public static void type(Activity activity, int fieldLayoutId, String text) {
        EditText field = ((TextInputLayout) activity.findViewById(fieldLayoutId)).getEditText();
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        idle();
    }

    public static CharSequence error(Activity activity, int fieldLayoutId) {
        return ((TextInputLayout) activity.findViewById(fieldLayoutId)).getError();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.isEnabled()) {
            throw new AssertionError("the view to click is disabled");
        }
        view.performClick();
        idle();
    }

    public static void idle() {
        looper().idle();
    }

    /** Runs the main looper until done holds, taking what the OkHttp / Rx threads post to it; fails after 5 s. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer on the main thread; last toast: " + lastToast());
            }
            looper().poll(50);
            idle();
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The system's permission dialog, where the user allows what the activity asks for; it pauses under it. */
    public static void allowPermissions(ActivityController<? extends Activity> controller) {
        nextStarted();
        PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        controller.pause();
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        controller.resume();
    }

    /** The activity the app last asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ShadowPausedLooper looper() {
        return Shadow.extract(Looper.getMainLooper());
    }

    /** A new account, signed up through the app's client and saved the way the login screen saves it. */
    public static String signUp(String password) {
        String phone = "1391" + String.format("%07d", NEXT_PHONE.incrementAndGet());
        AtomicReference<RespBase<?>> sms = new AtomicReference<>();
        ApiClient.sendSmsCode(new ReqSmscode("register", phone), subscriber(sms));
        idleUntil(() -> sms.get() != null);
        AtomicReference<RespBase<RespLogin>> login = new AtomicReference<>();
        ApiClient.register(new ReqRegister(phone, password, TestBackend.get().lastSmsCode(phone)), subscriber(login));
        idleUntil(() -> login.get() != null);
        assertEquals(login.get().msg, 0, login.get().code);
        assertTrue(MyApplication.saveLoginInfo(login.get().data, password));
        return phone;
    }

    /** Keeps the answer of an ApiClient call; an error fails the test. */
    public static <T> Subscriber<T> subscriber(AtomicReference<? super T> result) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }
        };
    }
}
