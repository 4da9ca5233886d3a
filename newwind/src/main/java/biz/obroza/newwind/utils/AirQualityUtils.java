/*
 * Turns a reading into a level index from 0 to 5 and uses that index to pick a color, background,
 * icon, label or health hint. Each pollutant has its own array of five ascending bounds, and all
 * of them share the same six-entry lookup arrays. The private level() method counts how many
 * bounds a value exceeds. CO2 uses a single threshold that gives one of two colors. Weather icons
 * are looked up by resource name.
 */
package biz.obroza.newwind.utils;

import android.content.Context;

import biz.obroza.newwind.R;

/**
 * 空气质量分级: 按《环境空气质量指数(AQI)技术规定》(HJ 633-2012) 的分级上限, 把 AQI 和各污染物浓度
 * 换成六个级别(优、良、轻度、中度、重度、严重污染)的文字、颜色和背景. 数值不超过某级上限即属该级
 */
public class AirQualityUtils {

    /**
     * Five ascending bounds make six levels, and a value equal to a bound stays in the lower
     * level: AQI 100 gives level 1 (良), while 100.5 gives level 2.
     */
    private static final float[] AQI_LIMITS = {50, 100, 150, 200, 300};
    // 24小时平均浓度(μg/m³, CO 为 mg/m³), O3 为1小时平均
    private static final float[] PM25_LIMITS = {35, 75, 115, 150, 250};
    private static final float[] PM10_LIMITS = {50, 150, 250, 350, 420};
    private static final float[] SO2_LIMITS = {50, 150, 475, 800, 1600};
    private static final float[] CO_LIMITS = {2, 4, 14, 24, 36};
    private static final float[] NO2_LIMITS = {40, 80, 180, 280, 565};
    private static final float[] O3_LIMITS = {160, 200, 300, 400, 800};

    // 室内 CO2 上限(ppm): 住宅 1000 (GB/T 18883), 教室 1500 (GB/T 17226)
    private static final int CO2_LIMIT = 1000;
    private static final int CO2_LIMIT_CLASSROOM = 1500;

    /**
     * LEVEL_COLORS, LEVEL_BGS, LEVEL_ICONS, LEVEL_DESCS and LEVEL_HINTS each hold six entries in
     * level order, because level() returns at most the bound count, which is 5. Adding a sixth
     * bound to any limits array would index past these arrays.
     */
    private static final int[] LEVEL_COLORS = {R.color.air_level_1, R.color.air_level_2, R.color.air_level_3,
            R.color.air_level_4, R.color.air_level_5, R.color.air_level_6};
    private static final int[] LEVEL_BGS = {R.drawable.device_detail_aqi_layout_bg1, R.drawable.device_detail_aqi_layout_bg2,
            R.drawable.device_detail_aqi_layout_bg3, R.drawable.device_detail_aqi_layout_bg4,
            R.drawable.device_detail_aqi_layout_bg5, R.drawable.device_detail_aqi_layout_bg6};
    private static final int[] LEVEL_ICONS = {R.drawable.aqi_level_icon1, R.drawable.aqi_level_icon2, R.drawable.aqi_level_icon3,
            R.drawable.aqi_level_icon4, R.drawable.aqi_level_icon5, R.drawable.aqi_level_icon6};
    private static final String[] LEVEL_DESCS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    private static final String[] LEVEL_HINTS = {
            "空气质量令人满意，各类人群可正常活动",
            "空气质量可接受，极少数敏感人群应减少户外活动",
            "儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼",
            "儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动",
            "儿童、老年人和心脏病、肺病患者应留在室内，一般人群减少户外运动",
            "儿童、老年人和病人应留在室内，避免体力消耗，一般人群避免户外活动"};

    /**
     * 数值所在级别(0-5)
     */
    private static int level(float value, float[] limits) {
        int level = 0;
        // Stops at limits.length, so any value above the last bound gets index 5. For example, AQI
        // 320 passes all five bounds. Zero, negative values and NaN fail the first comparison and
        // give 0.
        while (level < limits.length && value > limits[level]) {
            level++;
        }
        return level;
    }

    public static int getAqiColorRes(float aqi) {
        return LEVEL_COLORS[level(aqi, AQI_LIMITS)];
    }

    public static int getAqiLevelBgRes(float aqi) {
        return LEVEL_BGS[level(aqi, AQI_LIMITS)];
    }

    public static int getAqiHintImageRes(float aqi) {
        return LEVEL_ICONS[level(aqi, AQI_LIMITS)];
    }

    public static String getAqiLevelDesc(float aqi) {
        return LEVEL_DESCS[level(aqi, AQI_LIMITS)];
    }

    /**
     * 该级别的健康提示
     */
    public static String getAqiDetailHint(float aqi) {
        return LEVEL_HINTS[level(aqi, AQI_LIMITS)];
    }

    public static int getPm25ColorRes(float pm25) {
        return LEVEL_COLORS[level(pm25, PM25_LIMITS)];
    }

    public static int getPm25BgRes(float pm25) {
        return LEVEL_BGS[level(pm25, PM25_LIMITS)];
    }

    public static String getPm25Desc(float pm25) {
        return LEVEL_DESCS[level(pm25, PM25_LIMITS)];
    }

    public static int getPm10Color(float pm10) {
        return LEVEL_COLORS[level(pm10, PM10_LIMITS)];
    }

    public static int getPm10BgRes(float pm10) {
        return LEVEL_BGS[level(pm10, PM10_LIMITS)];
    }

    public static int getSo2Color(float so2) {
        return LEVEL_COLORS[level(so2, SO2_LIMITS)];
    }

    public static int getCoColor(float co) {
        return LEVEL_COLORS[level(co, CO_LIMITS)];
    }

    public static int getNo2Color(float no2) {
        return LEVEL_COLORS[level(no2, NO2_LIMITS)];
    }

    public static int getO3Color(float o3) {
        return LEVEL_COLORS[level(o3, O3_LIMITS)];
    }

    /**
     * 未超上限为优, 超过为重度污染色; serviceTypeTwo(班级服务)的设备用教室的上限
     */
    public static int getCo2ColorRes(int co2, boolean serviceTypeTwo) {
        // A value equal to the limit counts as within it. For example, 1200 ppm gives air_level_1
        // when the classroom limit of 1500 applies, but air_level_5 under the home limit of 1000.
        return co2 <= (serviceTypeTwo ? CO2_LIMIT_CLASSROOM : CO2_LIMIT) ? R.color.air_level_1 : R.color.air_level_5;
    }

    /**
     * 天气现象代码对应的图标 weather_代码, 没有时为 0
     */
    public static int getWeatherIconRes(Context context, String picCode) {
        // The drawable is resolved by name at runtime, so an icon must be named exactly weather_
        // plus the code. For example, code "01" looks up weather_01.
        return context.getResources().getIdentifier("weather_" + picCode, "drawable", context.getPackageName());
    }
}
