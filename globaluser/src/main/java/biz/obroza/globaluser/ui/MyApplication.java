/*
 * Keeps process-wide static state: the application context, the login token, the clock offset and
 * the list of open activities. onCreate fills appContext and restores the saved token before any
 * activity runs. saveLoginInfo and logout write to the same preference keys. BaseActivity adds
 * each activity to activityStack in initView and removes it in onDestroy.
 */
package biz.obroza.globaluser.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.ui.login.LoginActivity;

import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的全局状态: 上下文、登录 token、与服务器的时间差和打开着的 Activity
 */
public class MyApplication extends Application {
    public static Context appContext;
    public static String token;
    /**
     * 手机与服务器的时间差(毫秒), 请求的 timestamp 减去它
     */
    public static long lastTimestamp = 0L;
    /**
     * 打开着的 Activity, 最后一个在最上面
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    public static Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        // The last element is the one added most recently. For example, with [A, B] the result is
        // B.
        return activityStack.get(activityStack.size() - 1);
    }

    /**
     * 保存登录信息, 成功时返回 true
     */
    public static boolean saveLoginInfo(RespLogin respLogin, String password) {
        try {
            token = respLogin.userToken;
            PrefsHelper prefs = PrefsHelper.getInstance(appContext);
            prefs.put("SP_KEY_TOKEN", respLogin.userToken);
            prefs.put("SP_KEY_PHONE", respLogin.phone);
            prefs.put("SP_KEY_AUTHCODE", respLogin.devAuthoCode);
            // The password is stored as the value returned by EncryptUtils.hash, not as given.
            prefs.put("SP_KEY_PASSWORD", EncryptUtils.hash(password));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 退出登录, 关闭打开着的 Activity, 回到登录页
     */
    public static void logout() {
        // Token and auth code are reset to empty, the same default onCreate reads when nothing is
        // saved; phone and password hash stay stored.
        token = "";
        PrefsHelper prefs = PrefsHelper.getInstance(appContext);
        prefs.put("SP_KEY_TOKEN", "");
        prefs.put("SP_KEY_AUTHCODE", "");

        // finish() does not remove anything right away. Removal happens later in
        // BaseActivity.onDestroy, so the list does not change during this loop.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        Intent intent = new Intent(appContext, LoginActivity.class);
        // The new-task flag is needed because the start comes from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        token = PrefsHelper.getInstance(this).getString("SP_KEY_TOKEN", "");
    }
}
