package biz.obroza.globaluser.ui.device;

import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.bind;
import static biz.obroza.globaluser.ui.device.DeviceScreensTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.req.ReqDeviceAuth;
import biz.obroza.globaluser.model.resp.base.DeviceInfo;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.device.menu.DeviceUnAuthActivity;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;

import com.fenrovio.common.utils.PrefsHelper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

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

    @Test
    public void removeTheFirstAuthorisationThenTheOneLeft() {
        signUp("abcdef");
        String owner = MyApplication.token;
        DeviceInfo device = bind("NW20170001");
        for (int i = 0; i < 2; i++) {
            signUp("123456");
            String friendCode = PrefsHelper.getInstance(MyApplication.appContext).getString("SP_KEY_AUTHCODE", "");
            MyApplication.token = owner;
            AtomicReference<RespBase> authorised = new AtomicReference<>();
            ApiClient.deviceAuth(new ReqDeviceAuth(device.sN, friendCode), authorised::set, e -> {
                throw new AssertionError(e);
            });
            idleUntil(() -> authorised.get() != null);
            assertEquals(authorised.get().msg, 0, authorised.get().code);
        }

        DeviceUnAuthActivity activity = Robolectric.buildActivity(DeviceUnAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceUnAuthActivity.class)
                        .putExtras(DeviceUnAuthActivity.buildArguments(device.sN))).setup().get();
        RecyclerView list = ((EasyRecyclerView) activity.findViewById(R.id.listView)).getRecyclerView();
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        for (int left = 1; left >= 0; left--) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_item).performClick();
            int rows = left;
            idleUntil(() -> list.getAdapter().getItemCount() == rows);
            // the frames that follow lay the list out again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
