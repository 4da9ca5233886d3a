/*
 * Exercises the device add, rename, authorise and filter-change screens through Robolectric
 * against TestBackend. It also provides bind, authoriseNewUser and showToCamera, which the other
 * device screen tests use. Before each test the instance registers with the default EventBus, and
 * it unregisters afterwards. In between it collects DeviceChangeEvent and DeviceNameChangedEvent
 * in order of arrival, so tests can wait on them and index them. Scanning is simulated by passing
 * frames with a drawn QR code to the activity's preview callback; tests then poll for events or
 * toasts and check whether the screen finishes.
 */
package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.EditText;

import biz.obroza.backend.Backend;
import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.event.DeviceChangeEvent;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.req.ReqDeviceAuth;
import biz.obroza.globaluser.model.req.ReqDeviceSN;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.device.detail.DeviceModifyNameActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceAuthActivity;
import biz.obroza.globaluser.ui.device.menu.DeviceChangeLwActivity;

import com.fenrovio.common.utils.PrefsHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** The device screens against the backend replacement and its device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * The backend from TestBackend, fetched once for the whole class.
     */
    private static Backend backend;

    private ActivityController<?> controller;
    /**
     * JUnit creates a new instance for each test, so the list starts empty every time. Tests read
     * it by position, e.g. index 0 for the add and index 1 for the following rename.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.get();
    }

    @Before
    public void listen() {
        // Registration is allowed only because this class has @Subscribe methods; it happens per
        // test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // Unregistering after every test stops the default bus from keeping finished test
        // instances and feeding them later events.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.destroy();
        }
    }

    @Subscribe
    public void onDeviceChange(DeviceChangeEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onNameChange(DeviceNameChangedEvent event) {
        events.add(event);
    }


    /** Shows the QR code of text to the scanner's camera: a frame with the code inside the scan box. */
    static void showToCamera(DeviceScanCodeActivity activity, String text) throws Exception {
        // The camera's preview size sets the frame dimensions. The frame has one byte per pixel, w
        // * h in total, filled with 0xff so it starts all white.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = new byte[w * h];
        java.util.Arrays.fill(frame, (byte) 0xff);
        // a first blank frame finds nothing and places the scan box in the (rotated) frame
        activity.previewCallback.onPreviewFrame(frame, camera);
        // cropRect is private and is only set once the first frame has been processed, so it is
        // read by reflection after that call.
        Field f = DeviceScanCodeActivity.class.getDeclaredField("cropRect");
        f.setAccessible(true);
        Rect crop = (Rect) f.get(activity);
        // The code must fit both the scan box and the frame. For example, a 600x500 box in a
        // 640x480 frame gives side = 480.
        int side = Math.min(Math.min(crop.width(), crop.height()), Math.min(w, h));
        // In the BitMatrix, true marks a dark module; it is drawn as 0 (black) over the white
        // frame.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // the scanner turns the frame a quarter turn: rotated (rx, ry) comes from frame (ry, h - 1 - rx)
        for (int ry = 0; ry < side; ry++) {
            for (int rx = 0; rx < side; rx++) {
                // Math.max clamps a box that starts above or left of the frame. With h = 480,
                // crop.left = 10 and crop.top = 20, rotated pixel (0, 0) lands at frame x 20, y
                // 469.
                int fx = Math.max(0, crop.top) + ry, fy = h - 1 - (Math.max(0, crop.left) + rx);
                frame[fx + fy * w] = qr.get(rx, ry) ? 0 : (byte) 0xff;
            }
        }
        // The second frame now carries the code inside the box and is handed to the scanner for
        // decoding.
        activity.previewCallback.onPreviewFrame(frame, camera);
    }

    @Test
    public void addADeviceByScanningItsCodeThenNameIt() throws Exception {
        signUp("abcdef");
        ActivityController<DeviceAddActivity> c = Robolectric.buildActivity(DeviceAddActivity.class).setup();
        controller = c;
        DeviceAddActivity activity = c.get();

        showToCamera(activity, "https://qr.obroza.example/d?sn=CY20170002");
        // The add result arrives as an event after the server call, so the test polls for it.
        idleUntil(() -> !events.isEmpty());
        DeviceChangeEvent added = (DeviceChangeEvent) events.get(0);
        assertEquals("CY20170002", added.deviceInfo.sN);
        // In this flow an added device is reported with action 1.
        assertEquals(1, added.action);

        // After the add, the screen shows a rename dialog, which is the most recent dialog.
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.device_rename_edit)).setText("卧室净化器");
        rename.findViewById(R.id.device_rename_confirm).performClick();
        idleUntil(() -> events.size() > 1);
        DeviceNameChangedEvent renamed = (DeviceNameChangedEvent) events.get(1);
        // The rename must target the device the add event reported.
        assertEquals(added.deviceInfo.deviceID, renamed.deviceId);
        assertEquals("卧室净化器", renamed.name);
        assertEquals("修改成功", lastToast());
        // Confirming the rename closes the add screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCodeOfAnotherMakerIsRefused() throws Exception {
        signUp("abcdef");
        ActivityController<DeviceAddActivity> c = Robolectric.buildActivity(DeviceAddActivity.class).setup();
        controller = c;
        DeviceAddActivity activity = c.get();

        showToCamera(activity, "https://example.com/product/42");
        // A code not in the device form is refused at once: the toast and finishing are asserted
        // straight after the frame, with no polling.
        assertEquals("请扫描地球村设备的二维码", lastToast());
        assertTrue(activity.isFinishing());
    }

    /** The signed-up user binds the device with this SN through the app's client. */
    static DeviceInfo bind(String sn) {
        // Polls until the subscriber has stored the response, then fails with the server's msg
        // unless code is 0.
        AtomicReference<RespBase<DeviceInfo>> bound = new AtomicReference<>();
        ApiClient.bindDevice(new ReqDeviceSN(sn), subscriber(bound));
        idleUntil(() -> bound.get() != null);
        assertEquals(bound.get().msg, 0, bound.get().code);
        return bound.get().data;
    }

    /** A new user, authorised on the device by its owner, the user signed in now, who stays signed in; returns the
     *  new user's phone. */
    static String authoriseNewUser(DeviceInfo device) {
        // signUp switches MyApplication.token to the new user. The owner's token is therefore
        // saved first and restored before deviceAuth, so the request runs as the owner.
        String owner = MyApplication.token;
        String friend = signUp("123456");
        // The new user's auth code is read from preferences right after their sign-up; if none is
        // stored the default is an empty string.
        String friendCode = PrefsHelper.getInstance(MyApplication.appContext).getString("SP_KEY_AUTHCODE", "");
        MyApplication.token = owner;
        AtomicReference<RespBase> authorised = new AtomicReference<>();
        // Any error is rethrown as an AssertionError rather than left waiting until idleUntil
        // gives up.
        ApiClient.deviceAuth(new ReqDeviceAuth(device.sN, friendCode), authorised::set, e -> {
            throw new AssertionError(e);
        });
        idleUntil(() -> authorised.get() != null);
        assertEquals(authorised.get().msg, 0, authorised.get().code);
        return friend;
    }

    /**
     * Builds a scanner subclass with args in its intent and keeps its controller for close().
     */
    private <T extends DeviceScanCodeActivity> T openScanner(Class<T> type, android.os.Bundle args) {
        ActivityController<T> c = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtras(args)).setup();
        controller = c;
        return c.get();
    }

    @Test
    public void renameADevice() {
        signUp("abcdef");
        DeviceInfo device = bind("NW20170001");
        // The screen starts with the device's current nickname and its ID.
        ActivityController<DeviceModifyNameActivity> c = Robolectric.buildActivity(DeviceModifyNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceModifyNameActivity.class)
                        .putExtras(DeviceModifyNameActivity.createArguments(device.nickName, device.deviceID))).setup();
        controller = c;
        DeviceModifyNameActivity activity = c.get();

        // The input field lives inside the TextInputLayout, so it is fetched through getEditText.
        EditText field = ((TextInputLayout) activity.findViewById(R.id.modifyNameFieldLayout)).getEditText();
        field.setText("客厅新风");
        activity.findViewById(R.id.dialogConfirmBtn).performClick();
        idleUntil(() -> !events.isEmpty());
        DeviceNameChangedEvent renamed = (DeviceNameChangedEvent) events.get(0);
        assertEquals(device.deviceID, renamed.deviceId);
        assertEquals("客厅新风", renamed.name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authoriseAUserByScanningTheirCode() throws Exception {
        signUp("abcdef");
        // These steps repeat authoriseNewUser inline, because here the second user's code must be
        // shown to the camera rather than sent through the API.
        String owner = MyApplication.token;
        DeviceInfo device = bind("NW20170002");
        signUp("123456");
        String friendCode = PrefsHelper.getInstance(MyApplication.appContext).getString("SP_KEY_AUTHCODE", "");
        MyApplication.token = owner;

        DeviceAuthActivity activity = openScanner(DeviceAuthActivity.class, DeviceAuthActivity.buildArguments(device.sN));
        showToCamera(activity, friendCode);
        idleUntil(() -> "授权成功".equals(lastToast()));
        assertTrue(activity.isFinishing());

        // the same user a second time is refused and the scanner stays open
        DeviceAuthActivity again = openScanner(DeviceAuthActivity.class, DeviceAuthActivity.buildArguments(device.sN));
        showToCamera(again, friendCode);
        // The earlier success toast is still the latest, so the test waits for a different one.
        // Only the change is checked, not the refusal's text.
        idleUntil(() -> !"授权成功".equals(lastToast()));
        assertTrue(!again.isFinishing());
    }

    @Test
    public void changeAFilterByScanningIt() throws Exception {
        signUp("abcdef");
        // A CY device is bound so that its filter can be changed by scanning the filter's code.
        DeviceInfo device = bind("CY20170001");
        DeviceChangeLwActivity activity = openScanner(DeviceChangeLwActivity.class, DeviceChangeLwActivity.buildArguments(device.sN));

        showToCamera(activity, "https://qr.obroza.example/f?sn=F002B0001");
        idleUntil(() -> "更换成功".equals(lastToast()));
        assertTrue(activity.isFinishing());
    }
}
