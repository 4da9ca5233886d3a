/*
 * Adapts the Umeng PushAgent to the pusher contract. register fetches the agent, then on a new
 * thread sets the key, secret, channel and debug flag and starts registration. onAppStart reuses
 * that agent, or fetches one if register has not yet assigned it.
 */
package biz.obroza.newwind.push.umeng;

import android.content.Context;

import biz.obroza.newwind.push.BasePusher;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.UmLog;

public class UmengPusher extends BasePusher {
    private PushAgent agent;

    public UmengPusher(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    @Override
    public void register() {
        agent = PushAgent.getInstance(context);

        // The channel lookup and agent setup run off the calling thread, so register returns
        // before any token arrives and the token stays unset until onSuccess runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channel = getChannel();

                agent.setAppkeyAndSecret(appKey, appSecret);
                agent.setMessageChannel(channel);
                agent.setDebugMode(debugMode);

                // On success the token flows through onTokenReceived to the server. On failure
                // only a log line is written and no retry follows.
                agent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onFailure(String code, String message) {
                        UmLog.i("AbstractBasePusher", "register failed: " + code + " " + message);
                    }

                    @Override
                    public void onSuccess(String deviceToken) {
                        onTokenReceived(deviceToken);

                        UmLog.i("AbstractBasePusher", "device token: " + deviceToken);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onAppStart() {
        // Guards against onAppStart being called before register has assigned the agent.
        if (agent == null) {
            agent = PushAgent.getInstance(context);
        }
        agent.onAppStart();
    }

}
