/*
 * Shows a single shop page in a web view, taking its address from the "SHOP_URL" extra. Web view
 * callbacks drive the base activity's loading, content and retry screens, and pageOk carries an
 * error from onReceivedError to onPageFinished. Back walks the web history before leaving, and
 * lifecycle calls are forwarded to the web view.
 */
package biz.obroza.globaluser.ui.shop;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.views.AdvancedWebView;

import butterknife.Bind;

public class ShopDetailActivity extends BaseActivity implements AdvancedWebView.WebViewListener {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.webView)
    AdvancedWebView webView;

    /**
     * Set false by a load error so the next onPageFinished keeps the retry screen instead of
     * showing content.
     */
    boolean pageOk = true;


    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showRetryLayout();
        pageOk = false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showLoading();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(String url) {
        // Example: a failed load calls onReceivedError and then onPageFinished; the first shows
        // retry and clears the flag, the second sees false and only resets it, so the next load
        // starts clean.
        if (pageOk) {
            showContent();
        } else {
            pageOk = true;
        }
    }

    @Override
    public void onLoadResource(String url) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_detail_activity;
    }

    @Override
    protected void initData() {

        getToolbar().setTitle("商城");

        // With no extras, getExtras returns null, and that exception, like any other thrown during
        // setup, closes the activity.
        try {
            initLoading(webView);
            showLoading();
            String shopUrl = getIntent().getExtras().getString("SHOP_URL");
            webView.setListener(this, this);
            webView.loadUrl(shopUrl);
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onRetry() {
        // Retry reloads whatever address the web view currently holds.
        webView.loadUrl(webView.getUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown failures are ignored so super.onDestroy still runs.
        try {
            webView.onDestroy();
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The web view is paused before super.onPause and resumed after super.onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
