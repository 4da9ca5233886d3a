// Stand-in for umeng push's com.umeng.message.common.UmLog, which no served push SDK has: writes the push SDK's log
// lines to the Android log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
