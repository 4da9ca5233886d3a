/*
 * Holds process-wide state in static fields: the user token, default location values, and a list
 * of open activities that screens add and remove so the app can find the top one or finish them
 * all. login and logout keep the token field and the stored preferences in step, and logout also
 * broadcasts a LoginEvent and opens the login screen. onCreate sets applicationContext, which
 * login and logout depend on, and only in the main process does it load the saved token, create
 * the activity list, install LeakCanary and start background initialization.
 */
package biz.obroza.newwind.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.push.PushManager;
import biz.obroza.newwind.service.InitIntentService;
import biz.obroza.newwind.ui.login.LoginActivity;

import com.badpx.webp.support.WebpDecoder;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate; login and logout read it, so they can only work after onCreate has
     * run.
     */
    public static Context applicationContext;
    /**
     * Null until onCreate loads it in the main process; logout sets it to an empty string, and
     * isLogin treats null and empty alike as logged out.
     */
    public static String userToken;

    public static String versionName = "1.0.0";
    public static int versionCode = 1;
    public static long timeOff = 0L;

    public static String cityName = "北京";
    public static String provinceName = "北京";
    public static String cityID = "110100";
    /**
     * Computed once at class load from the first four characters of cityID plus "00": with
     * "110100" that is "1101" + "00" = "110100". Later changes to cityID do not update it.
     */
    public static String justCityID = cityID.substring(0, 4).concat("00");
    public static double LAT = 39.9046363143;
    public static double LNG = 116.4071136987;

    /**
     * Ordered oldest to newest; the last element is treated as the top activity. Created in the
     * main process by onCreate, or lazily by addActivity.
     */
    public static List<Activity> activitys;

    private RefWatcher refWatcher;

    public static void addActivity(Activity activity) {
        if (activitys == null) {
            activitys = new ArrayList<Activity>();
        }
        activitys.add(activity);
    }

    /**
     * Walks from the end so each removal does not shift the indexes still to be visited;
     * activities finish newest first.
     */
    public static void exit() {
        for (int index = activitys.size() - 1; index >= 0; index--) {
            Activity activity = activitys.get(index);
            activity.finish();
            activitys.remove(activity);
        }
    }

    /**
     * The cast requires the application object to be MyApplication; the result is null in any
     * process other than the main one, because refWatcher is only set there.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public static Activity getTopActivity() {
        if (activitys == null || activitys.isEmpty()) {
            return null;
        }
        return activitys.get(activitys.size() - 1);
    }

    public static boolean isLogin() {
        return userToken != null && !userToken.isEmpty();
    }

    /**
     * The token field is assigned before the preference writes, so it keeps the new value even
     * when false is returned. Stores the token, phone, a hash of the typed password and the device
     * auth code; any Throwable along the way yields false.
     */
    public static boolean login(RespLogin respLogin, String inputPassword) {
        boolean isSuccess = false;
        try {
            userToken = respLogin.userToken;
            PrefsHelper preference = PrefsHelper.getInstance(applicationContext);
            preference.put("SP_KEY_TOKEN", respLogin.userToken);
            preference.put("SP_KEY_PHONE", respLogin.phone);
            preference.put("SP_KEY_PASSWORD", new String(EncryptUtils.hash(inputPassword).getBytes()));
            preference.put("SP_KEY_AUTHCODE", respLogin.devAuthoCode);

            isSuccess = true;
        } catch (Throwable t) {
        }
        return isSuccess;
    }

    /**
     * Blanks the token, auth code and client id entries but leaves phone and password stored. The
     * LoginEvent(false) lets subscribers such as the account screen refresh before LoginActivity
     * opens.
     */
    public static void logout() {
        userToken = "";
        PrefsHelper preference = PrefsHelper.getInstance(applicationContext);
        preference.put("SP_KEY_TOKEN", "");
        preference.put("SP_KEY_AUTHCODE", "");
        preference.put("SP_KEY_CLIENTID", "");

        EventBus.getDefault().post(new LoginEvent(false));
        Intent intent = new Intent(applicationContext, LoginActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    public static void removeActivity(Activity activity) {
        if (activitys != null) {
            activitys.remove(activity);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Push setup runs in every process, ahead of the main-process check.
            PushManager.getInstance(this).setDebugMode(false).init();
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String processName = this.getPackageName();
            // Finds this process's name by matching its pid; if none matches, the package name is
            // kept, which counts as the main process.
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) processName = process.processName;
            }
            applicationContext = getApplicationContext();
            // only the main process runs the app-wide setup
            if (processName.equals(info.processName)) {
                activitys = new ArrayList<Activity>();
                // The empty default makes isLogin false when no token has been saved.
                userToken = PrefsHelper.getInstance(this).getString("SP_KEY_TOKEN", "");

                refWatcher = LeakCanary.install(this);

                WebpDecoder.init();
                InitIntentService.start(this);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failures are only logged, and every step after the one that threw is skipped; if
            // push init throws, applicationContext stays unset.
            LogUtils.log(e.getMessage());
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
    }
}
