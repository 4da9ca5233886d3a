/*
 * Binds WebFragment's web view and progress bar by id with type checks when constructed. unbind
 * clears both fields and its own target, so it may be called only once.
 */
package biz.obroza.newwind.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

public class WebFragment_ViewBinding<T extends WebFragment> implements Unbinder {
    protected T target;

    @UiThread
    public WebFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view is not of the given class;
        // the field description string only feeds that error message.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ContentLoadingProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWebView = null;
        target.mProgressBar = null;

        this.target = null;
    }
}
