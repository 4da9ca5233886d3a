/*
 * Hosts MainFragment as the root of the main screen and runs app-wide work tied to it: an update
 * check, a completion broadcast receiver, push start, a server time sync and, when the user token
 * is non-empty, an MQTT connection. EventBus events drive later changes: a login event connects or
 * releases MQTT, a token event shows a sign-in-again dialog, a timeout event resyncs time and a
 * version event offers an update. On the last fragment, a second back press within 1.5 seconds is
 * needed to finish. onDestroy tears each piece down in its own guarded step.
 */
package biz.obroza.newwind.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.event.TimeOutEvent;
import biz.obroza.newwind.model.event.UserTokenEvent;
import biz.obroza.newwind.model.event.VersionEvent;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.push.PushManager;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseActivity;
import com.fenrovio.common.utils.ChannelUtils;
import biz.obroza.newwind.utils.update.CompleteBroadcast;
import biz.obroza.newwind.utils.update.UpdateManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.EncryptUtils;
import com.fenrovio.common.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class MainActivity extends BaseActivity {


    /**
     * Holds only the subscription from the latest TimeOutEvent, and that is the one onDestroy
     * cancels.
     */
    private Subscription timeOutSubscription;

    /**
     * Both dialogs are built on their first event and reused for later ones.
     */
    MaterialDialog tokenDialog;
    MaterialDialog versionDialog;

   UpdateManager updater;
    CompleteBroadcast completeBroadcast;

    /**
     * Returning null makes BaseActivity skip toolbar setup, though it still colors the status bar.
     */
    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadRootFragment(R.id.mainContent, MainFragment.newInstance());

        updater = new UpdateManager(this);
        updater.fetchUpdate(ChannelUtils.getChannel(this, "other"), 3000);
        completeBroadcast = new CompleteBroadcast();
        completeBroadcast.register(this);
        // With an empty token no connection is made here; a later LoginEvent with isLogin set
        // connects instead.
        if (!MyApplication.userToken.isEmpty()){
            connectMqtt();
        }
        PushManager.getInstance(this).start();
        ApiClient.syncSysTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    private String phoneNumber;
    private String mqttPassword;
    private String mqttUsername;

    /**
     * Both stored values default to empty strings. The phone number is used both as the username
     * and as the second argument to connect.
     */
    void connectMqtt(){
        phoneNumber = PrefsHelper.getInstance(activity).getString("SP_KEY_PHONE", "");
        mqttPassword = PrefsHelper.getInstance(activity).getString("SP_KEY_PASSWORD", "");
        mqttUsername = phoneNumber;

        // MQTT 密码: 摘要(用户名 + 密码 + 随机数) + "," + 随机数
        int random = new SecureRandom().nextInt(10000);
        // random runs from 0 to 9999; with username "u", stored password "p" and random 42, the
        // result is hash("up42") + ",42".
        mqttPassword = EncryptUtils.hash(mqttUsername + mqttPassword + random)+","+random;
        // The broker URI comes from the newwind.mqtt.uri system property, with a built-in default
        // when the property is unset.
        MqttConnection.getInstance().connect(System.getProperty("newwind.mqtt.uri", "tcp://mqtt.broker.example:1883"), phoneNumber, mqttPassword, mqttUsername);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread.
     */
    @Subscribe
    public void loginChange(LoginEvent event){
        if (event.isLogin){
            connectMqtt();
        }else {
            MqttConnection.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initData, so registration comes after it and events
        // posted during initData are not delivered here.
        EventBus.getDefault().register(this);

    }

    private boolean exitPending = false;
    /**
     * Any message clears exitPending; onBackPressedSupport sends one 1500 ms after the first
     * press, and onDestroy removes it.
     */
    Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };

    @Override
    public void onBackPressedSupport() {
        // With more than one back stack entry, back pops a fragment; with one or none it uses the
        // double-press exit. Example: a press at 0 ms sets exitPending and a press at 1000 ms
        // finishes, while a press at 2000 ms only opens a new 1500 ms window.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            if (exitPending){
                finish();
            }else {
                exitPending = true;
                showMessage("再按一次退出");
                exitHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向动画
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step sits in its own try so that one failure does not skip the rest;
        // super.onDestroy has already unbound the views and removed this activity from
        // MyApplication.
        super.onDestroy();
        try {
            exitHandler.removeMessages(0);
            EventBus.getDefault().unregister(this);
            ApiClient.cancelSubscription(timeOutSubscription);
        }catch (Exception e){}
        try {
            if (tokenDialog != null) {
                tokenDialog.dismiss();
                tokenDialog.cancel();
                tokenDialog = null;
            }
        }catch (Exception e){}
        try {
            if (versionDialog != null) {
                versionDialog.dismiss();
                versionDialog.cancel();
                versionDialog = null;
            }
        }catch (Exception e){}
        try {
            MqttConnection.release();
        }catch (Exception e){}
        try {
            completeBroadcast.unregister(this);
        }catch (Exception e){}
        try {
            if (updater != null){
                updater.release();
            }
        }catch (Exception e){}
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tokenDeprecated(UserTokenEvent event) {
        // A running download is released before the user is asked to sign in again.
        if (updater != null && updater.isDownloading()) {
            updater.release();
        }

        // Built once, against whichever activity is on top at that moment; if there is none,
        // nothing is shown and the next event tries again.
        if (tokenDialog == null) {
            Activity topActivity = MyApplication.getTopActivity();
            if (topActivity == null) {
                return;
            }
            tokenDialog = new MaterialDialog.Builder(topActivity)
                    .title("提示")
                    .content("您的登录账号异常, 请重新登录")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The dialog is not cancelable, so confirming is the only way to close
                            // it, and confirming always calls MyApplication.logout.
                            MyApplication.logout();
                        }
                    })
                    .cancelable(false)
                    .build();
        }
        tokenDialog.show();
    }

    /**
     * Also runs on the posting thread; each event replaces the stored subscription.
     */
    @Subscribe
    public void updateTime(TimeOutEvent event) {
        timeOutSubscription = ApiClient.syncSysTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needUpdateVersion(VersionEvent event) {
       // Any exception thrown while releasing, building or showing is swallowed, and the event
       // then has no visible effect.
       try {
            // Released on every call, unlike tokenDeprecated, which releases it only during a
            // download.
            if (updater != null) {
                updater.release();
            }
           final Activity topActivity = MyApplication.getTopActivity();
           if (versionDialog == null) {
                versionDialog = new MaterialDialog.Builder(topActivity)
                        .title("提示")
                        .content("该功能需要更新版本才能使用")
                        .positiveText("下载新版")
                        .negativeText("以后再说")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // A fresh UpdateManager replaces the field, tied to the activity
                                // captured when the dialog was first built; its callback only
                                // calls dismissChecking and leaves the update result to
                                // UpdateManager.
                                updater = new UpdateManager(topActivity);
                                updater.setListener(new UpdateManager.UpdateCallback() {
                                    @Override
                                    public void onResult(boolean canUpdate) {
                                        if (updater != null) {
                                            updater.dismissChecking();
                                        }
                                    }
                                });
                                updater.checkUpdate(ChannelUtils.getChannel(MainActivity.this, "other"), 0);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .build();
           }
           versionDialog.show();
       }catch (Exception e){
       }
    }

}
