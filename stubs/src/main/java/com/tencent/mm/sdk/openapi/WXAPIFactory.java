// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any registry here).
// Its IWXAPI looks for the WeChat app in the package manager; it carries no request to WeChat, so it
// answers as an absent WeChat does: requests are not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {

        private Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No link to the WeChat app here: the request is not sent.
            return false;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}
