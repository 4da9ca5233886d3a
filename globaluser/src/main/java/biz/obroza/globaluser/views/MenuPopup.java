/*
 * Wraps a PopupWindow sized to its content and shows it as a drop-down under an anchor view,
 * offset by x and y.
 */
package biz.obroza.globaluser.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 依附在一个视图下方弹出的菜单或提示
 */
public class MenuPopup {
    private final PopupWindow popupWindow;

    public MenuPopup(View contentView) {
        // The popup is focusable, so it takes key events and a back press closes it. With the
        // transparent background and outside touches enabled, a tap outside also dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 在 anchor 下方偏移 (x, y) 处显示
     */
    public void showAt(View anchor, int x, int y) {
        popupWindow.showAsDropDown(anchor, x, y);
    }

    /**
     * 用给定的动画样式显示
     */
    public void showAt(View anchor, int x, int y, int animationStyle) {
        // The style stays set on the window, so later calls to the three-argument showAt reuse it.
        popupWindow.setAnimationStyle(animationStyle);
        showAt(anchor, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
