/*
 * Drives the device tab in MainActivity and the un-authorise screen through Robolectric against
 * the backend that TestBackend provides, setting up users and devices with the helpers shared from
 * DeviceScreensTest. Each test builds its activity and keeps the controller so close() can destroy
 * it afterwards. Rows load asynchronously, so the tests poll with idleUntil until the view holders
 * they need exist before asserting on their views. Row clicks are checked through the next started
 * intent, and a removal is also confirmed by querying the server directly.
 */
package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.authoriseNewUser;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.bind;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.showToCamera;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.resp.RespUnAuthList;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalActivity;
import biz.obroza.globaluser.ui.device.detail.DevicePersonalWithDetectorActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceUnAuthActivity;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;


import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device list screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListScreensTest {
    /**
     * Assigned by each test to the activity it builds so that close() destroys it after the test.
     */
    private ActivityController<?> controller;

    @BeforeClass
    public static void startBackend() {
        // Only the call matters here; the returned backend is dropped.
        TestBackend.get();
    }

    @After
    public void close() {
        // A test can fail before assigning the controller, so close() must tolerate null.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The device tab's list once the tab has its view, else null. */
    private static RecyclerView deviceList(MainActivity activity) {
        // Returns the first DeviceListFragment whose view already exists. Before that view is
        // created the result is null, which is why callers poll on it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment && f.getView() != null) {
                // The list inside the fragment layout is wrapped in an EasyRecyclerView, so the
                // inner RecyclerView is unwrapped here.
                return ((EasyRecyclerView) f.getView().findViewById(R.id.listView)).getRecyclerView();
            }
        }
        return null;
    }

    @Test
    public void theDeviceTabShowsTheUsersDevices() {
        signUp("abcdef");
        DeviceInfo device = bind("NW20170001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controller = c;
        // Lambdas can capture only effectively final locals, so the list found inside the poll is
        // passed out through this holder.
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        idleUntil(() -> {
            list.set(deviceList(c.get()));
            // The poll keeps going until the fragment view exists and row 0 is bound, because the
            // device list arrives after the first layout.
            return list.get() != null && list.get().findViewHolderForAdapterPosition(0) != null;
        });
        // The new user bound only NW20170001, so the list holds exactly one item.
        assertEquals(1, list.get().getAdapter().getItemCount());
        View row = list.get().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(device.nickName, ((TextView) row.findViewById(R.id.deviceItemName)).getText().toString());
        // the running unit's state and filter life (2920 of 4000) as it reported them when it came online, its model's picture
        assertEquals("自动模式", ((TextView) row.findViewById(R.id.deviceItemStateLabel)).getText().toString());
        // The percentage comes from 2920 / 4000 = 0.73, shown as 73 followed by a space and a
        // percent sign.
        assertEquals("73 %", ((TextView) row.findViewById(R.id.deviceItemLwTimeVal)).getText().toString());
        ImageView picture = row.findViewById(R.id.deviceItemImg);
        // The model picture is set after loading, so the test polls until the ImageView has a
        // drawable.
        idleUntil(() -> picture.getDrawable() != null);

        row.performClick();
        // nextStarted yields the intent of the activity that the click started.
        Intent opened = nextStarted();
        assertEquals(DevicePersonalActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen receives the DeviceInfo as a Parcelable under this key; only the
        // serial numbers are compared, not whole objects.
        assertEquals(device.sN, ((DeviceInfo) opened.getParcelableExtra("INTENT_DEVICE_DETAIL_INFO")).sN);
    }

    @Test
    public void anAddedDeviceIsListedWithItsNameAndOpens() throws Exception {
        signUp("abcdef");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controller = c;
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        idleUntil(() -> {
            list.set(deviceList(c.get()));
            // Only the fragment view is awaited here: this user has no devices yet, so no row
            // would ever appear.
            return list.get() != null;
        });
        // The add screen is a separate activity, so the row can only appear if the scan's result
        // reaches MainActivity's already running list.
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        showToCamera(add, "https://qr.obroza.example/d?sn=CY20170001");
        idleUntil(() -> list.get().findViewHolderForAdapterPosition(0) != null);
        // The rename dialog opened by the add is prefilled with the same default name that the new
        // row shows.
        assertEquals("旋风净化器", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_rename_edit)).getText().toString());
        View row = list.get().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("旋风净化器", ((TextView) row.findViewById(R.id.deviceItemName)).getText().toString());

        row.performClick();
        // In these tests the CY device opens DevicePersonalWithDetectorActivity, while the NW
        // device in the first test opens DevicePersonalActivity.
        assertEquals(DevicePersonalWithDetectorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void removeAnAuthorisation() {
        signUp("abcdef");
        DeviceInfo device = bind("NW20170002");
        // Signs up a second user, authorises them on the device as the owner, and switches back to
        // the owner. It returns the second user's phone, which the row should display.
        String friend = authoriseNewUser(device);

        ActivityController<DeviceUnAuthActivity> c = Robolectric.buildActivity(DeviceUnAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceUnAuthActivity.class)
                        .putExtras(DeviceUnAuthActivity.buildArguments(device.sN))).setup();
        controller = c;
        // On this screen the list sits in the activity layout itself, not in a fragment.
        RecyclerView list = ((EasyRecyclerView) c.get().findViewById(R.id.listView)).getRecyclerView();
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(friend, ((TextView) row.findViewById(R.id.device_auth_name)).getText().toString());

        row.findViewById(R.id.delete_item).performClick();
        // Completion of the delete is detected by the toast it raises.
        idleUntil(() -> "操作成功".equals(lastToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        AtomicReference<RespBase<RespUnAuthList>> left = new AtomicReference<>();
        // Queries page 0 from the server directly, to confirm the removal happened on the backend
        // as well as in the adapter.
        ApiClient.getUnAuthList(0, device.sN).subscribe(subscriber(left));
        idleUntil(() -> left.get() != null);
        assertEquals(0, left.get().data.total);
    }
}
