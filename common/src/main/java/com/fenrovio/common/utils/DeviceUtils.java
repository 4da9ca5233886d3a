/*
 * The phone's brand and model as the system reports them.
 */
package com.fenrovio.common.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
