/*
 * Checks that the application's start-up work runs only in the main process. Robolectric's own
 * start of the app launches a service. A second onCreate, made while the process list names the
 * current pid as the package's ":channel" process, launches none.
 */
package biz.obroza.newwind.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start in each of its processes. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onlyTheMainProcessRunsTheAppWideSetup() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService also takes the intent off the shadow's queue, so the assertNull
        // below sees only what the second onCreate starts.
        assertNotNull("the main process's start service", shadowOf(app).getNextStartedService());

        // the same app started again in the push service's process
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":channel", Process.myPid(), null);
        // The only running process listed is the ":channel" one with this pid, so the app finds
        // itself in that process rather than the main one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
