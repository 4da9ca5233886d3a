/*
 * Binds the fragment's three tab rows, the logout button and the phone text view into the matching
 * fields, and nulls all five on unbind.
 */
package biz.obroza.globaluser.ui.personal;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is looked up as required, so Butter Knife throws if any of the five ids is missing
   * from the layout. The field name in the message identifies which one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_tab1, "field 'personTab1'");
    target.personTab1 = finder.castView(view, R.id.person_tab1, "field 'personTab1'");
    view = finder.findRequiredView(source, R.id.person_tab2, "field 'personTab2'");
    target.personTab2 = finder.castView(view, R.id.person_tab2, "field 'personTab2'");
    view = finder.findRequiredView(source, R.id.person_tab3, "field 'personTab3'");
    target.personTab3 = finder.castView(view, R.id.person_tab3, "field 'personTab3'");
    view = finder.findRequiredView(source, R.id.personLogoutBtn, "field 'personLogoutBtn'");
    target.personLogoutBtn = finder.castView(view, R.id.personLogoutBtn, "field 'personLogoutBtn'");
    view = finder.findRequiredView(source, R.id.personPhoneText, "field 'personPhoneTv'");
    target.personPhoneTv = finder.castView(view, R.id.personPhoneText, "field 'personPhoneTv'");
  }

  /**
   * After this runs the fields are null until bind runs again, so the fragment no longer holds the
   * views.
   */
  @Override public void unbind(T target) {
    target.personTab1 = null;
    target.personTab2 = null;
    target.personTab3 = null;
    target.personLogoutBtn = null;
    target.personPhoneTv = null;
  }
}
