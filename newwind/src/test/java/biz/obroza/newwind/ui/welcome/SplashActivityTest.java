package biz.obroza.newwind.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.ui.main.MainActivity;

import com.fenrovio.common.utils.PrefsHelper;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedLooper;

/** Launching the app from SplashActivity, as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);

        Intent guideIntent = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, guideIntent).setup().get();
        idle();
        assertEquals(4, guide.viewPager.getAdapter().getCount());
        guide.viewPager.setCurrentItem(3);
        idle();
        assertEquals(View.GONE, guide.mIndicator.getVisibility());

        assertTrue(guide.findViewById(R.id.go2MainTv).performClick());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(PrefsHelper.getInstance(app).getBoolean("SP_KEY_V4_IS_FIRST", true));
    }

    @Test
    public void firstLaunchOpensTheGuideOnceWhenTheSplashResumesAfterThePermissionPrompt() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        controller.pause().resume();

        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        idleThroughTheDelay();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreenWithoutAsking() {
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.put("SP_KEY_V4_IS_FIRST", false);
        prefs.put("SP_KEY_IS_ISASKPERMISSION", true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    /** The activity started next; the splash waits half a second on an Rx timer before it starts it. */
    private Intent nextStarted() {
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("nothing started", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            idle();
        }
        assertNotNull(next.getComponent());
        return next;
    }

    /** Runs the main looper through another half second, the splash's delay, so any later launch has come. */
    private static void idleThroughTheDelay() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
