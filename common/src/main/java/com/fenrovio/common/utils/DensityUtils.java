/*
 * Converts density-independent pixels to screen pixels.
 */
package com.fenrovio.common.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转为像素
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
