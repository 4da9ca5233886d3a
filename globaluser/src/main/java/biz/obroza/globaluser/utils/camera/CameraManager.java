/*
 * Holds at most one Camera, opened with Camera.open(), which takes the first back-facing camera.
 * Also reports the screen size in pixels.
 */
package biz.obroza.globaluser.utils.camera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;

/**
 * 打开和关闭后置相机
 */
public class CameraManager {
    private final Activity activity;
    private Camera camera;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens only when no camera is held, so repeated calls reuse it. With no back camera, open
     * returns null, which is reported as an IOException.
     */
    public synchronized void openDriver() throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("相机无法打开");
            }
        }
    }

    /**
     * Releases and clears the camera, so a later openDriver opens it again.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Null before openDriver and after closeDriver.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * 屏幕分辨率(像素)
     */
    public Point getScreenResolution() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
