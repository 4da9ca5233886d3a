/*
 * Hosts a page in the Tencent X5 WebView, with its URL passed in through the fragment arguments,
 * and reports loading state to the base class load manager and a progress bar. On lazy init the
 * load manager wraps the web view, then the settings and both clients are installed, and then the
 * URL loads. PageWebViewClient drives progress visibility, the retry view and link handling, while
 * ProgressChromeClient forwards progress values and page titles. An optional WebCallback can take
 * over http and https links and receive titles.
 */
package biz.obroza.newwind.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;

import biz.obroza.newwind.R;

import butterknife.BindView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.ref.WeakReference;

public class WebFragment extends BaseFragment {

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(FILED_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle key under which newInstance stores the URL and onLazyInitView reads it back.
     */
    final static String FILED_URL = "args_url";

    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    PageWebViewClient webViewClient;
    WebCallback callback;

    @Override
    protected int getLayoutId() {
        return R.layout.base_web_fragment;
    }

    void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);

        webViewClient = new PageWebViewClient(this);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new ProgressChromeClient(this));
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching clears the client's host, so page callbacks arriving after destruction skip
        // the UI updates that are guarded by host checks.
        if (webViewClient != null) {
            webViewClient.detach();
            webViewClient = null;
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Order matters: the load manager must exist before showEmpty, and the clients must be
        // installed before loadUrl so the first page's start, progress and finish events reach
        // them.
        initLoadManager(mWebView);
        showEmpty();
        initWebView();

        try {
            // A missing argument falls back to an empty URL, and any exception from reading the
            // arguments or loading is swallowed, leaving the empty state shown.
            String url = getArguments().getString(FILED_URL, "");
            mWebView.loadUrl(url);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRetry() {
        mWebView.reload();
    }

    public void showProgress() {
        // The bar field is null once the view is unbound, so page events arriving after that are
        // ignored.
        if (mProgressBar != null) mProgressBar.show();
    }

    public void hideProgress() {
        if (mProgressBar != null) mProgressBar.hide();
    }

    private static class PageWebViewClient extends WebViewClient {
        WebFragment host;

        public PageWebViewClient(WebFragment host) {
            this.host = new WeakReference<>(host).get();
        }

        public void detach() {
            this.host = null;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (host != null) {
                host.showProgress();
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (host != null) {
                host.hideProgress();
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String url) {
            if (host != null) {
                // Hands off to BaseFragment.showRetry, which chooses which retry layout is
                // visible.
                host.showRetry();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // tel and mailto links open an ACTION_VIEW intent. http and https links go to the
            // callback, whose return value is used, or load in this view when no callback is set.
            // Every other scheme falls through to return true, so the WebView never loads it
            // itself.
            if (host == null) {
                return true;
            }
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                host.startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                if (host.callback != null) {
                    return host.callback.handleUrl(webView, url);
                } else {
                    webView.loadUrl(url);
                }
            }

            return true;
        }
    }

    private static class ProgressChromeClient extends WebChromeClient {

        WebFragment host;

        public ProgressChromeClient(WebFragment host) {
            this.host = new WeakReference<>(host).get();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (host.mProgressBar != null) {
                host.mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);

            if (host.callback != null) {
                host.callback.onTitleChanged(title);
            }
        }

    }

    public interface WebCallback {
        /**
         * The return value becomes the result of shouldOverrideUrlLoading for http and https
         * links.
         */
        boolean handleUrl(WebView webView, String url);
        void onTitleChanged(String title);
    }
}
