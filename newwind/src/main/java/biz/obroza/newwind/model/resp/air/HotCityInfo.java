/*
 * A popular city entry pairing its area name with its area code.
 */
package biz.obroza.newwind.model.resp.air;

/**
 * 类描述：热门城市.
 */
public class HotCityInfo {
    public String areaName;
    public String areaCode;
}
