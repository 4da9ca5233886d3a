/*
 * Binds an H5Activity's toolbar and webView fields to the views with ids toolbar and webView,
 * failing through findRequiredView if either is absent, and clears both fields again in unbind.
 */
package biz.obroza.globaluser.ui.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.AdvancedWebView;

import butterknife.ButterKnife;

public class H5Activity$$ViewBinder<T extends H5Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.webView = finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references once the activity is unbound.
    target.toolbar = null;
    target.webView = null;
  }
}
