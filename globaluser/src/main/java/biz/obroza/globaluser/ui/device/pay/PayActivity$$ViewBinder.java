/*
 * Binds the pay screen's views to the fields of a PayActivity (or a subclass) and clears them
 * again. bind looks up each view by its resource ID in the source and casts it to the field's
 * type; unbind sets the same nine fields back to null.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.view.View;

import biz.obroza.globaluser.R;

import butterknife.ButterKnife;

public class PayActivity$$ViewBinder<T extends PayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pay_time1, "field 'payTime1'");
    target.payTime1 = finder.castView(view, R.id.pay_time1, "field 'payTime1'");
    view = finder.findRequiredView(source, R.id.pay_time2, "field 'payTime2'");
    target.payTime2 = finder.castView(view, R.id.pay_time2, "field 'payTime2'");
    view = finder.findRequiredView(source, R.id.pay_time3, "field 'payTime3'");
    target.payTime3 = finder.castView(view, R.id.pay_time3, "field 'payTime3'");
    view = finder.findRequiredView(source, R.id.pay_time4, "field 'payTime4'");
    target.payTime4 = finder.castView(view, R.id.pay_time4, "field 'payTime4'");
    view = finder.findRequiredView(source, R.id.pay_amount_text, "field 'payAmountText'");
    target.payAmountText = finder.castView(view, R.id.pay_amount_text, "field 'payAmountText'");
    view = finder.findRequiredView(source, R.id.pay_alipay_rb, "field 'payAlipayRb'");
    target.payAlipayRb = finder.castView(view, R.id.pay_alipay_rb, "field 'payAlipayRb'");
    view = finder.findRequiredView(source, R.id.pay_wechat_rb, "field 'payWechatRb'");
    target.payWechatRb = finder.castView(view, R.id.pay_wechat_rb, "field 'payWechatRb'");
    view = finder.findRequiredView(source, R.id.confirmPayBtn, "field 'confirmPayBtn'");
    target.confirmPayBtn = finder.castView(view, R.id.confirmPayBtn, "field 'confirmPayBtn'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.payTime1 = null;
    target.payTime2 = null;
    target.payTime3 = null;
    target.payTime4 = null;
    target.payAmountText = null;
    target.payAlipayRb = null;
    target.payWechatRb = null;
    target.confirmPayBtn = null;
  }
}
