/*
 * Robolectric tests for where SplashActivity leads, read from the intents it starts after its
 * delay. On the first launch the test grants permissions and the splash opens the four-page guide.
 * Tapping the drawn button on the guide's last page opens login and clears the first-launch flag.
 * With the stored flags set, the splash goes to login when there is no token and to the main
 * screen when there is one. The fixed screen size gives the guide pages a real size to tap into.
 */
package biz.obroza.globaluser.ui.welcome;

import static biz.obroza.globaluser.Screens.allowPermissions;
import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.login.LoginActivity;

import com.fenrovio.common.utils.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Where the splash screen leads: the guide on first launch and on to login, else login or the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {
    /**
     * A one-slot array lets the lambda in next() store the intent it found, since a lambda cannot
     * assign a local variable.
     */
    private final Intent[] started = new Intent[1];

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void theFirstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Grants the permissions the splash asks for, so it goes on to the next screen.
        allowPermissions(splash);

        Intent intent = next();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        idle();
        // The tag is the one FragmentPagerAdapter gives the fragment at position 3.
        View lastPage = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
        // a tap on the button drawn near the bottom of the last page, in a colour of its own
        lastPage.draw(new Canvas(Bitmap.createBitmap(lastPage.getWidth(), lastPage.getHeight(), Bitmap.Config.ARGB_8888)));
        LayerDrawable art = (LayerDrawable) lastPage.getBackground();
        GradientDrawable button = (GradientDrawable) ((InsetDrawable) art.getDrawable(1)).getDrawable();
        // The point is the horizontal centre, 82% down: on a page 1000 by 1000 pixels it would be
        // (500, 820).
        assertTrue(button.getBounds().contains(lastPage.getWidth() / 2, (int) (lastPage.getHeight() * 0.82f)));
        // A colour unlike the base layer's shows the second layer is a visible button, not part of
        // the backdrop.
        assertNotEquals(((GradientDrawable) art.getDrawable(0)).getColor().getDefaultColor(), button.getColor().getDefaultColor());
        tap(lastPage, lastPage.getWidth() / 2f, lastPage.getHeight() * 0.82f);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The guide has stored that the first launch is over.
        assertFalse(PrefsHelper.getInstance(guide).getBoolean("SP_KEY_IS_FIRST", true));
    }

    @Test
    public void aReturningUserWithoutATokenIsSentToLogin() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).put("SP_KEY_IS_FIRST", false);
        // With both flags set, the splash skips the guide and the permission request.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).put("SP_KEY_IS_ISASKPERMISSION", true);
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aReturningUserWithATokenIsSentToTheMainScreen() {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.put("SP_KEY_IS_FIRST", false);
        prefs.put("SP_KEY_IS_ISASKPERMISSION", true);
        prefs.put("SP_KEY_TOKEN", "a-token");
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Waits out the splash's delay for the screen it opens. */
    private Intent next() {
        // nextStarted gives null until the splash has started something, so this wait covers the
        // splash's delay.
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /**
     * A down and an up at the same point, 50 ms apart, make a click.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
