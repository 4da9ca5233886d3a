/*
 * Carries a city name and a city id; the constructor takes the name first, then the id.
 */
package biz.obroza.newwind.model.event.school;

public class SchoolCityChangeEvent {
    public String cityName;
    public String cityID;

    public SchoolCityChangeEvent(String cityName, String cityID) {
        this.cityName = cityName;
        this.cityID = cityID;
    }
}
