// Stand-in for umeng push's com.umeng.message.PushAgent as the app calls it (public key, channel and debug setters,
// which no served push SDK has; the served 4.2.0 AAR also fails the JVM's bytecode verifier). There is no push
// service here, so register answers as an absent service: no device token, onFailure.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;

    private String appKey;
    private String appSecret;
    private String channel;
    private boolean debugMode;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAppkeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void setMessageChannel(String channel) {
        this.channel = channel;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void register(IUmengRegisterCallback callback) {
        if (debugMode) {
            Log.d("PushAgent", "register " + appKey + " channel " + channel);
        }
        callback.onFailure("-1", "no push service");
    }

    /** Records an app start with the push service; there is none to tell. */
    public void onAppStart() {
        if (debugMode) {
            Log.d("PushAgent", "app start " + appKey);
        }
    }
}
