package biz.obroza.newwind.utils;

import static org.junit.Assert.assertEquals;

import biz.obroza.newwind.R;
import org.junit.Test;

public class AirQualityUtilsTest {

    @Test
    public void aqiUpperLimitBelongsToItsLevel() {
        assertEquals("优", AirQualityUtils.getAqiLevelDesc(50));
        assertEquals("良", AirQualityUtils.getAqiLevelDesc(51));
        assertEquals("轻度污染", AirQualityUtils.getAqiLevelDesc(150));
        assertEquals("中度污染", AirQualityUtils.getAqiLevelDesc(200));
        assertEquals("重度污染", AirQualityUtils.getAqiLevelDesc(300));
        assertEquals("严重污染", AirQualityUtils.getAqiLevelDesc(301));
        assertEquals(R.color.air_level_2, AirQualityUtils.getAqiColorRes(100));
        assertEquals(R.drawable.device_detail_aqi_layout_bg6, AirQualityUtils.getAqiLevelBgRes(500));
    }

    @Test
    public void pollutantsHaveTheirOwnLimits() {
        assertEquals("优", AirQualityUtils.getPm25Desc(35));
        assertEquals("良", AirQualityUtils.getPm25Desc(35.5f));
        assertEquals(R.color.air_level_6, AirQualityUtils.getPm25ColorRes(251));
        assertEquals(R.color.air_level_2, AirQualityUtils.getPm10Color(150));
        assertEquals(R.color.air_level_3, AirQualityUtils.getCoColor(4.1f));
        assertEquals(R.color.air_level_1, AirQualityUtils.getO3Color(160));
    }

    @Test
    public void classroomCo2LimitIsHigherThanHome() {
        assertEquals(R.color.air_level_5, AirQualityUtils.getCo2ColorRes(1200, false));
        assertEquals(R.color.air_level_1, AirQualityUtils.getCo2ColorRes(1200, true));
    }
}
