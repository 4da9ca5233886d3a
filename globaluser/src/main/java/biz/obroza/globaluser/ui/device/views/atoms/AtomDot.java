/*
 * One dot of an atom-style animation. It starts at a random spot outside a circle shared by all
 * dots. While working, each draw moves it by its own fixed step, and it respawns at a new random
 * spot when it leaves the view or enters the circle. setCircle should run before dots are created,
 * since place reads the shared circle.
 */
package biz.obroza.globaluser.ui.device.views.atoms;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * 原子效果中的一个点: 在视图内漂移, 工作时移动, 不进入圆环
 */
public class AtomDot {
    /**
     * One generator shared by all dots.
     */
    private static final Random random = new Random();
    /**
     * 圆环的圆心和半径, 由 CircleView 测量后设置
     */
    private static float circleX, circleY, circleRadius;

    private final int width, height;
    private final Paint paint;
    private float x, y, dx, dy, radius;

    private AtomDot(int width, int height, Paint paint) {
        this.width = width;
        this.height = height;
        this.paint = paint;
        place();
    }

    public static AtomDot create(int width, int height, Paint paint) {
        return new AtomDot(width, height, paint);
    }

    public static void setCircle(float x, float y, float radius) {
        circleX = x;
        circleY = y;
        circleRadius = radius;
    }

    /**
     * Retries random points until one lies outside the circle. The circle must leave part of the
     * view uncovered, or this loop does not end.
     */
    private void place() {
        float ox, oy;
        do {
            x = random.nextFloat() * width;
            y = random.nextFloat() * height;
            ox = x - circleX;
            oy = y - circleY;
        } while (ox * ox + oy * oy < circleRadius * circleRadius);
        // The step per draw is in [-2, 2) on each axis and the radius is in [1, 4).
        dx = random.nextFloat() * 4 - 2;
        dy = random.nextFloat() * 4 - 2;
        radius = 1 + random.nextFloat() * 3;
    }

    public void draw(Canvas canvas, boolean working) {
        if (working) {
            x += dx;
            y += dy;
            float ox = x - circleX, oy = y - circleY;
            // Leaving the view or entering the circle respawns the dot with a new step and size
            // instead of bouncing it.
            if (x < 0 || y < 0 || x > width || y > height || ox * ox + oy * oy < circleRadius * circleRadius) {
                place();
            }
        }
        // Drawn even when not working, so the dots stay visible but still.
        canvas.drawCircle(x, y, radius, paint);
    }
}
