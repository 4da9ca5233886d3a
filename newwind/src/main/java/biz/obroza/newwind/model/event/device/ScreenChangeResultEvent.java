/*
 * Carries a device serial string and a model string, both stored unchecked by the constructor.
 */
package biz.obroza.newwind.model.event.device;

public class ScreenChangeResultEvent {

    public String deviceSn;
    public String model;


    public ScreenChangeResultEvent(String deviceSn, String model) {
        this.deviceSn = deviceSn;
        this.model = model;
    }
}
