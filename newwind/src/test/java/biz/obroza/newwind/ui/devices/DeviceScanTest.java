/*
 * Drives the device scan screen through the add-device, filter-replacement and projection flows
 * against a shared test backend, using `DeviceScreens` to log in, feed frames and wait. Each test
 * opens the screen with a `QrBeanInfo` whose type number selects the flow, as the title assertions
 * show. It then hands the scanner one QR code and checks the toast, dialog and activity state,
 * plus the server's device list where relevant. The `Events` subscriber collects what the screens
 * post on the default EventBus, so tests can check both which event came first and that none was
 * posted.
 */
package biz.obroza.newwind.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.device.DeviceChangeEvent;
import biz.obroza.newwind.model.event.device.Drop2WebEvent;
import biz.obroza.newwind.model.event.device.ScreenChangeResultEvent;
import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.ui.base.BaseQrScanActivity;
import biz.obroza.newwind.ui.devices.dialogs.ModifyNameDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scan screens (add a device, replace a filter, project a page) against the backend's seeded devices and filters,
 * each fed a camera frame holding the QR code the user points the phone at.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    /**
     * A new test-class instance is made for each test, so this list starts empty every time.
     */
    private final Events events = new Events();

    /** What the scan screens tell the others. */
    public static class Events {
        /**
         * Events are kept in arrival order, so `get(0)` is the first one the screen posted.
         */
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onDevice(DeviceChangeEvent event) {
            seen.add(event);
        }

        @Subscribe
        public void onFilter(ScreenChangeResultEvent event) {
            seen.add(event);
        }

        @Subscribe
        public void onDrop(Drop2WebEvent event) {
            seen.add(event);
        }
    }

    @BeforeClass
    public static void startBackend() {
        // Obtained once for the class, before any `setUp` logs in against it.
        TestBackend.get();
    }

    @Before
    public void setUp() {
        // Every test logs in first, because binding, renaming and listing devices are done for the
        // logged-in user.
        DeviceScreens.login("13800138000", "123456");
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from collecting events posted during later tests.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void scanningADeviceBindsItAndSavesTheNameGiven() {
        BaseQrScanActivity scan = open(new BaseQrScanActivity.QrBeanInfo(1));
        assertEquals("添加设备", title(scan));

        DeviceScreens.scan(scan, "https://qr.obroza.example/d?sn=NW20170002");
        ModifyNameDialog name = DeviceScreens.waitForDialog(ModifyNameDialog.class);
        field(name).setText("书房新风");
        DeviceScreens.click(name.findViewById(R.id.dialogConfirmBtn));
        // The checks below run only after the screen has finished, so the toast, event and
        // server-side name reflect the completed flow.
        DeviceScreens.waitFor(scan::isFinishing);

        assertEquals("修改成功", DeviceScreens.lastToast());
        assertEquals(1, ((DeviceChangeEvent) events.seen.get(0)).action);
        DeviceInfo bound = DeviceScreens.device("NW20170002");
        assertEquals("书房新风", bound.nickName);
        assertEquals(1, bound.isManager);
    }

    @Test
    public void aCodeWithoutSnIsRefusedAndScanningGoesOn() {
        BaseQrScanActivity scan = open(new BaseQrScanActivity.QrBeanInfo(1));
        // This code carries no `sn` parameter, so it must be refused with the error dialog rather
        // than opening the name dialog.
        DeviceScreens.scan(scan, "https://www.obroza.example/about");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof biz.obroza.newwind.ui.base.BaseQrCodeScanFragment.ScanErrorDialog);
        assertEquals("设备SN错误", ((TextView) error.findViewById(R.id.dialog_title)).getText().toString());

        // Confirming must both close the error and let the scanner accept the next frame; reaching
        // the name dialog with the second code proves scanning resumed.
        DeviceScreens.click(error.findViewById(R.id.dialogConfirmBtn));
        assertFalse(error.isShowing());
        DeviceScreens.scan(scan, "https://qr.obroza.example/d?sn=CY20170002");
        DeviceScreens.waitForDialog(ModifyNameDialog.class);
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessage() {
        BaseQrScanActivity scan = open(new BaseQrScanActivity.QrBeanInfo(1));
        DeviceScreens.scan(scan, "https://qr.obroza.example/d?sn=CY20170002");
        ModifyNameDialog name = DeviceScreens.waitForDialog(ModifyNameDialog.class);
        // An empty name must not be sent; the hint appears both as a toast and as the error on the
        // field layout, and the dialog and screen stay open.
        field(name).setText("");
        DeviceScreens.click(name.findViewById(R.id.dialogConfirmBtn));

        String hint = RuntimeEnvironment.getApplication().getString(R.string.device_name_not_null_hint);
        assertEquals(hint, DeviceScreens.lastToast());
        assertEquals(hint, ((TextInputLayout) name.findViewById(R.id.modifyNameFieldLayout)).getError().toString());
        assertTrue(name.isShowing());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void scanningANewFilterResetsItsLife() {
        // The device must already belong to the user before the filter screen is opened for it.
        bind("CY20170002");
        BaseQrScanActivity scan = open(filterOf("CY20170002", "002"));
        assertEquals("更换滤网", title(scan));

        DeviceScreens.scan(scan, "https://qr.obroza.example/f?sn=F002B0001");
        DeviceScreens.waitFor(scan::isFinishing);

        assertEquals("更换成功", DeviceScreens.lastToast());
        ScreenChangeResultEvent changed = (ScreenChangeResultEvent) events.seen.get(0);
        assertEquals("CY20170002", changed.deviceSn);
        assertEquals("002", changed.model);
        // The remaining life is read back from the server's device list, not from the event.
        assertEquals(4000, DeviceScreens.device("CY20170002").getFilterRemainderLife());
    }

    @Test
    public void anUnknownFilterShowsTheFailureDialog() {
        bind("CY20170002");
        BaseQrScanActivity scan = open(filterOf("CY20170002", "002"));
        DeviceScreens.scan(scan, "https://qr.obroza.example/f?sn=F002X9999");
        // For a rejected filter code, the screen stays open, shows the error dialog and posts no
        // event.
        Dialog error = DeviceScreens.waitForDialog(biz.obroza.newwind.ui.base.BaseQrCodeScanFragment.ScanErrorDialog.class);
        assertTrue(error.isShowing());
        assertEquals("序列号无效或已被使用", DeviceScreens.lastToast());
        assertFalse(scan.isFinishing());
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void aScannedPageIsProjectedOntoTheDevice() {
        bind("CY20170002");
        BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(3);
        // The projection target is the device id; the scanned text is a plain string, not a URL.
        info.deviceId = "CY20170002";
        BaseQrScanActivity scan = open(info);
        assertEquals("设备投影", title(scan));

        DeviceScreens.scan(scan, "page-2017");
        DeviceScreens.waitFor(scan::isFinishing);
        assertEquals("投影成功", DeviceScreens.lastToast());
        assertTrue(events.seen.get(0) instanceof Drop2WebEvent);
    }

    // The scan screen as the app opens it: openActivity(BaseQrScanActivity.class, createArgs(info)).
    private static BaseQrScanActivity open(BaseQrScanActivity.QrBeanInfo info) {
        // The same extras the app builds are packed into the intent so the activity reads its type
        // and device fields as in real use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseQrScanActivity.class)
                .putExtras(BaseQrScanActivity.createArgs(info));
        // `setup()` takes the activity through create, start and resume; the idle then runs work
        // it posted, so the toolbar title is set before tests read it.
        BaseQrScanActivity scan = Robolectric.buildActivity(BaseQrScanActivity.class, intent).setup().get();
        DeviceScreens.idle();
        return scan;
    }

    // As the filter dialogs build it: the device's SN and the model code of the filter to replace.
    private static BaseQrScanActivity.QrBeanInfo filterOf(String deviceSn, String modelCode) {
        BaseQrScanActivity.QrBeanInfo info = new BaseQrScanActivity.QrBeanInfo(2);
        info.deviceId = deviceSn;
        info.deviceSn = modelCode;
        return info;
    }

    private static void bind(String sn) {
        // `toBlocking().first()` waits for the bind response and rethrows any error, so the
        // binding exists before the screen opens or the test fails here.
        ApiClient.service.bindDevice(new ReqDeviceSN(sn)).toBlocking().first();
    }

    private static String title(BaseQrScanActivity scan) {
        return ((TextView) scan.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static TextView field(ModifyNameDialog dialog) {
        // The text field is reached through its `TextInputLayout`, whose error text the empty-name
        // test also reads.
        return ((TextInputLayout) dialog.findViewById(R.id.modifyNameFieldLayout)).getEditText();
    }
}
