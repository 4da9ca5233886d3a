/*
 * Shows the stored authorization code as a QR image. initData sets the toolbar title and calls
 * generateQrCode. That method reads the code from preferences and encodes it with ZXing into a bit
 * matrix sized 240 dp square. It then turns the matrix into an ARGB pixel array and puts the
 * resulting bitmap into the bound image view. Any failure along the way is logged and reported
 * with a toast rather than crashing the screen.
 */
package biz.obroza.globaluser.ui.personal;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;

import butterknife.Bind;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenrovio.common.utils.DensityUtils;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.common.utils.PrefsHelper;

import java.util.Hashtable;

public class AuthCodeActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.qrcode)
    ImageView qrcode;

    /**
     * Pixel size of the generated code, set by generateQrCode. Both come from the same 240 dp
     * value, so the image is square.
     */
    int qrWidth;
    int qrHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_code;
    }

    @Override
    protected void onRetry() {

    }

    @Override
    protected void initData() {
        getToolbar().setTitle("授权二维码");

        generateQrCode();

    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    void generateQrCode() {

        // When no code is stored, the empty default reaches the encoder. ZXing rejects empty
        // contents with an IllegalArgumentException, which the catch below turns into the failure
        // toast.
        String authCode = PrefsHelper.getInstance(appContext).getString("SP_KEY_AUTHCODE", "");

        try {
            qrWidth = DensityUtils.dp2px(appContext, 240.0F);
            qrHeight = DensityUtils.dp2px(appContext, 240.0F);

            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // The UTF-8 character set hint makes non-ASCII characters in the code encode as UTF-8
            // bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(authCode,
                    BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            // Set modules become black pixels, the rest stay transparent
            int[] pixels = new int[qrWidth * qrHeight];
            // Row-major indexing matches setPixels with stride qrWidth. For a 720 px width, module
            // (x=5, y=2) lands at index 2*720+5 = 1445.
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = 0xff000000;
                    }
                }
            }

            final Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            if (qrWidth != 0 && qrHeight != 0) {
                qrcode.setImageBitmap(bitmap);
            }

        } catch (Throwable e) {
            LogUtils.logError(e);
            showToast("授权二维码生成失败");
        }
    }
}
