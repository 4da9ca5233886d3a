/*
 * Hosts a WebFragment for one URL under a toolbar whose title comes from the intent extras or,
 * failing that, from the first page title the fragment reports. Callers build the extras with
 * newArgs, and initData reads them back, swaps the toolbar's back action to finish and loads the
 * fragment into the container view. Every URL the fragment passes to handleUrl opens another
 * H5Activity, so following links stacks activities. onResume and onPause bracket an analytics page
 * named after the current title.
 */
package biz.obroza.newwind.ui.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.BindView;

import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

public class H5Activity extends BaseActivity {

    /**
     * Both keys must match the ones initData reads; a null title is stored as is and leaves the
     * toolbar title to the web page.
     */
    public static Bundle newArgs(String title, String url) {
        Bundle args = new Bundle();
        args.putString("H5_TITLE", title);
        args.putString("H5_URL", url);
        return args;
    }

    private String pageTitle;
    /**
     * Holds the exact name passed to onPageStart, so onPause ends the same page even if pageTitle
     * has changed since.
     */
    private String startedPageName;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.toolbar_title) TextView toolbar_title;

    @Override
    protected int getLayoutId() {
        return R.layout.base_h5_activity;
    }

    @Override
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When the intent has no extras, getExtras returns null and the first getString throws;
        // the catch below then shows a toast and no fragment is loaded.
        try {
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("H5_TITLE");
            String url = bundle.getString("H5_URL");
            if (title != null) {
                toolbar_title.setText(title);
                pageTitle = title;
            }

            // Replaces BaseActivity's listener that called onBackPressed, because initData runs
            // after initToolbar.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            WebFragment fragment = WebFragment.newInstance(url);
            fragment.setCallback(new WebFragment.WebCallback() {
                @Override
                public void onTitleChanged(String title) {
                    try {
                        // An empty toolbar title is filled by the first page title; later titles
                        // are ignored once it has text. "" + title turns a null title into "null".
                        if (toolbar_title.getText().length() <= 0) {
                            pageTitle = title;
                            toolbar_title.setText("" + title);
                        }
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public boolean handleUrl(WebView loader, String url) {
                    // Each such URL opens in a new H5Activity rather than in this one.
                    startPage(H5Activity.class, H5Activity.newArgs(null, url));
                    return true;
                }
            });
            loadRootFragment(R.id.container, fragment);
        } catch (Exception e) {
            showToast("数据有误");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(startedPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume from the latest pageTitle; with no title yet this gives
        // "H5:null".
        startedPageName = "H5:" + pageTitle;
        MobclickAgent.onPageStart(startedPageName);
        MobclickAgent.onResume(this);
    }
}
