/*
 * Checks the crowd tab. The tab's page URL is pointed at the test backend through the
 * newwind.web.crowd.url system property, and the tab's web view must load exactly that URL. A link
 * on the page must be taken over by the web view client and opened in H5Activity, with the link in
 * its H5_URL extra. The property is cleared in finally, so later tests see the app's own URL.
 */
package biz.obroza.newwind.ui.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.ui.base.H5Activity;
import biz.obroza.newwind.ui.main.MainActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrowdTabTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void crowdTabLoadsItsPageWhoseLinksOpenH5Screens() {
        // The URL is built from the backend's HTTP port on the loopback address.
        String url = "http://127.0.0.1:" + TestBackend.get().httpPort() + "/dqcTools/airMap/newCrowdFunding";
        System.setProperty("newwind.web.crowd.url", url);
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = screen.get();
            idle();
            assertTrue(main.findViewById(R.id.mainTabCrowdLv).performClick());
            idle();
            com.tencent.smtt.sdk.WebView web = main.findViewById(R.id.webView);
            // The SDK's view hands back a platform WebView through getView(). Robolectric shadows
            // that view and records each URL it loads.
            android.webkit.WebView page = (android.webkit.WebView) web.getView();
            assertEquals(url, shadowOf(page).getLastLoadedUrl());

            // a link on the page opens in its own H5 screen
            String link = url + "/detail";
            // A true result means the client handled the link itself instead of letting the page
            // navigate.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
            assertEquals(link, next.getStringExtra("H5_URL"));
            screen.pause().stop().destroy();
        } finally {
            System.clearProperty("newwind.web.crowd.url");
        }
    }

    /**
     * Runs the main-looper tasks that fall due within the next 50 ms of Robolectric's clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
