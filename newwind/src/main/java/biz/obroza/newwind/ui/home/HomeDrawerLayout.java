/*
 * A DrawerLayout that turns a strip along the left edge into a tap-to-close zone while the
 * right-hand drawer is open. onMeasure sizes the strip from the screen width, and onTouchEvent
 * consumes a press starting there and closes the drawers when the gesture ends there; all other
 * touches go to DrawerLayout.
 */
package biz.obroza.newwind.ui.home;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenrovio.common.utils.ScreenUtils;

public class HomeDrawerLayout extends DrawerLayout {
    /**
     * Last x from a down or move event; the up branch tests this value rather than the up event's
     * own position.
     */
    private float touchX;
    private float screenWidth;
    /**
     * Zero until the first measure pass, so until then no touch falls inside the strip.
     */
    float edgeWidth;

    public HomeDrawerLayout(Context context) {
        super(context);
    }

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The edge strip is scaled to the screen width. It is 40 units out of 360, so a
        // width of 1080 gives a strip of 120.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        edgeWidth = screenWidth / 360f * 40f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                // gravity 5 is Gravity.RIGHT
                if (isDrawerOpen(5) && touchX < edgeWidth) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawerOpen(5) && touchX < edgeWidth) {
                    closeDrawers();
                    return true;
                }
                break;
        }
        result = super.onTouchEvent(ev);
        return result;
    }

}
