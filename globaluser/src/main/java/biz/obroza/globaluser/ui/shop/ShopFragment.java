/*
 * Hosts the shop home page in a web view and sends every other address to ShopDetailActivity.
 * Loading starts in onActivityCreated, after the retry button and listener are set up. Only the
 * home address and one other fixed shop address stay in this web view, and only they affect the
 * loading and content screens.
 */
package biz.obroza.globaluser.ui.shop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.views.AdvancedWebView;

import butterknife.Bind;

public class ShopFragment extends BaseFragment implements AdvancedWebView.WebViewListener {

    @Bind(R.id.webView)
    AdvancedWebView webView;

    /**
     * Cleared by a load error and consumed by the next onPageFinished for a shop address, which
     * then skips showing content and resets it to true.
     */
    boolean pageOk = true;

    /**
     * 商城首页, 可由系统属性 globaluser.web.shop.url 指定
     */
    static final String SHOP_URL = System.getProperty("globaluser.web.shop.url", "http://ok.jd.com/m/index-154304.htm");

    @Override
    protected void reload() {
        webView.loadUrl(webView.getUrl());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_layout_fragment;
    }


    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showRetryLayout();
        pageOk = false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Only the home address shows the loading screen.
        if (SHOP_URL.equals(url)) {
            showLoading();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any address other than the two shop addresses goes to ShopDetailActivity under the
        // "SHOP_URL" key it reads, and returning true keeps this web view from loading it.
        if (!SHOP_URL.equals(url) && !"https://shop.m.jd.com/?shopId=154304".equals(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("SHOP_URL", url);

            navigateWithBundle(ShopDetailActivity.class, bundle );
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Finishes for other addresses are ignored, so only the shop pages switch to content or
        // reset the flag.
        if (SHOP_URL.equals(url) || "https://shop.m.jd.com/?shopId=154304".equals(url) ) {
            if (pageOk) {
                showContent();
            } else {
                pageOk = true;
            }
        }
    }


    @Override
    public void onLoadResource(String url) {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retry button and listener are set before loading so the first page's callbacks and
        // errors are handled.
        bindRetryButton(webView);
        webView.setListener(getActivity(), this);
        webView.loadUrl(SHOP_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown failures are ignored so super.onDestroyView still runs.
        try {
            webView.onDestroy();
        } catch (Throwable t) {
        }
        super.onDestroyView();
    }
}
