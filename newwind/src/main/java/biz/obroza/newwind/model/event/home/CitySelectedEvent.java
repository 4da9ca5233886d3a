/*
 * Carries a selected CityInfo plus the isCur flag; the constructor stores both without validation.
 */
package biz.obroza.newwind.model.event.home;

import biz.obroza.newwind.model.resp.air.CityInfo;

public class CitySelectedEvent {
    public CityInfo cityInfo;
    public boolean isCur;

    public CitySelectedEvent(CityInfo cityInfo, boolean isCur) {
        this.cityInfo = cityInfo;
        this.isCur = isCur;
    }

}
