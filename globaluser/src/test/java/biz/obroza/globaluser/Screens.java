package biz.obroza.globaluser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/** What the screens' tests share: typing, clicking, waiting for the server's answer, the next screen. */
public final class Screens {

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
}
