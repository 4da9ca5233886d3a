/*
 * Carries a single isOpen flag that starts false, with no constructor to set it.
 */
package biz.obroza.newwind.model.event.device;

/**
 * 判断fragment控件是否正在显示
 */
public class SurfaceViewEvent {
    public boolean isOpen;
}
