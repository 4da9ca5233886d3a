/*
 * Holds two flags: action2Home set by the constructor, and isChanged, which starts false.
 */
package biz.obroza.newwind.model.event.home;

public class CityChangeEvent {
    public boolean action2Home;//为true时需要跳转到主页面

    public CityChangeEvent(boolean act) {
        action2Home = act;
    }

    public boolean isChanged;
}
