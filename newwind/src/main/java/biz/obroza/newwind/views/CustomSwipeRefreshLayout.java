/*
 * Lets mostly horizontal drags pass to child views by not intercepting them, while vertical drags
 * still reach the pull-to-refresh handling. lastX and lastY hold the touch-down point for each
 * gesture.
 */
package biz.obroza.newwind.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private float lastX = 0;
    private float lastY = 0;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not the previous move. For example,
                // down at (0, 0) and a move to (30, 10) returns false, and a tie falls through to
                // super.
                final float xDiff = Math.abs(x - lastX);
                final float yDiff = Math.abs(y - lastY);
                if (xDiff > yDiff) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
