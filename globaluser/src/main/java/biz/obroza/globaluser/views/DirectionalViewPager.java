/*
 * Makes a ViewPager that can page vertically. In VERTICAL mode a page transformer undoes the
 * horizontal offset ViewPager gives each page and shifts the page down by its position instead.
 * Touch coordinates are swapped and rescaled so ViewPager's own horizontal drag handling reacts to
 * up and down swipes. Both parts depend on setOrientation, which sets the field the touch methods
 * read and installs or removes the transformer.
 */
package biz.obroza.globaluser.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可横向或纵向翻页的 ViewPager: 纵向时页面上下排列, 上下滑动翻页
 */
public class DirectionalViewPager extends ViewPager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == VERTICAL) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            // For the next page (position 1) in a 1080x1920 pager, translationX -1080 cancels its
            // place to the right and translationY 1920 puts it one height below.
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // 抵消横向的移动, 改为纵向
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(page.getHeight() * position);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    /**
     * 纵向时交换触摸的横纵坐标, 让 ViewPager 按横向处理
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Swaps and rescales the axes so the point stays inside the view. In a 1080x1920 view, a
        // touch at (100, 960) becomes x = 960/1920*1080 = 540 and y = 100/1080*1920 ≈ 178. The
        // event is changed in place and the same object is returned.
        float x = ev.getY() / getHeight() * getWidth();
        float y = ev.getX() / getWidth() * getHeight();
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation != VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, since the two scalings cancel,
        // so children that receive this event next see it unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(orientation == VERTICAL ? swapXY(ev) : ev);
    }
}
