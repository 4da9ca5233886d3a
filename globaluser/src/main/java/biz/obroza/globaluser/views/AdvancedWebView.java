/*
 * Routes a WebView's page events to one listener object. setListener enables JavaScript and
 * installs three handlers: a WebViewClient for load start, finish, errors, URL overrides and
 * resource loads; a WebChromeClient for titles; and a DownloadListener. Each handler only forwards
 * its arguments. onDestroy detaches the view and tears it down.
 */
package biz.obroza.globaluser.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面加载的各个事件交给一个 WebViewListener 的 WebView
 */
public class AdvancedWebView extends WebView {

    /**
     * onReceivedTitle and onLoadResource default to doing nothing, so implementers need only the
     * five page and download methods.
     */
    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        default void onReceivedTitle(String title) {
        }

        default void onLoadResource(String url) {
        }
    }

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开启 JavaScript, 页面事件交给 listener
     */
    public void setListener(Activity activity, final WebViewListener listener) {
        // Calling this again replaces all three handlers with ones bound to the new listener.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the form of the error callback that takes a code, a description and the
                // failing URL.
                listener.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the listener's answer as is: true keeps this WebView from loading the
                // URL itself, and false lets it load.
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                listener.onLoadResource(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(title);
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    /**
     * 页面关闭时调用: 从父视图移除并销毁
     */
    public void onDestroy() {
        // Removed from its parent first, because a WebView should be out of the view tree before
        // destroy(). The view must not be used afterwards.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
