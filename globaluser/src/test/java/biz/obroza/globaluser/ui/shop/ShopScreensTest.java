/*
 * Robolectric tests for the shop tab's web view, pointed at the shared test backend over loopback.
 * The shadow web view loads nothing. Instead the tests read the URL it was asked for and call its
 * WebViewClient callbacks by hand. The view is hidden while a page loads and shown when it
 * finishes, and a link opens ShopDetailActivity. A failed load shows the retry layout, whose
 * button loads the page again.
 */
package biz.obroza.globaluser.ui.shop;

import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebViewClient;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.views.AdvancedWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The shop tab's web page and the shop pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    /**
     * The shop page on the test backend's HTTP port, set once for the class.
     */
    private static String shopUrl;

    @BeforeClass
    public static void pointTheShopAtLoopback() throws Exception {
        shopUrl = "http://127.0.0.1:" + TestBackend.get().httpPort() + "/shop/index.htm";
        // Set before any ShopFragment is built, so the tab loads this address.
        System.setProperty("globaluser.web.shop.url", shopUrl);
        // the loading and retry layouts, set up by BaseActivity as the tabs' host MainActivity does
        Class.forName(BaseActivity.class.getName());
    }

    private static ShopFragment openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShopFragment tab = new ShopFragment();
        // commitNow attaches the fragment at once, so its web view exists when the test reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab;
    }

    private static boolean shown(View view) {
        // Checks the view's own visibility only; isShown would also depend on its parents.
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theShopTabLoadsTheShopPageAndOpensItsLinksInTheShopScreen() {
        ShopFragment tab = openTab();
        AdvancedWebView webView = tab.webView;
        ShadowWebView page = shadowOf(webView);
        assertEquals(shopUrl, page.getLastLoadedUrl());

        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(webView, shopUrl, null);
        assertFalse(shown(webView));
        client.onPageFinished(webView, shopUrl);
        assertTrue(shown(webView));

        String product = "https://item.m.jd.com/product/1.html";
        // True means the tab takes the link over itself, starting the shop screen instead of
        // letting the web view load it in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, product));
        Intent detail = nextStarted();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is built from the started intent, so it gets the product link exactly
        // as the tab sent it.
        ShopDetailActivity screen = Robolectric.buildActivity(ShopDetailActivity.class, detail).setup().get();
        assertEquals(product, shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("商城", screen.toolbar.getTitle());
    }

    @Test
    public void aPageThatFailsShowsTheRetryLayoutAndRetryLoadsItAgain() {
        ShopFragment tab = openTab();
        AdvancedWebView webView = tab.webView;
        ShadowWebView page = shadowOf(webView);
        WebViewClient client = page.getWebViewClient();

        client.onPageStarted(webView, shopUrl, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", shopUrl);
        // Finishing after an error must still leave the page hidden.
        client.onPageFinished(webView, shopUrl);
        View retry = tab.getView().findViewById(R.id.base_retry_button);
        assertFalse(shown(webView));
        assertTrue(retry.isShown());

        retry.performClick();
        idle();
        // Retry asks for the same shop URL again.
        assertEquals(shopUrl, page.getLastLoadedUrl());
        client.onPageStarted(webView, shopUrl, null);
        client.onPageFinished(webView, shopUrl);
        assertTrue(shown(webView));
    }
}
