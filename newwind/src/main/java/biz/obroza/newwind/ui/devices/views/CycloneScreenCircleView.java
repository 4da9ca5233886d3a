/*
 * Draws a gauge arc: a fixed track in baseColor spanning sweepAngle degrees, and on top of it a
 * progress arc in highColor of length progressSweep. onMeasure derives the centre and radius from
 * the padded size, and drawRing uses them on every draw. setHighCor picks highColor from a percent
 * band and animates progressSweep from 0 up to its share of sweepAngle, redrawing on each frame.
 */
package biz.obroza.newwind.ui.devices.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import biz.obroza.newwind.R;

public class CycloneScreenCircleView extends View {

    int centerX;
    int centerY;

    /**
     * Angles are in degrees. startAngle only sets the rotation in drawRing; the track always spans
     * sweepAngle, 80 degrees.
     */
    float startAngle = 140;
    float sweepAngle = 80;
    /**
     * Animated length of the progress arc; percents from 0 to 100 map it from 0 to sweepAngle.
     */
    float progressSweep = 0;
    int baseColor;
    int highColor;
    Paint paint;
    RectF arcRect = new RectF();

    int radius;
    int strokeWidth;

    public CycloneScreenCircleView(Context context) {
        super(context);
        initAttrs(null);
    }

    public CycloneScreenCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public CycloneScreenCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    @RequiresApi
    public CycloneScreenCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // The stroke width comes from the AqiCircleView attribute set and defaults to 10 px.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AqiCircleView);
        // Index 1 of the AqiCircleView styleable gives the stroke width, defaulting to 10 px; the
        // TypedArray is recycled once it has been read.
        strokeWidth = arr.getDimensionPixelOffset(R.styleable.AqiCircleView_circleStrokeWidth, 10);
        arr.recycle();
        baseColor = Color.parseColor("#e3eef6");
        highColor = Color.parseColor("#4CD964");
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(4));
        paint.setAntiAlias(true);
    }

    /**
     * Four bands with inclusive upper bounds: 25 gives the first color and 26 the second. For
     * example, 60 lands in the third band, and negatives fall into the first.
     */
    public int colorForValue(int percent) {
        if (percent <= 25) {
            return Color.parseColor("#dd5044");
        } else if (percent <= 50) {
            return Color.parseColor("#ff8900");
        } else if (percent <= 75) {
            return Color.parseColor("#ffce44");
        } else {
            return Color.parseColor("#00b052");
        }
    }

    void drawRing(Canvas canvas) {
        canvas.save();
        // Moves the drawing down by half a stroke using integer division: a 10 px stroke shifts it
        // 5 px, a 7 px stroke 3 px.
        canvas.translate(0, strokeWidth / 2);
        float left = centerX - radius;
        float right = centerX + radius;
        float top = centerY - radius;
        float bottom = centerY + radius;
        arcRect.set(left, top, right, bottom);
        // Rotating the canvas by 90 + startAngle, which is 230 degrees, lets both arcs start at 0.
        // The progress arc therefore always begins where the track begins and is drawn over it.
        canvas.rotate(90 + startAngle, centerX, centerY);
        paint.setColor(baseColor);
        canvas.drawArc(arcRect, 0, sweepAngle, false, paint);
        paint.setColor(highColor);
        canvas.drawArc(arcRect, 0, progressSweep, false, paint);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The circle's top touches the top edge and only its upper cap shows. For example, w=200
        // and h=40 give centerX 100, centerY 140 and radius 140, so arcRect is (-40, 0, 240, 280).
        centerX = w >> 1;
        centerY = centerX + h;
        radius = centerY;

    }

    public void setHighCor(int percent) {
        highColor = colorForValue(percent);
        // Worked example: percent 50 gives a sweep of 40 degrees and a duration of 320 ms, at 8 ms
        // per degree.
        float sweep = percent * sweepAngle / 100;
        // With a single value, ValueAnimator runs from 0 to that value, so each call restarts the
        // arc from empty.
        ValueAnimator animator = ValueAnimator.ofFloat(sweep);
        animator.setDuration((long) (sweep * 8));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressSweep = (float) animation.getAnimatedValue();
                // postInvalidate redraws with the new progressSweep on every frame.
                postInvalidate();
            }
        });
        animator.start();
    }

}
