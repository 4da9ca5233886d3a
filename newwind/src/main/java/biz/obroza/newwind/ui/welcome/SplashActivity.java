/*
 * Startup screen that restores the saved city and coordinates into MyApplication's static fields,
 * starts a system-time sync, asks once for location, camera and storage permissions, and after a
 * short delay moves on to the guide or the main screen. onCreate loads state. onResume either runs
 * the one-time permission request or rechecks permissions after a denial, and both paths end in
 * scheduleLaunch, which picks the next activity from isFirstLaunch and the current top activity. A
 * denial opens a reusable dialog that sends the user to the app's system settings page, and coming
 * back from there re-enters onResume. onDestroy cancels both Rx subscriptions and releases the
 * permission helper and the dialog.
 */
package biz.obroza.newwind.ui.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.main.MainActivity;
import biz.obroza.newwind.utils.PrefStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;
import com.fenrovio.common.utils.permission.Permission;
import com.fenrovio.common.utils.permission.PermissionCallback;
import com.fenrovio.common.utils.permission.PermissionHelper;
import com.fenrovio.common.utils.permission.PermissionChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {

    PrefsHelper prefs;
    /**
     * True until the last guide page clears SP_KEY_V4_IS_FIRST; when true, scheduleLaunch picks
     * WelcomeActivity over MainActivity.
     */
    boolean isFirstLaunch;
    /**
     * Empty, so Back does nothing while the splash is showing; the activity leaves only by
     * finishing itself.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Holds the syncSysTime subscription so it can be cancelled on re-entry into onCreate and in
     * onDestroy.
     */
    private Subscription deferredSubscription;
    /**
     * The pending delayed launch; each scheduleLaunch call replaces it.
     */
    private Subscription launchSubscription;

    /**
     * Persisted flag: once true, later launches never go through requestPermissions again.
     */
    boolean isPermissionAsked;

    /**
     * Built lazily by showPermissionRationale and then reused; being non-null also marks that a
     * denial happened in this activity instance.
     */
    MaterialDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        LogUtils.debug("SplashActivity onCreate ");

        prefs = PrefsHelper.getInstance(MyApplication.applicationContext);

        // Missing keys fall back to fixed defaults, so a first run still has a city and
        // coordinates before any screen reads them.
        MyApplication.cityID = prefs.getString("CITY_ID", "110100");
        // Keeps the first four characters and appends "00", e.g. "320583" becomes "320500"; a
        // stored ID shorter than four characters throws StringIndexOutOfBoundsException.
        MyApplication.justCityID = MyApplication.cityID.substring(0, 4).concat("00");
        MyApplication.cityName = prefs.getString("CITY_NAME", "北京");
        MyApplication.provinceName = prefs.getString("PROVINCE_NAME", "北京");
        String lat = prefs.getString("CITY_LAT","");
        // An empty string means nothing was saved and selects the default; any other non-numeric
        // text makes parseDouble throw NumberFormatException.
        MyApplication.LAT = "".equals(lat)? 39.9046363143:Double.parseDouble(lat);
        String lng = prefs.getString("CITY_LNG","");
        MyApplication.LNG = "".equals(lng)? 116.4071136987:Double.parseDouble(lng);
        isFirstLaunch = prefs.getBoolean("SP_KEY_V4_IS_FIRST", true);
        isPermissionAsked = prefs.getBoolean("SP_KEY_IS_ISASKPERMISSION", false);

        // A missing value leaves MyApplication.timeOff unchanged, and any failure, including a
        // stored object that is not a Long, is swallowed.
        try {
            Long timeOff = (Long) PrefStore
                    .getInstance(MyApplication.applicationContext, "obroza")
                    .getObject("SP_TIME_OFF");
            if (timeOff != null) {
                MyApplication.timeOff = timeOff;
            }
        } catch (Exception e) {
            //do nothing
        }

        // Cancelling first keeps a single sync running, and the stored handle lets onDestroy stop
        // it as well.
        ApiClient.cancelSubscription(deferredSubscription);
        deferredSubscription = ApiClient.syncSysTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both subscriptions are cancelled so neither callback runs against a destroyed activity.
        ApiClient.cancelSubscription(deferredSubscription);
        ApiClient.cancelSubscription(launchSubscription);

        PermissionHelper.destroy();

        // The dialog is dismissed before the reference is dropped, so its window is not left
        // attached to a finished activity.
        if (permissionDialog!=null){
            permissionDialog.dismiss();
            permissionDialog.cancel();
            permissionDialog = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume for Umeng session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull
    final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which then invokes the callback set in
        // requestPermissions.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The flag is saved before the request is made, so even if the user leaves partway
        // through, the request is not repeated on later launches.
        if (!isPermissionAsked){
            prefs.put("SP_KEY_IS_ISASKPERMISSION", true);
            isPermissionAsked = true;
            // Runtime permissions exist only from Android 6.0 (API 23); older versions grant them
            // at install, so the launch is scheduled directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions();
            } else {
                scheduleLaunch();
            }
        }else {

            // The dialog exists only after a denial: ask again for any permission still missing
            if (permissionDialog!=null){
                // The checks run in a fixed order (location, camera, storage), so the dialog names
                // the first permission still missing and the launch waits.
                if (!PermissionChecker.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
                    showPermissionRationale(Permission.ACCESS_COARSE_LOCATION);
                    return;
                } else if (!PermissionChecker.isGranted(this, Permission.CAMERA)) {
                    showPermissionRationale(Permission.CAMERA);
                    return;
                } else if (!PermissionChecker.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationale(Permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
            }

            // Reached when all three are granted or no denial happened in this instance; a later
            // launch with isPermissionAsked already set comes straight here without any check.
            scheduleLaunch();


        }

    }




    private void requestPermissions() {
        // All three permissions are requested together; the callback shows the rationale for the
        // first denied one, or launches when none is denied.
        PermissionHelper.getInstance(SplashActivity.this)
                .permissions(Permission.ACCESS_COARSE_LOCATION, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onResult(ArrayList<Permission> granted, ArrayList<Permission> denied, ArrayList<Permission> rationale, ArrayList<Permission> never) {
                        if (denied.size()>0){
                            showPermissionRationale(denied.get(0));

                        }else {
                            scheduleLaunch();

                        }

                    }
                })
                .request();

    }

    private void scheduleLaunch() {
        // scheduleLaunch can be called from both onResume and the permission callback; cancelling
        // the earlier timer means only the latest one fires, so no screen is started twice.
        ApiClient.cancelSubscription(launchSubscription);
        // Emits one item after 500 ms and handles it on the main thread, where starting activities
        // and calling finish() take place.
        launchSubscription = Observable
                .just(null)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe((Action1<Object>) (aLong) -> {
                    if (isFirstLaunch){
                        launchWelcomeActivity();
                    }else {
                        // If MainActivity is already on top, the splash only finishes, instead of
                        // stacking a second MainActivity.
                        if (MyApplication.getTopActivity() instanceof MainActivity){
                            try {
                                if (!isFinishing()){
                                    finish();
                                }
                            }catch (Exception e){
                                //do nothing
                            }
                        }else {
                            launchMainActivity();
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Errors are only logged, and no screen is started in that case.
                        handleError((Throwable)o);
                    }

                    public void handleError(Throwable e) {
                        LogUtils.error(e.getMessage());
                    }
                });
    }



    private void launchMainActivity() {
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void launchWelcomeActivity() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    void showPermissionRationale(Permission permission){
        // Built once with cancelable(false), so the settings button is the only way to close it;
        // later calls just replace the text.
        if (permissionDialog == null){
            permissionDialog = new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog_hint)
                    .positiveText(R.string.dialog_button_go_setting)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent();
                            // Opens this app's system details page, where the user can grant the
                            // permission; returning from there triggers onResume again.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .build();


        }

        // Location and camera get their own text; any other permission, storage included, falls to
        // the storage message.
        String msg = (permission == Permission.ACCESS_COARSE_LOCATION)?"为了保证您正常安全的使用空气地图应用, 我们需要获取"
                +"您的地理位置权限":((permission == Permission.CAMERA)?"为了保证您正常安全的使用空气地图应用, 我们需要获取"
                +"您的摄像头权限":"为了保证您正常安全的使用空气地图应用, 我们需要获取"
                +"您的设备存储空间权限");

        msg += ", 请点击前往设置";
        permissionDialog.setContent(msg);
        permissionDialog.show();

    }
}
