/*
 * Carries one integer state, left at zero until a caller sets it.
 */
package biz.obroza.newwind.model.event.crowd;

public class CrowdStateChangeEvent {
    public int state;//后台返回状态
}
