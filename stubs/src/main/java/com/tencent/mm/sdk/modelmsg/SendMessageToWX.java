// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (not served by any registry here):
// the request that shares a message to a chat or to moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
