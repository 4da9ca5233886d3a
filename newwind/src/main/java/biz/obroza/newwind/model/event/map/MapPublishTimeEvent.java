/*
 * Wraps a time string, readable both as the public field and through getTime.
 */
package biz.obroza.newwind.model.event.map;

public class MapPublishTimeEvent {
    public String time;

    public MapPublishTimeEvent(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
