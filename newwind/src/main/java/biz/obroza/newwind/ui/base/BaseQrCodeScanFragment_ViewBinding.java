/*
 * Connects the scan screen's toolbar, title, hint text and QR code view to views found by id in
 * the inflated layout. Any subclass of BaseQrCodeScanFragment can use it because of the type
 * bound. unbind nulls the four fields and must run only once.
 */
package biz.obroza.newwind.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrovio.qrcodecore.common.QRCodeView;

public class BaseQrCodeScanFragment_ViewBinding<T extends BaseQrCodeScanFragment> implements Unbinder {
    protected T target;

    @UiThread
    public BaseQrCodeScanFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.hintText = Utils.findRequiredViewAsType(source, R.id.scanCodeHintText, "field 'hintText'", TextView.class);
        // A missing zxingview id, or a view that is not a QRCodeView, throws here when the layout
        // is bound.
        target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", QRCodeView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.toolbar_title = null;
        target.hintText = null;
        target.mQRCodeView = null;

        this.target = null;
    }
}
