/*
 * Draws a half-circle tick scale for a PM2.5 value. Ticks sit every tickStep degrees across
 * maxAngle, 180 degrees. One faint pass covers the whole scale; a brighter pass covers the angle
 * proportional to pm25Value out of maxPm25, which is 500. Both passes use the color
 * AirQualityUtils returns for that value. initAttrs reads the sizes, onMeasure recomputes the
 * centre and radius, and setPm25Val clamps and redraws; the fields also round-trip through a
 * Bundle on save and restore.
 */
package biz.obroza.newwind.ui.devices.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.utils.AirQualityUtils;

public class Pm25ProgressView extends View {
    int radius = 0;         // 刻度线依据原点的坐标

    int progressWidth = 0;  // 刻度线宽度

    int strokeWidth;        // 画笔宽度

    int scalePadding;       // 总刻度缩进

    float minValue = 0; // 最小刻度值

    float maxAngle = 180;

    float maxPm25 = 500;

    float tickStep; // 每隔几度一个刻度

    int trackColor = Color.parseColor("#dedede");

    Paint paint;

    int centerX;

    int centerY;

    float pm25Value;

    public Pm25ProgressView(Context context) {
        super(context);
        initAttrs(null);
    }

    public Pm25ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public Pm25ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    @RequiresApi
    public Pm25ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
    }

    private void drawScale(Canvas c) {
        // Worked example: pm 250 gives 0.5 × 180.1 − 0.1 = 89.95 degrees, pm 500 gives 180, and pm
        // 0 gives −0.1, so the highlighted pass draws nothing.
        float checkedAngle = ((pm25Value / maxPm25) * (maxAngle - minValue + 0.1f)) - 0.1f;
        paint.setColor(getResources().getColor(AirQualityUtils.getPm25ColorRes(pm25Value)));
        c.save();

        // Alpha is set after setColor because setColor replaces the alpha too; the faint track
        // uses 51 of 255 and the highlighted ticks 100.
        paint.setAlpha(51);

        // Starting at minValue keeps the track's ticks aligned with the highlighted pass.
        for (float a = minValue; a <= maxAngle; a += tickStep) {
            // Each tick is a horizontal segment left of the centre, indented by scalePadding at
            // both ends. Each rotation by tickStep turns it clockwise about the centre, so the
            // ticks run from the left over the top; a step of 10 gives 19 ticks, at 0 through 180.
            int l = (int) (centerX - radius + scalePadding);
            int t = (int) (centerY);
            int r = (int) (centerX - radius + progressWidth - scalePadding);
            int b = (int) (centerY);

            c.drawLine(l, t, r, b, paint);
            c.rotate(tickStep, centerX, centerY);
        }
        // Restoring undoes the accumulated rotation, so the highlighted pass starts again from the
        // leftmost tick.
        c.restore();
        c.save();
        paint.setAlpha(100);
        // a is declared outside the loop because its final value, the first tick past
        // checkedAngle, is used after the loop.
        float a = minValue;
        for (; a <= checkedAngle; a += tickStep) {
            int l = (int) (centerX - radius + scalePadding);
            int t = (int) (centerY);
            int r = (int) (centerX - radius + progressWidth - scalePadding);
            int b = (int) (centerY);

            c.drawLine(l, t, r, b, paint);
            c.rotate(tickStep, centerX, centerY);
        }
        // 绘制内插值线
        if (a - checkedAngle <= tickStep / 2 && checkedAngle > 0 && checkedAngle < maxAngle) {
            int l = (int) (centerX - radius + scalePadding);
            int t = (int) (centerY);
            int r = (int) (centerX - radius + progressWidth - scalePadding);
            int b = (int) (centerY);
            c.drawLine(l, t, r, b, paint);
        }
        c.restore();
    }

    private void initAttrs(AttributeSet attributeSet) {
        TypedArray arr = getContext().obtainStyledAttributes(attributeSet, R.styleable.Pm25ProgressView);

        // The radius read here is overwritten by onMeasure before the first draw.
        radius = arr.getDimensionPixelOffset(R.styleable.Pm25ProgressView_radius, 0);

        progressWidth = arr.getDimensionPixelOffset(R.styleable.Pm25ProgressView_progressWidth, 0);

        strokeWidth = arr.getDimensionPixelOffset(R.styleable.Pm25ProgressView_scaleWidth, 4);

        scalePadding = arr.getDimensionPixelOffset(R.styleable.Pm25ProgressView_scalePadding, 4);

        // The starting value comes from the attribute with a default of 4 and is not clamped; only
        // setPm25Val clamps.
        pm25Value = arr.getFloat(R.styleable.Pm25ProgressView_pm25Value, 4);

        tickStep = arr.getFloat(R.styleable.Pm25ProgressView_tickStep, 10F);

        arr.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(1));
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Worked example: w=300, h=160, stroke 4 give centerX 150, radius min(150, 160) − 4 = 146,
        // and centerY 156, so the scale's baseline sits one stroke above the bottom.
        centerX = w >> 1;
        centerY = h;
        radius = Math.min(centerX, centerY);
        // recalc radius
        radius = radius - strokeWidth ;
        // recalc centerY
        centerY = centerY - strokeWidth ;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle made by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass. The keys must match the ones written on save, including
        // "INSTANCE_SCALE_WIDTHs".
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            radius = bundle.getInt("INSTANCE_PROGRESS_RADIUS");
            progressWidth = bundle.getInt("INSTANCE_PROGRESS_WIDTH");
            scalePadding = bundle.getInt("INSTANCE_SCALE_PADDING");
            strokeWidth = bundle.getInt("INSTANCE_SCALE_WIDTHs");
            pm25Value = bundle.getFloat("INSTANCE_INNER_PM");
            tickStep = bundle.getFloat("INSTANCE_SCALE_OFFSET");
            super.onRestoreInstanceState(bundle.getParcelable("INSTANCE_STATE"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under "INSTANCE_STATE" so that onRestoreInstanceState can
        // hand it back unchanged.
        Bundle bundle = new Bundle();
        bundle.putParcelable("INSTANCE_STATE", super.onSaveInstanceState());
        bundle.putInt("INSTANCE_PROGRESS_RADIUS", radius);
        bundle.putInt("INSTANCE_PROGRESS_WIDTH", progressWidth);
        bundle.putInt("INSTANCE_SCALE_PADDING", scalePadding);
        bundle.putInt("INSTANCE_SCALE_WIDTHs", strokeWidth);
        bundle.putFloat("INSTANCE_SCALE_OFFSET", tickStep);
        bundle.putFloat("INSTANCE_INNER_PM", pm25Value);
        return bundle;
    }

    /**
     * Clamps to the range 0 to maxPm25 before redrawing: 650 becomes 500 and −3 becomes 0.
     */
    public void setPm25Val(float pm25) {
        this.pm25Value = pm25;
        if (pm25 < 0) {
            pm25Value = 0;
        } else if (pm25 > maxPm25) {
            pm25Value = maxPm25;
        }
        invalidate();
    }
}
