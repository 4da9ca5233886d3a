/*
 * A SurfaceView that registers itself as its holder's callback and drives the given camera's
 * preview from surface events. Creation binds the surface. Each size or format change restarts the
 * preview, with the frame and focus callbacks attached.
 */
package biz.obroza.globaluser.utils.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenrovio.common.utils.LogUtils;

import java.io.IOException;

/**
 * 相机预览画面: 画面就绪后开始预览, 逐帧回调并自动对焦
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
    }

    /**
     * Only swaps the reference; the new camera is used from the next surface event.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skips the restart while there is no camera or no surface yet.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stops the preview before reconfiguring and turns it 90 degrees for portrait.
            // Autofocus is requested only after startPreview, because focusing needs a running
            // preview. Any failure is only logged and may leave the preview stopped.
            camera.stopPreview();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Neither stops nor releases the camera; that is left to whoever supplied it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
