/*
 * Launch screen that asks for location, camera and storage permissions once, then after a 1.5 s
 * delay opens the welcome pages, login or main screen. onCreate reads the persisted first-launch
 * and permission flags, and onResume drives the rest of the flow. A denial opens a settings
 * dialog. Once that dialog exists, each later resume rechecks the three permissions and navigates
 * only when all are granted. Without runtime permissions (below Android 6.0), navigation starts at
 * once.
 */
package biz.obroza.globaluser.ui.welcome;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.login.LoginActivity;
import biz.obroza.newwind.utils.PrefStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;
import com.fenrovio.common.utils.permission.Permission;
import com.fenrovio.common.utils.permission.PermissionCallback;
import com.fenrovio.common.utils.permission.PermissionChecker;
import com.fenrovio.common.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {

    /**
     * Handle from ApiClient.start(). It is renewed on every resume and released in onDestroy.
     */
    private Subscription resumeSubscription;
    /**
     * Pending delayed navigation. It is replaced before each new schedule, so only one can fire.
     */
    private Subscription splashSubscription;

    PrefsHelper prefs;
    /**
     * Read with default true, so a missing key counts as a first launch.
     */
    boolean isFirstLaunch;
    /**
     * Persisted flag, set before the system prompt, so the prompt is requested only once for the
     * stored preferences.
     */
    boolean permissionAsked;
    /**
     * Built on the first denial and then reused. While it is non-null, onResume rechecks
     * permissions instead of navigating straight away.
     */
    MaterialDialog permissionDialog;

    /**
     * Requests the three permissions through PermissionHelper. Only the first denied one gets the
     * settings dialog. Navigation is not started here; it waits for the activity to resume after
     * the system prompt.
     */
    private void requestPermissions() {
        PermissionHelper.getInstance(this)
                .permissions(Permission.ACCESS_COARSE_LOCATION, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onResult(ArrayList<Permission> first, ArrayList<Permission> denied, ArrayList<Permission> second, ArrayList<Permission> third) {
                        if (denied.size() > 0) {
                            showPermissionDialog(denied.get(0));
                        }
                    }
                }).request();
    }

    /**
     * Emits one item after 1.5 s and handles it on the main thread. Order matters: a first launch
     * goes to welcome even with a saved token. Otherwise an empty token, which is also the default
     * when none is stored, leads to login; any other token leads to main.
     */
    private void scheduleNavigation() {
        // Drops any earlier timer, so repeated resumes cannot start two navigations.
        ApiClient.unsubscribe(splashSubscription);
        splashSubscription = Observable.just(null).delay(1500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        String token = prefs.getString("SP_KEY_TOKEN", "");
                        if (isFirstLaunch) {
                            goWelcome();
                        } else if (token.isEmpty()) {
                            goLogin();
                        } else {
                            goMain();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the user stays on the splash screen.
                        LogUtils.error(throwable.getMessage());
                    }
                });
    }

    /**
     * Each go method finishes the splash, so it is not left on the back stack.
     */
    private void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void goWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    /**
     * 显示权限被拒绝的Dialog
     */
    void showPermissionDialog(Permission deny) {

        // Built once and cannot be cancelled. The only way out is the button, which opens this
        // app's system details page.
        if (permissionDialog == null) {
            permissionDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .positiveText("去设置")
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).build();
        }

        // Picks the text by permission: location and camera each have their own text, and any
        // other permission gets the storage text.
        String message = null;
        if (deny == Permission.ACCESS_COARSE_LOCATION) {
            message = "为了保证您正常安全的使用云帆应用, 我们需要获取" + "您的地理位置权限";
        } else if (deny == Permission.CAMERA) {
            message = "为了保证您正常安全的使用云帆应用, 我们需要获取" + "您的摄像头权限";
        } else {
            message = "为了保证您正常安全的使用云帆应用, 我们需要获取" + "您的设备存储空间权限";
        }
        message += ", 请点击前往设置";
        permissionDialog.setContent(message);
        permissionDialog.show();
    }


    /**
     * Back is ignored, so the splash cannot be left during the delay or the permission flow.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        com.fenrovio.common.statusbar.StatusBarUtils.setColor(this, Color.parseColor("#20ffffff"));

        LogUtils.debug("SplashActivity onCreate ");

        prefs = PrefsHelper.getInstance(MyApplication.appContext);
        isFirstLaunch = prefs.getBoolean("SP_KEY_IS_FIRST", true);
        permissionAsked = prefs.getBoolean("SP_KEY_IS_ISASKPERMISSION", false);

        // Copies the stored SP_TIME_OFF value into MyApplication.lastTimestamp. When nothing is
        // stored, the field keeps its current value.
        Long timestamp = (Long) PrefStore.getInstance(MyApplication.appContext, "obroza").getObject("SP_TIME_OFF");
        if (timestamp != null) {
            MyApplication.lastTimestamp = timestamp;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here means a splash destroyed within 1.5 s never opens another
        // screen.
        ApiClient.unsubscribe(resumeSubscription);
        ApiClient.unsubscribe(splashSubscription);
        PermissionHelper.destroy();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog.cancel();
            permissionDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on so PermissionHelper can complete the request it started.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Unsubscribes first, so only one ApiClient.start() subscription is live across repeated
        // resumes.
        ApiClient.unsubscribe(resumeSubscription);
        resumeSubscription = ApiClient.start();

        if (!permissionAsked) {
            // Stored before asking, so the prompt is not shown again on a later start even if this
            // one is interrupted.
            prefs.put("SP_KEY_IS_ISASKPERMISSION", true);
            permissionAsked = true;
            // Below Android 6.0 permissions are granted at install, so navigation can be scheduled
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            } else {
                scheduleNavigation();
            }
        } else {
            // A null dialog means no denial was reported to this activity instance, so it
            // navigates without rechecking.
            if (permissionDialog == null) {
                scheduleNavigation();
            } else {

                // Back from settings: checks location, camera and storage in that order and shows
                // the dialog for the first one still missing. For example, with location and
                // camera granted but storage denied, it shows the storage text. Navigation happens
                // only when all three pass.
                if (!PermissionChecker.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
                    showPermissionDialog(Permission.ACCESS_COARSE_LOCATION);
                    return;
                } else if (!PermissionChecker.isGranted(this, Permission.CAMERA)) {
                    showPermissionDialog(Permission.CAMERA);
                    return;
                } else if (!PermissionChecker.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(Permission.WRITE_EXTERNAL_STORAGE);
                    return;
                } else {
                    scheduleNavigation();
                }
            }
        }
    }
}
