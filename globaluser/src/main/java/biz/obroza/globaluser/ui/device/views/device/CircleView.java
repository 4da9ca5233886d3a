/*
 * Draws a progress gauge: a thin full circle plus a thicker dashed arc inside it, split into a
 * track part and a progress part. onMeasure works out the shared centerX, centerY and radius from
 * the measured size and passes the circle on to AtomDot. onDraw reads those values, so they must
 * be measured before the first draw, as normal layout does. setProgressVal turns a 0–100 value
 * into the sweep of the progress arc and asks for a redraw.
 */
package biz.obroza.globaluser.ui.device.views.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.device.views.atoms.AtomDot;

import com.fenrovio.common.utils.ScreenUtils;

public class CircleView extends View {
    /**
     * outerColor and strokeWidth are copied into bgPaint once, in readAttributes, so later changes
     * to them are not drawn. trackColor and progressColor are read again on every onDraw.
     */
    public int outerColor = 0x7fffffff, strokeWidth = 2;
    public int progressColor = 0xffffffff, trackColor = 0x7fffffff;
    /**
     * The arc starts at startAngle past the bottom point and spans up to maxSweep degrees. With 30
     * and 300 it leaves a 60° gap centred at the bottom.
     */
    public int startAngle = 30, maxSweep = 300;
    /**
     * ringWidth, insetOffset and inset are overwritten from XML attributes in readAttributes.
     * dashSpacing is used once, to build dashEffect.
     */
    public float ringWidth = 50f, dashSpacing = 5f;
    public float insetOffset = 75f, inset = 10f;
    public int baseSweep = 5;
    /**
     * Set in onMeasure; onDraw and AtomDot use them as the gauge's geometry in pixels.
     */
    int centerX, centerY, radius;

    private Paint bgPaint = new Paint(), ringPaint = new Paint();
    private RectF bgRect = new RectF(), ringRect = new RectF();
    private DashPathEffect dashEffect;
    /**
     * The initializer runs after baseSweep's, so the start value is 5 * 2 = 10°, and a short
     * progress arc shows before any setProgressVal call.
     */
    private float sweepAngle = baseSweep * 2;

    public CircleView(Context context) {
        super(context);
        readAttributes(null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }


    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no value is found and the pixel
        // fallbacks 50, 75 and 10 are used.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ControlView);
        ringWidth = ta.getDimensionPixelOffset(R.styleable.ControlView_ringWidth, 50);
        insetOffset = ta.getDimensionPixelOffset(R.styleable.ControlView_ringInsetOffset, 75);
        inset = ta.getDimensionPixelOffset(R.styleable.ControlView_ringInset, 10);
        ta.recycle();

        bgPaint.setColor(outerColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setAntiAlias(true);

        ringPaint.setColor(trackColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        // Dashes 5px long with 10px gaps, offset by a phase of 1px; the same effect is used for
        // both the track and the progress arcs.
        dashEffect = new DashPathEffect(new float[]{dashSpacing, dashSpacing * 2}, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        bgRect.set(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);
        canvas.drawArc(bgRect, 0, 360, false, bgPaint);
        canvas.restore();

        // Inner edge of the outer circle, less inset. Example: radius 200, inset 10, strokeWidth 2
        // gives 200 − 10 − 1 = 189.
        float padding = radius - inset - (strokeWidth >> 1);
        canvas.save();
        ringPaint.setPathEffect(dashEffect);
        // drawArc's 0° points right and runs clockwise, so rotating by startAngle + 90 = 120° puts
        // the arc's start 30° past the bottom. With maxSweep 300 its end lands 30° before the
        // bottom on the other side.
        canvas.rotate(startAngle + 90, centerX, centerY);
        // Radius of the ring's stroke centre line. Continuing the example: 189 − 75 + 25 = 139.
        float ringPadding = padding - insetOffset + (ringWidth / 2);
        float ringLeft = centerX - ringPadding, ringTop = centerY - ringPadding;
        // A square with sides of 2 * ringPadding, centred on (centerX, centerY), so the arc is
        // circular.
        ringRect.set(ringLeft, ringTop, ringLeft + ringPadding + ringPadding,
                ringTop + ringPadding + ringPadding);

        // dashed track first, then the progress part on top of it
        ringPaint.setColor(trackColor);
        ringPaint.setStrokeWidth(ringWidth);
        // The full track is drawn first and the progress arc with the same dashed paint over it.
        // This order keeps progress visible on top.
        canvas.drawArc(ringRect, 0, maxSweep, false, ringPaint);
        ringPaint.setColor(progressColor);
        canvas.drawArc(ringRect, 0, sweepAngle, false, ringPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Padding shrinks only the radius; the centre stays at the middle of the whole view.
        // Example: 400×300 with no padding gives centre (200,150) and radius 150.
        int idealWidth = w - getPaddingLeft() - getPaddingRight();
        int idealHeight = h - getPaddingTop() - getPaddingBottom();

        centerX = w >> 1;
        centerY = h >> 1;

        radius = Math.min(idealWidth, idealHeight) >> 1;

        int[] location = new int[2];
        getLocationOnScreen(location);

        // pass the ring's center (measured below the status bar) and radius on
        AtomDot.setCircle(centerX, location[1] + centerY -
                ScreenUtils.getStatusBarHeight(getContext()), radius);
    }

    public void setProgressVal(float val) {
        // val is a percentage of maxSweep. Example: 50 gives 0.5 * 300 = 150°.
        sweepAngle = (val / 100) * maxSweep;
        // Values below 0 or above 100 reset the arc to empty rather than being clamped. For
        // example, 120 draws nothing.
        if (sweepAngle < 0 || sweepAngle > maxSweep) sweepAngle = 0;
        invalidate();
    }
}
