/*
 * Abstract screen that runs a camera barcode scanner, leaving the title, the start notice and the
 * result handling to subclasses. setupScanner opens the camera through CameraManager, puts a
 * CameraPreview into the layout and starts the scan-line animation. Each preview frame is rotated
 * a quarter turn, cropped to the on-screen scan box and decoded with ZBar. A result stops the
 * preview and is passed to onScanResult. Autofocus repeats through the handler every second while
 * scanning is true. onPause releases the camera and onResume reopens it, with cameraClosed
 * recording whether a reopen is needed.
 */
package biz.obroza.globaluser.ui.device;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.camera.CameraManager;
import biz.obroza.globaluser.utils.camera.CameraPreview;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dtr.zbar.build.ZBarDecoder;

public abstract class DeviceScanCodeActivity extends BaseActivity {
    @Bind(R.id.container)
    View containerView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.capture_preview)
    FrameLayout capturePreview;//相机扫描预览容器
    @Bind(R.id.capture_scan_line)
    ImageView captureScanLine;//扫描的光线动画
    @Bind(R.id.capture_crop_view)
    RelativeLayout captureCropView;//扫描框，只有扫描框内才能成功识别扫描
    @Bind(R.id.scanCodeHintText)
    TextView hintText;
    private Camera camera;
    private CameraPreview cameraPreview;
    private Handler handler;
    private CameraManager cameraManager;
    /**
     * Decode region in rotated-frame pixels; updateCropRect rebuilds it before every decode.
     */
    private Rect cropRect = null;
    /**
     * Set after a release or a successful scan; resumeCamera only reopens the camera while this is
     * true.
     */
    private boolean cameraClosed = false;
    private boolean scanning = true;//是否继续循环自动对焦，识别成功或释放相机后置为false
    /**
     * Built lazily by showLoading2 and reused until onDestroy drops it.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.device_scan_code_layout;
    }

    @Override
    protected void initData() {
        // All camera and preview setup happens here, not in onResume.
        setupScanner();
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending refocus from running against a camera that is gone.
        if (handler != null) {
            handler.removeCallbacks(autoFocusRunnable);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 刷新相机扫描画面
     */
    public void resumeCamera() {
        // Does nothing while cameraClosed is still false, its initial value, so the first opening
        // is left to setupScanner. openCamera returns true on failure, which is why the negated
        // result selects the reopen branch.
        if (cameraClosed) {
            if (!openCamera()) {
                cameraClosed = false;
                camera = cameraManager.getCamera();
                // The existing CameraPreview is reused and pointed at the new Camera instance, so
                // no view is added again.
                cameraPreview.setCamera(camera);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                // Re-arms the refocus loop that releaseCamera or a successful scan turned off.
                scanning = true;
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Cleared first so any refocus that is still pending does not call autoFocus.
            scanning = false;
            camera.stopPreview();
            camera.setPreviewCallback(null);
            cameraManager.closeDriver();
            camera = null;
        }
        // Set even when no camera was held, so the next resume always tries to open one.
        cameraClosed = true;
    }

    @NonNull
    protected abstract String getTitleText();

    /**
     * 扫描识别到条形码之后
     */
    protected abstract void onScanResult(String result);

    /**
     * 扫描启动之后
     */
    protected abstract void onScanStarted();

    /**
     * 根据扫描框在页面中的位置计算预览画面中的识别区域
     */
    private void updateCropRect() {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // Width and height are swapped because frames are rotated a quarter turn before decoding.
        int previewWidth = previewSize.height;
        int previewHeight = previewSize.width;
        int[] loc = new int[2];
        captureCropView.getLocationInWindow(loc);
        int cropLeft = loc[0];
        // Removes the status bar height from the window y, so the top is measured from below the
        // status bar.
        int cropTop = loc[1] - getStatusBarHeight();
        int cropWidth = captureCropView.getWidth();
        int cropHeight = captureCropView.getHeight();

        int containerWidth = containerView.getWidth();
        int containerHeight = containerView.getHeight();

        // Scales view pixels to frame pixels. The products are divided as ints, so the result is
        // truncated before the float conversion. Example: preview 1280x720 gives previewWidth 720;
        // a container 1080 wide and cropLeft 180 give x = 180*720/1080 = 120.
        float x = cropLeft * previewWidth / containerWidth;
        float y = cropTop * previewHeight / containerHeight;

        float width = cropWidth * previewWidth / containerWidth;
        float height = cropHeight * previewHeight / containerHeight;
        cropRect = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {

        try {
            // Reads the framework's status_bar_height resource id by reflection, then resolves it
            // to pixels. Any exception falls through to return 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            java.lang.reflect.Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 启动扫描
     */
    private void setupScanner() {
        getToolbar().setTitle(getTitleText());
        handler = new Handler();
        cameraManager = new CameraManager(DeviceScanCodeActivity.this);
        // openCamera returns true on failure and has already shown a toast and finished the
        // activity, so the rest of setup is skipped.
        boolean error = openCamera();
        if (!error) {
            camera = cameraManager.getCamera();
            cameraPreview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
            capturePreview.addView(cameraPreview);

            // Moves the line from the top to 0.85 of the parent's height and, with REVERSE and
            // INFINITE, back again every 2 s.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.85f);
            animation.setDuration(2000);//速度
            animation.setRepeatCount(Animation.INFINITE); //循环
            animation.setRepeatMode(Animation.REVERSE);
            captureScanLine.startAnimation(animation);
            onScanStarted();
        }
    }

    /**
     * 开启相机
     *
     * @return true代表失败
     */
    private boolean openCamera() {
        boolean error = false;
        try {
            cameraManager.openDriver();
        } catch (Exception e) {
            showToastById(R.string.camera_error);
            finish();
            error = true;
        }
        return error;
    }

    /**
     * 显示扫描提示文字
     */
    public void showHint(@StringRes int resId) {
        // Ids that are 0 or negative are ignored, leaving the current hint.
        if (resId > 0) {
            hintText.setText(resId);
        }
    }

    public void showLoading2() {
        if (loadingDialog == null) {
            // Can be dismissed with back but not by touching outside.
            loadingDialog = new MaterialDialog.Builder(this)
                    .content("正在处理...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .build();
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // Only dismisses, so the instance is shown again by the next showLoading2.
            loadingDialog.dismiss();
        }
    }

    /**
     * 对焦完成后延时重新对焦
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on each run, so clearing scanning ends the refocus loop after the current
            // cycle.
            if (scanning) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    /**
     * 对每一帧进行条形码识别
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            /**
             * data:捕获到的一帧画面数据
             * */
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The loops copy only width*height bytes; the rest of rawData stays zero and the
            // decoder reads only the rotated width*height area.
            byte[] rawData = new byte[data.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    //旋转90度
                    rawData[size.height * x + size.height - y - 1] = data[x + y * size.width];
                }
            }
            // Swaps the size fields so the decoder gets the rotated frame's dimensions.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;
            // Recomputed per frame, so a layout change of the scan box is picked up on the next
            // frame.
            updateCropRect();
            ZBarDecoder zBarDecoder = new ZBarDecoder();
            final String result = zBarDecoder.decodeCrop(rawData, size.width, size.height,
                    cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
            if (!TextUtils.isEmpty(result)) {
                // Stops refocusing and further frames. The camera field stays set, so
                // releaseCamera in onPause still closes the driver, and cameraClosed makes the
                // next resume reopen it.
                scanning = false;
                DeviceScanCodeActivity.this.camera.setPreviewCallback(null);
                DeviceScanCodeActivity.this.camera.stopPreview();
                cameraClosed = true;
                onScanResult(result);
            }
        }
    };

    /**
     * 自动对焦回调
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Refocuses 1000 ms after each focus attempt, whether or not it succeeded, forming the
            // loop that autoFocusRunnable ends when scanning is false.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };
}
