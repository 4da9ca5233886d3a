/*
 * Weather for display: a picture code, a temperature and descriptive text, all strings.
 */
package biz.obroza.newwind.model.resp.air;

/**
 * 类描述：天气信息
 */

public class WeatherInfo {

    public String picCode;
    public String temperature;
    public String text; // 天气描述
}
