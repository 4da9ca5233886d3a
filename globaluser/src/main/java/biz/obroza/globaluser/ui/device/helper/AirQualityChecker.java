/*
 * Static helpers that turn device readings into display values: a PM2.5 level label and polluted
 * flag, filter life as a percentage and its text, and the days left or total for a service period.
 */
package biz.obroza.globaluser.ui.device.helper;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * 空气质量和滤网寿命的判断与显示
 */
public class AirQualityChecker {

    /**
     * PM2.5 对应的空气质量等级
     */
    public static String getLevelText(int pm25) {
        // Bands include their upper bound: 35 gives the first label and 36 the second. Anything
        // above 250 falls through to the last label.
        if (pm25 <= 35) {
            return "优";
        } else if (pm25 <= 75) {
            return "良";
        } else if (pm25 <= 115) {
            return "轻度污染";
        } else if (pm25 <= 150) {
            return "中度污染";
        } else if (pm25 <= 250) {
            return "重度污染";
        }
        return "严重污染";
    }

    /**
     * PM2.5 超过良时为污染
     */
    public static boolean isPolluted(int pm25) {
        // True from 76 upward, which is the third level and beyond in getLevelText.
        return pm25 > 75;
    }

    /**
     * 设备报告的滤网剩余寿命(满寿命 4000)换算成百分比
     */
    public static float getFilterPercent(int left) {
        if (left < 0) {
            return 0;
        }
        // Full life is 4000, so one percent is 40 units. For example, 1000 gives 25.0 and 4000
        // gives 100.0. Values above 4000 clamp to 100 and negatives to 0.
        return left > 4000 ? 100 : left / 40f;
    }

    public static String formatPercent(float percent) {
        // At most one decimal: 25.0 prints as 25 and 12.34 as 12.3.
        return new DecimalFormat("0.#").format(percent);
    }

    /**
     * 距到期时间还剩的天数
     */
    public static int getRemainingDays(long endTime) {
        long left = endTime - System.currentTimeMillis();
        // toDays truncates, so 36 hours left gives 1. An end time already passed gives 0.
        return left <= 0 ? 0 : (int) TimeUnit.MILLISECONDS.toDays(left);
    }

    /**
     * 服务期的总天数, 至少一天
     */
    public static int getTotalDays(long startTime, long endTime) {
        // A period shorter than a day, or with end before start, still counts as 1, so the result
        // is never zero when used as a divisor.
        return (int) Math.max(1, TimeUnit.MILLISECONDS.toDays(endTime - startTime));
    }
}
