/*
 * Copies the toolbar and web view out of the layout into the activity's fields, failing if either
 * id is missing, and sets both fields back to null on unbind so the activity keeps no views
 * afterward.
 */
package biz.obroza.globaluser.ui.shop;

import android.support.v7.widget.Toolbar;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.AdvancedWebView;

import butterknife.ButterKnife;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ShopDetailActivity$$ViewBinder<T extends ShopDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.webView = null;
  }
}
