/*
 * Shows one of three HTML pages bundled in the app's assets inside an AdvancedWebView, chosen by
 * an int type in the intent extras that createArguments builds. initData maps the type to a
 * toolbar title and an asset file name. For missing extras or any other type it shows a toast and
 * closes. The web view follows the activity's pause, resume and destroy. Tapped links are sent to
 * dialer or mail apps, loaded in place, or dropped.
 */
package biz.obroza.globaluser.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.AdvancedWebView;

import butterknife.Bind;

import com.fenrovio.common.utils.LogUtils;

public class H5Activity extends BaseActivity implements AdvancedWebView.WebViewListener {
    /**
     * Pass the result as the starting intent's extras. Type 1, 2 or 3 selects the page.
     */
    public static Bundle createArguments(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("H5_TYPE", type);
        return bundle;
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.webView)
    AdvancedWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initData() {
        try {
            Bundle bundle = getIntent().getExtras();
            // Missing extras make bundle null, so this throws and lands in the catch below. An
            // absent key reads as 0, which reaches the error branch.
            int type = bundle.getInt("H5_TYPE");
            String title;
            String htmlFileName;
            if (type == 1) {
                title = "隐私政策";
                htmlFileName = "ys.html";
            } else if (type == 2) {
                title = "用户协议";
                htmlFileName = "xy.html";
            } else if (type == 3) {
                title = "地球村简介";
                htmlFileName = "dqc.html";
            } else {
                // Any type outside 1 to 3, for example 0 from a missing key, jumps to the catch.
                throw new Exception();
            }
            toolbar.setTitle(title);
            webView.setListener(this, this);
            webView.loadUrl("file:///android_asset/h5/" + htmlFileName);
        } catch (Exception e) {
            // Closes the screen, so an unknown type never leaves an empty page open.
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onDestroy() {
        try {
            // Errors from the web view's teardown are swallowed so super.onDestroy still runs.
            webView.onDestroy();
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own callback and resumed after it.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug(url);
        // tel: and mailto: links open an external app through ACTION_VIEW, and http and https
        // links load in this view. Returning true stops the WebView's own handling, so any other
        // scheme is dropped.
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }
}
