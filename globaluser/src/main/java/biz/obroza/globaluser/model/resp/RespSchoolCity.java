/*
 * A page of cities with the PageInfoBean paging counts for that page.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.PageInfoBean;

import java.util.List;

public class RespSchoolCity {
    public PageInfoBean pageInfo;

    public List<CitiesBean> cities;

    /**
     * Each entry pairs a numeric cityID with its display cityName.
     */
    public static class CitiesBean {
        public int cityID;
        public String cityName;
    }
}
