/*
 * Carries a share type chosen from three constants (0, 1 or 2) plus an enabled flag; both are
 * private and fixed after construction, and the type is not range-checked.
 */
package biz.obroza.newwind.model.event.map;

public class MapShareEvent {
    public static final int TYPE_RANK = 0; //市内排名
    public static final int TYPE_MARK_MAP = 1; //标点分享
    public static final int TYPE_WEB_MAP = 2; //网图分享

    private int type;
    private boolean enabled;

    public MapShareEvent(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
