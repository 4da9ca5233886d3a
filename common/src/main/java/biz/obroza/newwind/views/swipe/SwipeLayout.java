/*
 * Lets the user drag the second child sideways to uncover the first child, which sits at the right
 * edge. onInterceptTouchEvent records the touch-down point and the content's offset, then takes
 * the gesture once it is clearly horizontal. onTouchEvent moves the content within [-menu width,
 * 0] and, on release, animates it open or closed. open and close set the opened flag at once and
 * notify the listener only when the state changes.
 */
package biz.obroza.newwind.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑露出按钮的条目: 第一个子 View 是靠右的按钮, 第二个是盖住按钮的内容; 横向滑动内容, 松手时滑过
 * 按钮一半宽度则展开, 否则收起
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The offset at touch-down, so a drag that starts from the open state continues from -menu
     * width rather than from 0.
     */
    private float downTranslation;
    private boolean opened;
    private OnSwipeListener onSwipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getMenuView() {
        return getChildAt(0);
    }

    private View getContentView() {
        return getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        // Moves the menu to the right edge inside the padding and keeps the top and bottom that
        // FrameLayout gave it.
        menu.layout(right - left - getPaddingRight() - menu.getMeasuredWidth(), menu.getTop(),
                right - left - getPaddingRight(), menu.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = getContentView().getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Example: with a touch slop of 8, a move of 20 across and 5 down is taken, while
                // 20 across and 30 down is left to the children or a scrolling parent.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // Stops a scrolling parent from taking over the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event lets later moves arrive here when no child consumes the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = downTranslation + ev.getX() - downX;
                // Example: with a 200-wide menu and content at 0, a finger moving 250 left gives
                // -250, which is clamped to -200; moving right past the start clamps to 0.
                getContentView().setTranslationX(Math.max(-getMenuView().getWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the menu width decides the result: with a 200-wide menu, an offset of -120
                // opens and -80 closes.
                if (getContentView().getTranslationX() < -getMenuView().getWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        // The opened flag changes immediately, while the 200 ms animation is still running.
        getContentView().animate().translationX(-getMenuView().getWidth()).setDuration(200);
        setOpened(true);
    }

    public void close() {
        getContentView().animate().translationX(0).setDuration(200);
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        // Only a real change reaches the listener, so closing a layout that is already closed
        // reports nothing.
        if (this.opened != opened) {
            this.opened = opened;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipe(this, opened);
            }
        }
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public interface OnSwipeListener {
        void onSwipe(SwipeLayout layout, boolean opened);
    }
}
