/*
 * Remembers the coordinates of the latest touch event before the normal ImageView handling runs,
 * so a click listener can read where the view was tapped.
 */
package biz.obroza.globaluser.views.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 记住最后一次触摸位置的 ImageView, 点击时可以知道点在图片的哪里
 */
public class ScaleImageView extends ImageView {

    private float touchX;
    private float touchY;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is recorded, including moves. A click fires after ACTION_UP, so at that
        // point these values hold the release point in view coordinates.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }
}
