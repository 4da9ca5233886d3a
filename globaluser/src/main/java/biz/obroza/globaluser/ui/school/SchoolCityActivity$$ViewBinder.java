/*
 * Attaches the school city screen's tag layout and current-city text to the activity, and routes
 * clicks on the close view to onClick. unbind clears only the two fields and leaves the close
 * listener on its view.
 */
package biz.obroza.globaluser.ui.school;

import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SchoolCityActivity$$ViewBinder<T extends biz.obroza.globaluser.ui.school.SchoolCityActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder,
      final T target,
      Object source) {
    View view;
    view = finder.castView(finder.findRequiredView(source, R.id.tagflow, "field 'mTagFlowLayout'"), R.id.tagflow, "field 'mTagFlowLayout'");
    target.mTagFlowLayout = (TagFlowLayout) view;
    view = finder.castView(finder.findRequiredView(source, R.id.schoolCityCurrTv, "field 'schoolCityCurrTv'"), R.id.schoolCityCurrTv, "field 'schoolCityCurrTv'");
    target.schoolCityCurrTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.schoolCityClose, "method 'onClick'");
    // DebouncingOnClickListener filters out rapid repeated clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTagFlowLayout = null;
    target.schoolCityCurrTv = null;
  }
}
