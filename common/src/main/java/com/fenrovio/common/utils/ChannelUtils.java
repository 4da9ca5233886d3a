/*
 * Reads the UMENG_CHANNEL meta-data value from this app's manifest. A value of any type is
 * returned through String.valueOf, so a number comes back as its digits. The caller's default is
 * returned when the value is missing or the lookup fails.
 */
package com.fenrovio.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道名, 读取清单中的 UMENG_CHANNEL
 */
public class ChannelUtils {

    /**
     * 没有设置渠道时返回 def
     */
    public static String getChannel(Context context, String def) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
        return def;
    }
}
