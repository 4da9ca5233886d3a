/*
 * Owns a single pusher: getInstance creates one PushManager on first use without locking and
 * ignores the context on later calls. init builds a UmengPusher from fixed key and secret strings,
 * passes on the debug flag and registers it; start runs init if no pusher exists yet, then calls
 * onAppStart.
 */
package biz.obroza.newwind.push;

import android.content.Context;

import biz.obroza.newwind.push.umeng.UmengPusher;

public class PushManager {
    private BasePusher pusher;
    private static PushManager instance;

    private Context context;

    private boolean debugMode;

    public PushManager(Context context) {
        debugMode = false;
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    /**
     * Only affects a pusher created by a later init, since an existing pusher keeps its flag;
     * returns this for chaining.
     */
    public PushManager setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }


    public void init() {
        pusher = new UmengPusher(context,
                "YOUR_UMENG_APP_KEY",
                "YOUR_UMENG_APP_SECRET");
        pusher.setDebugMode(debugMode);
        pusher.register();
    }

    /**
     * 启动推送，未初始化时先注册
     */
    public void start() {
        if (pusher == null) {
            init();
        }
        pusher.onAppStart();
    }

    /**
     * Returns null before init or start has run.
     */
    public String getToken() {
        return pusher != null ? pusher.getToken() : null;
    }
}
