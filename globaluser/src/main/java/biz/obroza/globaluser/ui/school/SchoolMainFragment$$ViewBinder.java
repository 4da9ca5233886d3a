/*
 * Connects a SchoolMainFragment to its views: bind finds the list and city views by id in the
 * source, stores them on the target, and sends clicks on the city view and the search field to
 * target.onClick; unbind clears the two stored fields.
 */
package biz.obroza.globaluser.ui.school;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SchoolMainFragment$$ViewBinder<T extends SchoolMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.schoolMainListView, "field 'listView'");
    target.listView = finder.castView(view, R.id.schoolMainListView, "field 'listView'");
    // This one lookup both fills currCityTv and receives the click listener.
    view = finder.findRequiredView(source, R.id.schoolMainCity, "field 'currCityTv' and method 'onClick'");
    target.currCityTv = finder.castView(view, R.id.schoolMainCity, "field 'currCityTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The search field is never stored on the target; only its clicks are wired.
    view = finder.findRequiredView(source, R.id.schoolMainSearchField, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped; the click listeners stay on the views.
    target.listView = null;
    target.currCityTv = null;
  }
}
