/*
 * Tests whether the app currently holds a single permission.
 */
package com.fenrovio.common.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    public static boolean isGranted(Context context, Permission permission) {
        // Below Android M, permissions are granted at install time, so the runtime check is
        // skipped and the result is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
