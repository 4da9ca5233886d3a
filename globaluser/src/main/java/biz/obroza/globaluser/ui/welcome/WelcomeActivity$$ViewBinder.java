/*
 * Fills the activity's pager and indicator fields from the layout; the field is named mIndicator
 * while its id is indicator. Binding fails if either view is missing, and unbind sets both fields
 * back to null.
 */
package biz.obroza.globaluser.ui.welcome;

import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.indicator.FixedIndicatorView;
import biz.obroza.newwind.views.viewpager.SViewPager;

import butterknife.ButterKnife;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.mIndicator = null;
  }
}
