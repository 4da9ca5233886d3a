package biz.obroza.newwind.ui.city.adapter;

/**
 * One selectable city row. Its id is the payload posted when the row is tapped.
 */
public class CityChild {
    public String areaName;
    public String id;
    public int level;
}
