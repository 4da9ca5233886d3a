/*
 * Camera preview that reads QR codes. startCamera opens the back camera and shows its preview;
 * while spotting, each preview frame (NV21, whose first width*height bytes are the luminance) is
 * decoded with zxing, and the first code found stops the spotting and goes to the delegate's
 * onScanQRCodeSuccess. A camera that cannot be opened goes to onScanQRCodeOpenCameraError.
 * showScanRect draws the frame the user aims the code into.
 */
package com.fenrovio.qrcodecore.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumSet;

/**
 * Frames are pulled one at a time: requestFrame registers a one-shot preview callback, and
 * onPreviewFrame asks again only after a failed decode. Decodes therefore never overlap, and the
 * loop ends by itself on success.
 */
public class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final SurfaceView surfaceView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Paint rectPaint = new Paint();
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean showRect;

    /**
     * Posted by startSpotDelay; if the camera is not open yet, the frame request is skipped and
     * startPreview makes it later.
     */
    private final Runnable startSpot = new Runnable() {
        @Override
        public void run() {
            spotting = true;
            requestFrame();
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 只识别二维码
     */
    public void changeToScanQRCodeStyle() {
        // Without this the shared reader keeps zxing's default of trying every supported format;
        // the hint applies to all later decodes.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
    }

    /**
     * 打开后置摄像头并显示预览
     */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() throws RuntimeException when the camera is busy or unavailable, and
            // returns null on a device with no back camera; both reach the error callback.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // Turns only the on-screen preview to portrait; the frame bytes keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        startPreview();
    }

    /**
     * 关闭摄像头
     */
    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 延迟delay毫秒后开始识别
     */
    public void startSpotDelay(int delay) {
        // Removing first keeps only the latest request, e.g. calls with 1000 and then 200 start
        // spotting 200 ms after the second call.
        removeCallbacks(startSpot);
        postDelayed(startSpot, delay);
    }

    /**
     * 停止识别
     */
    public void stopSpot() {
        removeCallbacks(startSpot);
        // A frame already requested then returns early in onPreviewFrame, and requestFrame asks
        // for no more.
        spotting = false;
    }

    public void showScanRect() {
        showRect = true;
        invalidate();
    }

    /**
     * 释放摄像头，不再回调
     */
    public void onDestroy() {
        stopSpot();
        stopCamera();
        // Cleared last, after spotting and the camera have stopped, so nothing reaches the old
        // delegate afterwards.
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // No code in this frame, so the next one is requested. A success clears spotting instead,
        // and scanning resumes only through startSpotDelay.
        if (text == null) {
            requestFrame();
        } else {
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(text);
            }
        }
    }

    private String decode(byte[] data, int width, int height) {
        // The crop is the whole frame, and only the first width*height bytes, the NV21 luminance
        // plane, are read; e.g. 921600 bytes of a 1280x720 frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so no reader state carries into the next
            // frame.
            reader.reset();
        }
    }

    private void requestFrame() {
        // Both checks are needed: startSpot may run before the camera is open, and startPreview
        // may run before spotting starts.
        if (spotting && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void startPreview() {
        // Reached from both startCamera and surfaceCreated; only the later of the two finds camera
        // and surface both ready.
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
                requestFrame();
            } catch (Exception e) {
                if (delegate != null) {
                    delegate.onScanQRCodeOpenCameraError();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops with the surface but the camera stays open, so the next surfaceCreated
        // restarts the preview on it.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 居中的正方形扫描框，边长为宽度的三分之二
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRect) {
            // E.g. a 900x1600 view gives side 600, left 150 and top 500.
            int side = getWidth() * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }
}
