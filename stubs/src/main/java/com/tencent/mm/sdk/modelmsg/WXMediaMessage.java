// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (not served by any registry here):
// a shared message: its content object, title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
