/*
 * Disables change animations, so in-place item updates skip the cross-fade; other animations stay
 * default.
 */
package biz.obroza.globaluser.views.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 设备列表的条目动画: 增删条目时淡入淡出, 设备状态刷新时不闪烁
 */
public class DeviceItemAnimator extends DefaultItemAnimator {

    public DeviceItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
