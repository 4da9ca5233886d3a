/*
 * Ignores clicks that come within 500 ms of the last accepted one, timed per listener with
 * elapsedRealtime. Starting at -500 lets the first click through even right after boot: 100 -
 * (-500) = 600.
 */
package biz.obroza.newwind.views;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连点: 距上一次点击不到 500 毫秒的点击不处理
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
