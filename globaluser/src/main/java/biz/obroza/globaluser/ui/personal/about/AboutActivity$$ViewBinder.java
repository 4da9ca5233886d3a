/*
 * Connects the about screen's views to the activity's fields and later clears them. bind looks up
 * each view by its id in the source and stores it on the target. unbind nulls the same six fields,
 * so the activity stops holding them.
 */
package biz.obroza.globaluser.ui.personal.about;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class AboutActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.personal.about.AboutActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder,
      final T target,
      Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is missing from the layout,
    // and castView checks the found view's type before the cast to Toolbar.
    view = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    // The four tabs are stored as plain View fields, so they need no castView step.
    view = finder.findRequiredView(source, R.id.person_about_tab1, "field 'tab1'");
    target.tab1 = view;
    view = finder.findRequiredView(source, R.id.person_about_tab2, "field 'tab2'");
    target.tab2 = view;
    view = finder.findRequiredView(source, R.id.person_about_tab3, "field 'tab3'");
    target.tab3 = view;
    view = finder.findRequiredView(source, R.id.person_about_tab4, "field 'tab4'");
    target.tab4 = view;
    view = finder.castView(finder.findRequiredView(source, R.id.appVersionText, "field 'appVersionText'"), R.id.appVersionText, "field 'appVersionText'");
    target.appVersionText = (TextView) view;
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.appVersionText = null;
  }
}
