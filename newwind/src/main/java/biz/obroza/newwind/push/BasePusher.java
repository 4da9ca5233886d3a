/*
 * Base for push-service adapters: it holds the app key, secret, debug flag and application
 * context, and gives subclasses the distribution channel and a token hook. A subclass that obtains
 * a device token calls onTokenReceived, which stores it and hands it to the api package's
 * ApiClient.unbindUserDevice.
 */
package biz.obroza.newwind.push;

import android.content.Context;

import biz.obroza.newwind.api.ApiClient;
import com.fenrovio.common.utils.ChannelUtils;

public abstract class BasePusher implements Pusher {
    protected String token;
    protected String appKey, appSecret;

    protected boolean debugMode;

    protected Context context;


    public BasePusher(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        // The application context is kept instead of the one passed in, so a shorter-lived context
        // given here is not retained.
        this.context = context.getApplicationContext();
    }

    protected String getChannel() {
        return ChannelUtils.getChannel(context, "other");
    }

    /**
     * 子类推送获取到的token，请调用此方法，方便token收集
     *
     * @param token
     */
    protected void onTokenReceived(String token) {
        setToken(token);
        ApiClient.unbindUserDevice(token);
    }


    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
