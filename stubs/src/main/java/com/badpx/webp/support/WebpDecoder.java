// Stand-in for com.badpx.webp.support.WebpDecoder (no known artifact): readies WebP image decoding. The
// platform's BitmapFactory decodes WebP itself on the Android versions this app runs on, so there is nothing
// to register.
package com.badpx.webp.support;

public class WebpDecoder {

    public static void init() {
    }
}
