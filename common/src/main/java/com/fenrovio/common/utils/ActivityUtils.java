/*
 * Prepares an activity's window for a form: the window resizes when the soft keyboard opens, so
 * the fields and buttons below the focused one stay reachable.
 */
package com.fenrovio.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtils {

    public static void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
