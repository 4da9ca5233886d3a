/*
 * Checks deleting rows and loading the next page on the un-authorise list, using TestBackend and
 * the setup helpers from DeviceScreensTest. Each test signs up an owner, binds a device and
 * authorises fresh users to it. It then opens the list and drives it step by step, polling with
 * idleUntil for each server round trip.
 */
package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.bind;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.authoriseNewUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.ui.device.menu.DeviceUnAuthActivity;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Taking back a device's authorisations on the authorisation list, one row after another. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUnAuthScreensTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    /** The device's un-authorise screen; its list of the users it is authorised to. */
    private static RecyclerView openList(DeviceInfo device) {
        // Opens the screen with the device's serial number in its extras.
        DeviceUnAuthActivity activity = Robolectric.buildActivity(DeviceUnAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceUnAuthActivity.class)
                        .putExtras(DeviceUnAuthActivity.buildArguments(device.sN))).setup().get();
        return ((EasyRecyclerView) activity.findViewById(R.id.listView)).getRecyclerView();
    }

    @Test
    public void removeTheFirstAuthorisationThenTheOneLeft() {
        signUp("abcdef");
        DeviceInfo device = bind("NW20170001");
        authoriseNewUser(device);
        authoriseNewUser(device);

        RecyclerView list = openList(device);
        // The test waits until both authorised users have bound rows.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // left is the row count expected after each delete: 1, then 0. Row 0 is always the one
        // deleted.
        for (int left = 1; left >= 0; left--) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_item).performClick();
            // Copied into an effectively final local so the lambda can capture it.
            int rows = left;
            idleUntil(() -> list.getAdapter().getItemCount() == rows);
            // the frames that follow lay the list out again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void scrollingToTheEndShowsTheNextPageBelowTheFirst() {
        signUp("abcdef");
        DeviceInfo device = bind("NW20170002");
        // Eleven users is one more than the first page of ten, so the second page should hold
        // exactly one row.
        for (int i = 0; i < 11; i++) {
            authoriseNewUser(device);
        }

        RecyclerView list = openList(device);
        // the server's first page: ten rows
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling by the whole scroll range reaches the end of the list, which starts loading
        // the next page.
        list.scrollBy(0, list.computeVerticalScrollRange());
        idleUntil(() -> list.getAdapter().getItemCount() != 10);
        // The next page is added below the first: 10 + 1 = 11 rows.
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
