package biz.obroza.newwind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import biz.obroza.backend.Backend;
import biz.obroza.newwind.ui.welcome.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Starts the app as a user's first launch does, against the backend replacement: SplashActivity (the permissions
 * it asks for granted), the guide, and after its last page the main screen. Prints what is on screen and saves a
 * screenshot of each under target/. Run by its own command (README); its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = TestBackend.get();
        System.out.println("backend: http 127.0.0.1:" + backend.httpPort() + ", mqtt 127.0.0.1:" + backend.mqttPort());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the system's permission dialog, where the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        Activity guide = next();
        show(guide, "start-guide.png");
        ViewPager pages = guide.findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        run(() -> true);
        guide.findViewById(R.id.go2MainTv).performClick();

        Activity main = next();
        run(() -> ((TextView) main.findViewById(R.id.titleTv)).length() > 0);
        show(main, "start-main.png");
        backend.stop();
    }

    /** Creates and shows the activity the last one started, as the system would. */
    private static Activity next() throws ClassNotFoundException {
        Intent[] intent = new Intent[1];
        run(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent[0]).setup().get();
        run(() -> true);
        return activity;
    }

    /** Prints the activity and its fragments on screen, and saves its window as a PNG. */
    private static void show(Activity activity, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder fragments = new StringBuilder();
        shown(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), fragments);
        System.out.println("on screen: " + activity.getClass().getName() + ", fragments:" + fragments);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target", png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void shown(List<Fragment> fragments, StringBuilder out) {
        for (Fragment fragment : fragments) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                out.append(' ').append(fragment.getClass().getName());
                shown(fragment.getChildFragmentManager().getFragments(), out);
            }
        }
    }

    /** Lets the main looper run until done holds, taking what the app's io threads post to it; 10 s at most. */
    private static void run(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
