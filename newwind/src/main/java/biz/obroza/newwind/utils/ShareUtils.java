/*
 * Sends content to WeChat through its SDK: either a screenshot of the current window or a web link
 * with an optional thumbnail. Both public methods first get an API object from createApi, which
 * shows a toast and returns null when WeChat is missing. They then build a WXMediaMessage and hand
 * it to send, which wraps it in a request aimed at moments or at a chat.
 */
package biz.obroza.newwind.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import biz.obroza.newwind.ui.MyApplication;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享到微信: moments 为 true 时分享到朋友圈, 否则发给好友
 */
public class ShareUtils {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    // 微信要求缩略图不超过32K
    private static final int THUMB_SIZE = 120;

    /**
     * 分享当前界面的截图
     */
    public static void share(Activity activity, boolean moments) {
        // When WeChat is not installed nothing is shared, and the user only sees createApi's
        // toast.
        IWXAPI api = createApi(activity);
        if (api != null) {
            View view = activity.getWindow().getDecorView();
            // The decor view's current width and height size the bitmap, so the window must
            // already be laid out; RGB_565 uses two bytes per pixel and has no alpha.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
            // The thumbnail is 120 px wide and keeps the screenshot's aspect ratio using integer
            // division, e.g. 1080×1920 gives 120×213.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth(), true));
            send(api, msg, moments);
        }
    }

    /**
     * 分享网页链接, thumb 为空时不带缩略图
     */
    public static void share(String url, String title, String desc, Bitmap thumb, boolean moments) {
        // The application context is used because no activity is passed in, and createApi also
        // shows its toast through it.
        IWXAPI api = createApi(MyApplication.applicationContext);
        if (api != null) {
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
            msg.title = title;
            msg.description = desc;
            if (thumb != null) {
                msg.setThumbImage(thumb);
            }
            send(api, msg, moments);
        }
    }

    /**
     * 没有安装微信时提示并返回 null
     */
    private static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The app ID is registered again on every share, after the install check has passed.
        api.registerApp(WECHAT_APP_ID);
        return api;
    }

    private static void send(IWXAPI api, WXMediaMessage msg, boolean moments) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
