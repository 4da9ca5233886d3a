package biz.obroza.newwind.ui.login;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/** What the login screens' tests share: typing, clicking and waiting for the server's answer. */
final class Screens {

    private Screens() {
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        looper().idle();
    }

    /**
     * Runs the main looper until done holds, waiting for what the OkHttp / Rx io threads post to
     * it; fails after five seconds.
     */
    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer on the main thread; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            looper().poll(100);
            idle();
        }
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static ShadowPausedLooper looper() {
        return Shadow.extract(Looper.getMainLooper());
    }
}
