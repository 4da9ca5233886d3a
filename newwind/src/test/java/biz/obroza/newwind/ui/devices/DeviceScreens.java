/*
 * Shared helpers for the device screen tests: logging in through the real login screen, feeding
 * the QR scanner a synthetic camera frame, reading the server's device list, clicking, and
 * waiting. All waiting advances Robolectric's main looper in 50 ms steps through `idle`. `waitFor`
 * polls a condition that way for up to five seconds of wall time, so results that background
 * threads post to the main thread get delivered.
 */
package biz.obroza.newwind.ui.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.login.LoginActivity;

import com.fenrovio.qrcodecore.common.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;

/** What the device screens' tests share: logging in, pointing the camera at a code, clicking and waiting. */
public final class DeviceScreens {

    private DeviceScreens() {
    }

    static void login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.phoneFieldLayout)).setText(phone);
        ((EditText) login.findViewById(R.id.pwdFieldLayout)).setText(password);
        click(login.findViewById(R.id.loginBtn));
        // The login screen finishing is taken as the sign that login completed.
        waitFor(login::isFinishing);
    }

    /** Hands the scanner a camera preview frame (NV21) showing a QR code of text, once it is spotting. */
    static void scan(Activity activity, String text) {
        QRCodeView scanner = activity.findViewById(R.id.zxingview);
        // Advances the looper before the frame is handed over, so the scanner is already spotting
        // when the frame arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Camera camera = Camera.open();
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            scanner.onPreviewFrame(frame(text, size.width, size.height), camera);
        } finally {
            // The camera is released even if decoding throws, so the next `scan` can open it
            // again.
            camera.release();
        }
        // Runs what the decode posted to the main thread, such as a result dialog or the start of
        // a request.
        idle();
    }

    private static byte[] frame(String text, int width, int height) {
        int side = Math.min(width, height);
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // NV21 is a full-size luma plane followed by interleaved chroma at half resolution, so
        // 640×480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 255 makes the frame white, and chroma 128 makes it colourless, so only the dark
        // modules written below carry contrast.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules set luma to 0; the square code is drawn from the top-left
                    // corner, and its side is the shorter preview dimension.
                    nv21[y * width + x] = 0;
                }
            }
        }
        return nv21;
    }

    /** The device with this SN as the server lists it for the logged-in user, or null. */
    static DeviceInfo device(String sn) {
        final AtomicReference<ArrayList<DeviceInfo>> devices = new AtomicReference<>();
        ApiClient.getDeviceList(0, new Subscriber<RespBase<ArrayList<DeviceInfo>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed list request fails the test rather than leaving `waitFor` to time out.
                throw new AssertionError(e);
            }

            @Override
            public void onNext(RespBase<ArrayList<DeviceInfo>> resp) {
                devices.set(resp.data);
            }
        });
        // If the response's data is null, this wait never ends early and fails after five seconds.
        waitFor(() -> devices.get() != null);
        // Returns the first device whose `sn` matches exactly; null means the user does not have
        // it.
        for (DeviceInfo d : devices.get()) {
            if (sn.equals(d.sn)) {
                return d;
            }
        }
        return null;
    }

    static <T extends Dialog> T waitForDialog(final Class<T> type) {
        // Requires the dialog to be showing as well, because the latest dialog may be an earlier
        // one of the same type that was already dismissed.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View view) {
        idle();
        // `performClick` returns false when no click listener is set, so clicking an inert view
        // fails the test; the idles around it run pending and resulting main-thread work.
        assertTrue(view.performClick());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until done holds, for what the io and MQTT threads post to it; five seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            // Includes the last toast in the timeout message, since a failure toast usually
            // explains why the awaited state never came.
            assertTrue("timed out; last toast: " + lastToast(), System.currentTimeMillis() < end);
            idle();
            // Yielding gives the io and MQTT threads a chance to post before the next check.
            Thread.yield();
        }
    }
}
