/*
 * Draws two integer series as line charts over dashed vertical grid lines, one column per item.
 * setData merges both series to find one shared min and max, and valueToY maps values into the
 * height between the top padding and the bottom. onDraw runs drawGrid before drawLines because
 * drawGrid computes the topPadding that drawLines uses. The first series gets a solid line with a
 * value label under each point, the second a dashed line without labels; column width and count
 * come from setItemWidth and setItemSize.
 */
package biz.obroza.globaluser.ui.device.views.charts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovio.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图View
 *
 */
public class BrokenLineView extends View {

    /**
     * Shared range of both series, so both lines use the same vertical scale.
     */
    private float minValue = 0f;
    private float maxValue = 0f;
    int itemCount;
    int itemWidth;
    int viewHeight;
    int topPadding;
    PathEffect dashEffect;
    private Path linePath;
    private Path secondPath;
    private Paint paint = new Paint();
    List<Integer> allValues;
    List<Integer> values;
    List<Integer> secondValues;
    int textSize;

    public BrokenLineView(Context context) {
        super(context);
        initPaths();
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaths();
    }

    /**
     * Maps the maximum to 0 and the minimum to viewHeight - 2 * topPadding. Example: range 10..30,
     * viewHeight 400, topPadding 50: value 20 gives (30 - 20) / 20 * 300 = 150. When all values
     * are equal every point sits at 0.
     */
    float valueToY(float value) {
        if (maxValue == minValue) return 0f;
        return (maxValue - value) / (maxValue - minValue) * (viewHeight - 2 * topPadding);
    }

    void initPaths() {
        // 16 px dashes with 10 px gaps, shared by the grid and the second line.
        dashEffect = new DashPathEffect(new float[]{16f, 10f}, 1f);
        linePath = new Path();
        secondPath = new Path();
    }

    /**
     * 设置取最大值和最小值的范围
     *
     * @param start 第一个点的位置
     * @param end   最后一个点的位置
     */
    void computeRange(int start, int end) {
        if (allValues == null) return;
        int size = allValues.size();
        if (size == 0) return;
        // An end of 0 or past the list means the last element, so the call from setData with the
        // size scans everything; a null or empty list keeps the previous range.
        if (end == 0 || end >= size) {
            end = size - 1;
        }
        minValue = Float.MAX_VALUE;
        maxValue = -Float.MAX_VALUE;
        for (int i = start; i <= end; i++) {
            float value = allValues.get(i);
            if (value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
        }
        if (minValue == Float.MAX_VALUE) {
            minValue = 0f;
            maxValue = 0f;
        }
    }

    void drawGrid(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        paint.setTextSize(20f);
        paint.setPathEffect(dashEffect);
        linePath.reset();

        // Twice the font spacing at text size 20 leaves room above the highest point; it is
        // recomputed on every draw.
        topPadding = (int) (2 * paint.getFontSpacing());
        for (int i = 0; i < itemCount; i++) {
            // One line per column at its right edge, 2 px inside the boundary, from topPadding
            // down to viewHeight.
            linePath.moveTo((i + 1) * itemWidth - 2, topPadding);
            linePath.lineTo((i + 1) * itemWidth - 2, viewHeight);
            canvas.drawPath(linePath, paint);
        }
    }

    public void setData(List<Integer> values, List<Integer> secondValues) {
        // If either list is null nothing changes, and drawLines keeps drawing the previous data or
        // nothing.
        if (values == null || secondValues == null) return;
        this.values = values;
        this.secondValues = secondValues;

        allValues = new ArrayList<>(values.size() + secondValues.size());
        allValues.addAll(values);
        allValues.addAll(secondValues);
        computeRange(0, allValues.size());
    }

    void drawLines(Canvas canvas) {
        if (values == null || secondValues == null) return;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        linePath.reset();
        secondPath.reset();

        canvas.save();
        // Circles and labels are drawn at the origin, which starts at the center of the first
        // column and topPadding down, then moves one column right per point.
        canvas.translate(itemWidth * 0.5f, topPadding);
        for (int i = 0; i < values.size(); i++) {
            int val = values.get(i);
            float y = valueToY(val);
            canvas.drawCircle(0, y, 8, paint);
            // The label baseline sits one font spacing plus 4 px below the point.
            canvas.drawText("" + String.valueOf(values.get(i)), 0, 4 + y + paint.getFontSpacing(), paint);
            if (i == 0) {
                // Path points use absolute x, (i + 0.5) * itemWidth, and are shifted down only by
                // topPadding when stroked below.
                linePath.moveTo((i + 0.5f) * itemWidth, y);
            } else {
                linePath.lineTo((i + 0.5f) * itemWidth, y);
            }
            canvas.translate(itemWidth, 0f);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(itemWidth * 0.5f, topPadding);
        for (int i = 0; i < secondValues.size(); i++) {
            int val = secondValues.get(i);
            float y = valueToY(val);
            canvas.drawCircle(0, y, 8, paint);
            if (i == 0) {
                secondPath.moveTo((i + 0.5f) * itemWidth, y);
            } else {
                secondPath.lineTo((i + 0.5f) * itemWidth, y);
            }
            canvas.translate(itemWidth, 0f);
        }
        canvas.restore();

        //在曲线之前先画圈。
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        canvas.translate(0, topPadding);
        canvas.drawPath(linePath, paint);
        // The dash is set after the solid line is stroked, so only the second series is dashed.
        paint.setPathEffect(dashEffect);
        canvas.drawPath(secondPath, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);
        drawLines(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 16 px are kept free at the bottom; textSize is 12 passed through ScreenUtils.dp2px.
        viewHeight = height - 16;
        textSize = ScreenUtils.dp2px(getContext(), 12);
    }

    void setItemSize(int size) {
        this.itemCount = size;
    }

    void setItemWidth(int width) {
        this.itemWidth = width;
    }

}
