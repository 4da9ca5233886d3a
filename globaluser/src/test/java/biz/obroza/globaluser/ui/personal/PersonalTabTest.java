/*
 * Tests PersonalFragment hosted in a plain FragmentActivity, plus AboutActivity's update check,
 * under Robolectric against the backend from TestBackend.get(). logIn signs in the seeded account
 * through ApiClient and saves it with MyApplication.saveLoginInfo, so the tab finds a stored user.
 * openTab adds the fragment and idles the looper. Because the tab drops a second tap that comes
 * too soon, aMomentLater advances the looper clock between taps. checkUpdateAtVersion sets the
 * installed versionCode through the package manager shadow, taps the check and waits for the
 * checking dialog to close; each test then inspects what followed.
 */
package biz.obroza.globaluser.ui.personal;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.login.LoginActivity;
import biz.obroza.globaluser.ui.personal.about.AboutActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscriber;

/** The personal tab (the user, about, logout) and the about screen's version and update check; the server's release is versionCode 1. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.get();
        // the loading and retry layouts, set up by BaseActivity as the tabs' host MainActivity does
        Class.forName(BaseActivity.class.getName());
    }

    /** The seeded demo account, logged in through the app's client and saved the way the login screen saves it. */
    private static void logIn() {
        AtomicReference<RespBase<RespLogin>> login = new AtomicReference<>();
        // A custom Subscriber is used so that a failed request throws an AssertionError instead of
        // only leaving the reference empty.
        ApiClient.request(new ReqLogin("13800138000", "123456"), new Subscriber<RespBase<RespLogin>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(RespBase<RespLogin> resp) {
                login.set(resp);
            }
        });
        idleUntil(() -> login.get() != null);
        assertEquals(login.get().msg, 0, login.get().code);
        // saveLoginInfo must report success; it stores the response together with the password, as
        // the login screen does.
        assertTrue(MyApplication.saveLoginInfo(login.get().data, "123456"));
    }

    private static FragmentActivity openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment to the content view synchronously, and idle then runs
        // whatever its startup posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment()).commitNow();
        idle();
        return host;
    }

    /** The tab's buttons share one listener that drops taps closer than half a second. */
    private static void aMomentLater() {
        // idleFor moves the main looper's clock 500 ms forward and runs whatever falls due, so the
        // next tap passes the half-second filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theTabShowsMyPhoneOpensAboutAndLogsOutOnlyWhenIConfirm() {
        logIn();
        FragmentActivity tab = openTab();
        assertEquals("13800138000", ((TextView) tab.findViewById(R.id.personPhoneText)).getText().toString());

        click(tab, R.id.person_tab2);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        aMomentLater();
        click(tab, R.id.personLogoutBtn);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation must leave the token untouched.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(MyApplication.token.isEmpty());

        aMomentLater();
        click(tab, R.id.personLogoutBtn);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(MyApplication.token.isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The about screen at the given installed versionCode, with "check for update" tapped: its checking dialog, closed. */
    private static Dialog checkUpdateAtVersion(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode is changed before AboutActivity is built, so the screen reads
        // the new value while the shown version name stays 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本: 1.0", ((TextView) about.findViewById(R.id.appVersionText)).getText().toString());
        click(about, R.id.person_about_tab4);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        // The check is asynchronous, and the checking dialog stays open until the server's reply
        // arrives.
        idleUntil(() -> !checking.isShowing());
        return checking;
    }

    @Test
    public void aNewerReleaseIsOfferedAndDownloadedWhenIUpdate() {
        // Version 0 is older than the server's release, so an offer dialog must follow the
        // checking one.
        Dialog checking = checkUpdateAtVersion(0);

        assertNotSame(checking, ShadowDialog.getLatestDialog());
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", offer.getTitleView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting the offer queues exactly one download, aimed at this backend's local HTTP port
        // under the app download path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String url = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + TestBackend.get().httpPort() + "/manageSystem/app/download/"));
    }

    @Test
    public void atTheLatestReleaseTheCheckSaysSo() {
        // At versionCode 1 the check ends with a toast, and the checking dialog stays the latest
        // dialog shown.
        Dialog checking = checkUpdateAtVersion(1);

        assertEquals("当前已是最新版本", lastToast());
        assertSame("no other dialog was shown", checking, ShadowDialog.getLatestDialog());
    }
}
