/*
 * Copies each required view out of an inflated layout into the matching field of a
 * SchoolServerOrderActivity, and clears those same fields again on unbind. The bind and unbind
 * methods cover the same sixteen fields, so each field bound in bind is set back to null in
 * unbind. Each lookup goes through the ButterKnife Finder, so one missing view id stops the whole
 * bind.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class SchoolServerOrderActivity$$ViewBinder<T extends SchoolServerOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder resolves each id against source, which is the activity or view being bound. The
   * string argument names the field, so a failure can say which binding broke. findRequiredView
   * fails rather than returning null. So the lookup order only decides which missing id is
   * reported first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.serverClassNameTv, "field 'serverClassNameTv'");
    target.serverClassNameTv = finder.castView(view, R.id.serverClassNameTv, "field 'serverClassNameTv'");
    view = finder.findRequiredView(source, R.id.serverTimeTv, "field 'serverTimeTv'");
    target.serverTimeTv = finder.castView(view, R.id.serverTimeTv, "field 'serverTimeTv'");
    view = finder.findRequiredView(source, R.id.serverAmountText, "field 'serverAmountText'");
    target.serverAmountText = finder.castView(view, R.id.serverAmountText, "field 'serverAmountText'");
    view = finder.findRequiredView(source, R.id.serverAmountExplainTv, "field 'serverAmountExplainTv'");
    target.serverAmountExplainTv = finder.castView(view, R.id.serverAmountExplainTv, "field 'serverAmountExplainTv'");
    view = finder.findRequiredView(source, R.id.serverInvoiceNoRadio, "field 'serverInvoiceNoRadio'");
    target.serverInvoiceNoRadio = finder.castView(view, R.id.serverInvoiceNoRadio, "field 'serverInvoiceNoRadio'");
    view = finder.findRequiredView(source, R.id.serverInvoiceNeedRadio, "field 'serverInvoiceNeedRadio'");
    target.serverInvoiceNeedRadio = finder.castView(view, R.id.serverInvoiceNeedRadio, "field 'serverInvoiceNeedRadio'");
    view = finder.findRequiredView(source, R.id.serverInvoicePerson, "field 'serverInvoicePerson'");
    target.serverInvoicePerson = finder.castView(view, R.id.serverInvoicePerson, "field 'serverInvoicePerson'");
    view = finder.findRequiredView(source, R.id.serverInvoiceGroup, "field 'serverInvoiceGroup'");
    target.serverInvoiceGroup = finder.castView(view, R.id.serverInvoiceGroup, "field 'serverInvoiceGroup'");
    view = finder.findRequiredView(source, R.id.serverInvoiceGroupField, "field 'serverInvoiceGroupField'");
    target.serverInvoiceGroupField = finder.castView(view, R.id.serverInvoiceGroupField, "field 'serverInvoiceGroupField'");
    view = finder.findRequiredView(source, R.id.serverAddressNameField, "field 'serverAddressNameField'");
    target.serverAddressNameField = finder.castView(view, R.id.serverAddressNameField, "field 'serverAddressNameField'");
    view = finder.findRequiredView(source, R.id.serverAddressPhoneField, "field 'serverAddressPhoneField'");
    target.serverAddressPhoneField = finder.castView(view, R.id.serverAddressPhoneField, "field 'serverAddressPhoneField'");
    view = finder.findRequiredView(source, R.id.serverAddressAreaField, "field 'serverAddressAreaField'");
    target.serverAddressAreaField = finder.castView(view, R.id.serverAddressAreaField, "field 'serverAddressAreaField'");
    view = finder.findRequiredView(source, R.id.serviceInvoiceLayout, "field 'serviceInvoiceLayout'");
    target.serviceInvoiceLayout = finder.castView(view, R.id.serviceInvoiceLayout, "field 'serviceInvoiceLayout'");
    view = finder.findRequiredView(source, R.id.serverConfirmBtn, "field 'serverConfirmBtn'");
    target.serverConfirmBtn = finder.castView(view, R.id.serverConfirmBtn, "field 'serverConfirmBtn'");
    // rootLayout is declared as a plain View, so the found view is assigned directly without
    // castView. Its description names the field rootLayout, not the id deviceServerRootLayout.
    view = finder.findRequiredView(source, R.id.deviceServerRootLayout, "field 'rootLayout'");
    target.rootLayout = view;
  }

  /**
   * Nulling every bound field drops the activity's references to its views. Any later use of these
   * fields on this target will hit null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.serverClassNameTv = null;
    target.serverTimeTv = null;
    target.serverAmountText = null;
    target.serverAmountExplainTv = null;
    target.serverInvoiceNoRadio = null;
    target.serverInvoiceNeedRadio = null;
    target.serverInvoicePerson = null;
    target.serverInvoiceGroup = null;
    target.serverInvoiceGroupField = null;
    target.serverAddressNameField = null;
    target.serverAddressPhoneField = null;
    target.serverAddressAreaField = null;
    target.serviceInvoiceLayout = null;
    target.serverConfirmBtn = null;
    target.rootLayout = null;
  }
}
