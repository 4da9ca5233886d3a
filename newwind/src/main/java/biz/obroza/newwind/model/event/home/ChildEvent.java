/*
 * Carries one area code string, stored as passed to the constructor.
 */
package biz.obroza.newwind.model.event.home;

public class ChildEvent {
    public String areaCode;

    public ChildEvent(String areaCode) {//地区code
        this.areaCode = areaCode;
    }
}
