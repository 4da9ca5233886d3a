/*
 * Starts the app's third-party SDKs on a background worker thread. start sends an intent with a
 * fixed action, and onHandleIntent runs initSdks on the IntentService worker thread only for that
 * action. initSdks then sets up logging, version fields, analytics, crash reporting, the web
 * engine, feedback and patching in one pass. The channel name is read once and passed to
 * analytics, crash reporting and patching, so all three report the same value.
 */
package biz.obroza.newwind.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.Nullable;

import biz.obroza.newwind.ui.MyApplication;
import com.fenrovio.common.utils.ChannelUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.fenrovio.common.utils.AppUtils;
import com.fenrovio.common.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.umeng.analytics.MobclickAgent;

/**
 * 初始化Service
 */
public class InitIntentService extends IntentService {

    public InitIntentService() {
        super("InitIntentService");
    }


    /**
     * 初始化应用所需的SDK及Library
     */
    private void initSdks() {
        // A single try covers every step, so an exception in one SDK skips all the later ones and
        // is only logged.
        try {
            LogUtils.init(getApplicationContext(), false, false);
            final String cVersion = AppUtils.getVersionName(getApplicationContext());
            int cCode = AppUtils.getVersionCode(getApplicationContext());
            // Stored in static fields on MyApplication for other code to read; they hold their
            // earlier values until this step has run.
            MyApplication.versionName = cVersion;
            MyApplication.versionCode = cCode;

            // Um Setting
            String um_channel = ChannelUtils.getChannel(getApplicationContext(), "other");
            // 输出渠道信息
            LogUtils.log("channel:" + um_channel);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), "YOUR_UMENG_APP_KEY", um_channel));
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setDebugMode(false);

            // Channel and version are attached to crash reports through the strategy before the
            // crash reporter is initialised.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            strategy.setAppChannel(um_channel);
            strategy.setAppVersion(cVersion);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

            // 腾讯x5
            QbSdk.initX5Environment(getApplicationContext(), null);

            if (Build.VERSION.SDK_INT >= 23) { // Android 6.0及以上
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            FeedbackAPI.init(getApplication(), "YOUR_FEEDBACK_APP_KEY");


            // 获取补丁
            TinkerPatch.init(TinkerPatchApplicationLike.getTinkerPatchApplicationLike())
                    .reflectPatchLibrary()
                    .setAppChannel(um_channel)
                    .addIgnoreAppChannel("360")
                    .setPatchRollbackOnScreenOff(true)
                    .setPatchRestartOnSrceenOff(true);
            // The channel "360" is excluded from patching by the builder calls above; this call
            // then asks for a patch update.
            TinkerPatch.with().fetchPatchUpdate(true);

        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }


    /**
     * 开始异步启动
     */
    public static void start(Context context) {
        // Uses startService, so the work runs off the calling thread and start returns at once.
        // The action string must match the one checked in onHandleIntent.
        Intent intent = new Intent(context, InitIntentService.class);
        intent.setAction("biz.obroza.newwind.appinit");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or any other action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("biz.obroza.newwind.appinit".equals(action)) {
                initSdks();
            }
        }
    }
}
