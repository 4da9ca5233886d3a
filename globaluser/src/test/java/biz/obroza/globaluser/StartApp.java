package biz.obroza.globaluser;

import static biz.obroza.globaluser.Screens.allowPermissions;
import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.ui.welcome.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user's first launch does, against the backend replacement: SplashActivity (the permissions it
 * asks for granted), then the guide it opens. Prints what is on screen and saves a screenshot under target/.
 * Run by its own command (README); its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = TestBackend.get();
        System.out.println("backend: http 127.0.0.1:" + backend.httpPort() + ", mqtt 127.0.0.1:" + backend.mqttPort());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        show(splash.get(), "globaluser-splash.png");
        allowPermissions(splash);

        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(type, next[0]).setup().get(), "globaluser-start.png");
        backend.stop();
    }

    /** Prints the activity and its fragments on screen, and saves its window as a PNG. */
    private static void show(Activity activity, String png) throws Exception {
        idle();
        StringBuilder fragments = new StringBuilder();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                fragments.append(' ').append(fragment.getClass().getName());
            }
        }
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
}
