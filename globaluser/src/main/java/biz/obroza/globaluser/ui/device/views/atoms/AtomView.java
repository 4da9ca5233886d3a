/*
 * Draws a fixed pool of AtomDot objects and keeps redrawing them on a timer. onSizeChanged builds
 * the dots for the new size. onDraw draws the first dotCount of them with the current working
 * flag, then posts a Runnable that calls invalidate after delayMs, which schedules the next
 * onDraw, so the view repaints itself in a loop. The setters only change atomic fields that the
 * next frame reads.
 */
package biz.obroza.globaluser.ui.device.views.atoms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 原子效果View
 *
 */
public class AtomView extends View {

    /**
     * Clamped to 50..168 by setDotCount; the upper bound equals the array size built in
     * createDots, so onDraw stays inside the array.
     */
    AtomicInteger dotCount = new AtomicInteger(168);
    /**
     * Starts at 160 ms, the same delay as speed 1.
     */
    AtomicInteger delayMs = new AtomicInteger(200 - 2 * 20);
    AtomicBoolean working = new AtomicBoolean(false);
    private AtomDot[] dots;
    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public AtomView(Context context) {
        super(context);
    }

    public AtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDotCount(int count) {
        if (count < 50) {
            this.dotCount.set(50);
        } else if (count > 168) {
            this.dotCount.set(168);
        } else {
            this.dotCount.set(count);
        }
    }

    /**
     * Always allocates 168 dots whatever dotCount is, so a later setDotCount needs no rebuild; all
     * dots share one white fill Paint.
     */
    protected void createDots(int width, int height) {
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);

        int maxDotCount = 168;
        dots = new AtomDot[maxDotCount];
        for (int i = 0; i < maxDotCount; i++) {
            dots[i] = AtomDot.create(width, height, dotPaint);
        }
    }

    /**
     * Speed 1 gives 160 ms between frames, 2 gives 120 ms, and any other value 80 ms.
     */
    public void setSpeed(int speed) {
        if (speed == 1) {
            delayMs.set(160);
        } else if (speed == 2) {
            delayMs.set(120);
        } else {
            delayMs.set(80);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dotCount.get();
        for (int i = 0; i < count; i++) {
            dots[i].draw(canvas, working.get());
        }
        getHandler().postDelayed(refresher, delayMs.get());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            createDots(w, h);
        }
    }

    public void setIsWorking(boolean work) {
        working.set(work);
    }

}
