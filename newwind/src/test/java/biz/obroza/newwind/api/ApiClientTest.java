/*
 * Calls ApiClient against the test backend the way the screens do, with TestBackend.get run once
 * before any test. Answer records the value or error each call delivers, and idleUntil alternates
 * between running the main looper and waiting for messages posted from io threads. The last test
 * also registers the instance with EventBus to count UserTokenEvent posts.
 */
package biz.obroza.newwind.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.error.ApiException;
import biz.obroza.newwind.model.event.UserTokenEvent;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import rx.Subscriber;

/** The client against the backend replacement, called the way the login and home screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /** The demo account seeded by the backend (stubs/src/main/resources/backend/accounts.json). */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "123456";

    /**
     * Counted by onTokenEvent, so it can only rise while the instance is registered, and only the
     * last test registers it.
     */
    private int tokenEvents;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @After
    public void unregister() {
        // Without this, the default bus would keep holding this test instance and deliver later
        // tests' events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTokenEvent(UserTokenEvent event) {
        tokenEvents++;
    }

    /** Keeps what a call delivers to its subscriber on the main thread. */
    static class Answer<T> extends Subscriber<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onNext(T t) {
            value = t;
        }
    }

    /** Runs the main looper, waiting for what the io threads post to it, until done holds. */
    private static void idleUntil(BooleanSupplier done) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // At most 100 rounds. Each round idles the looper and then, if the call is still not done,
        // waits up to 10 s for a posted message, so a silent call fails after about 1000 s at
        // worst.
        for (int round = 0; !done.getAsBoolean(); round++) {
            if (round == 100) {
                throw new AssertionError("no answer reached the main thread");
            }
            looper.idle();
            if (!done.getAsBoolean()) {
                looper.poll(10_000);
            }
        }
    }

    private Answer<RespBase<RespLogin>> login(ReqLogin req) {
        final Answer<RespBase<RespLogin>> answer = new Answer<>();
        ApiClient.login(req, answer);
        idleUntil(() -> answer.done);
        return answer;
    }

    @Test
    public void loginWithTheRightPasswordGivesAToken() {
        Answer<RespBase<RespLogin>> answer = login(new ReqLogin(PHONE, PASSWORD));

        // Code 0 marks success, and the server echoes the phone and returns a non-empty token.
        assertEquals(0, answer.value.code);
        assertEquals(PHONE, answer.value.data.phone);
        assertFalse(answer.value.data.userToken.isEmpty());
    }

    @Test
    public void aWrongPasswordGivesTheServersRefusal() {
        Answer<RespBase<RespLogin>> answer = login(new ReqLogin(PHONE, "654321"));

        // The refusal reaches onError as an ApiException, and ErrorMessages turns its code into
        // the text shown to the user.
        assertEquals(2001, ((ApiException) answer.error).code);
        assertEquals("用户名或密码错误", ErrorMessages.fromThrowable(answer.error));
    }

    @Test
    public void aRequestChangedAfterSigningIsRefused() {
        ReqLogin req = new ReqLogin(PHONE, PASSWORD);
        // The field is changed after the constructor has run, and the server must answer with code
        // 1001 instead of logging in.
        req.phone = "13900139000";

        assertEquals(1001, ((ApiException) login(req).error).code);
    }

    @Test
    public void anUnknownTokenPostsUserTokenEvent() {
        EventBus.getDefault().register(this);
        // This is a static field, so the unknown token stays set after this test.
        MyApplication.userToken = "no-such-token";
        final Answer<RespBase<ArrayList<DeviceInfo>>> answer = new Answer<RespBase<ArrayList<DeviceInfo>>>() {
            @Override
            public void onError(Throwable e) {
                // as HomeMainFragment.loadDevices does
                ErrorMessages.fromThrowable(e);
                // The error goes through the same handling the fragment gives it before the answer
                // is marked done, so the event count is checked after that handling.
                super.onError(e);
            }
        };

        ApiClient.getDeviceList(0, answer);
        idleUntil(() -> answer.done);

        assertEquals(1003, ((ApiException) answer.error).code);
        // The one refused call must produce exactly one event.
        assertEquals(1, tokenEvents);
    }
}
