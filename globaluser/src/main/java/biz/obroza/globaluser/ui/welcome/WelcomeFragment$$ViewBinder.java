/*
 * Fills the fragment's welcomeImg field from the layout, failing if the id is missing, and sets it
 * back to null on unbind.
 */
package biz.obroza.globaluser.ui.welcome;

import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.views.autolayout.ScaleImageView;

import butterknife.ButterKnife;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcomeImg, "field 'welcomeImg'");
    target.welcomeImg = finder.castView(view, R.id.welcomeImg, "field 'welcomeImg'");
  }

  @Override public void unbind(T target) {
    target.welcomeImg = null;
  }
}
