/*
 * Wires the views of a crowd order detail layout into a CrowdOrderDetailFragment and routes five
 * button clicks to the fragment's handler methods, then undoes all of it on unbind. The
 * constructor looks up every view under the given root by id and stores each one in a field of the
 * target. It keeps the five clickable views in its own fields so their listeners can be removed
 * later. unbind must run at most once after construction: it nulls the target's fields, detaches
 * the listeners and drops the target, so a second call fails.
 */
package biz.obroza.newwind.ui.crowd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrowdOrderDetailFragment_ViewBinding<T extends CrowdOrderDetailFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeat call.
   */
  protected T target;

  /**
   * Each of these five fields holds a view that got a click listener, kept only so unbind can
   * clear it, since every anonymous listener captures the fragment.
   */
  private View viewOrderExpNumCopyBtn;

  private View viewCrowdNameListTv;

  private View viewOrderCancelBtn;

  private View viewOrderPayBtn;

  private View viewOrderKefuBtn;

  /**
   * Every id must exist under source. A missing view, or one of the wrong class for the AsType
   * lookups, makes construction fail with an exception whose message carries the quoted field or
   * method description.
   */
  @UiThread
  public CrowdOrderDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.scrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.orderAddressLayout = Utils.findRequiredView(source, R.id.orderAddressLayout, "field 'orderAddressLayout'");
    target.orderAddressNameTv = Utils.findRequiredViewAsType(source, R.id.orderAddressNameTv, "field 'orderAddressNameTv'", TextView.class);
    target.orderAddressPhoneTv = Utils.findRequiredViewAsType(source, R.id.orderAddressPhoneTv, "field 'orderAddressPhoneTv'", TextView.class);
    target.orderAddressDetailTv = Utils.findRequiredViewAsType(source, R.id.orderAddressDetailTv, "field 'orderAddressDetailTv'", TextView.class);
    target.orderPayNonLayout = Utils.findRequiredView(source, R.id.orderPayNonLayout, "field 'orderPayNonLayout'");
    target.orderNormalLayout = Utils.findRequiredView(source, R.id.orderNormalLayout, "field 'orderNormalLayout'");
    // Unlike the other fields whose names end in Layout, which are plain Views, orderExpNonLayout
    // is looked up as a TextView, so the layout must declare a TextView under that id.
    target.orderExpNonLayout = Utils.findRequiredViewAsType(source, R.id.orderExpNonLayout, "field 'orderExpNonLayout'", TextView.class);
    target.orderExpNameTv = Utils.findRequiredViewAsType(source, R.id.orderExpNameTv, "field 'orderExpNameTv'", TextView.class);
    target.orderExpNumTv = Utils.findRequiredViewAsType(source, R.id.orderExpNumTv, "field 'orderExpNumTv'", TextView.class);
    target.orderPayLeftTimeTv = Utils.findRequiredViewAsType(source, R.id.orderPayLeftTimeTv, "field 'orderPayLeftTimeTv'", TextView.class);
    target.orderGoodsImg = Utils.findRequiredViewAsType(source, R.id.orderGoodsImg, "field 'orderGoodsImg'", ImageView.class);
    target.orderGoodsTitleTv = Utils.findRequiredViewAsType(source, R.id.orderGoodsTitleTv, "field 'orderGoodsTitleTv'", TextView.class);
    target.crowdTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.crowdTotalPriceTv, "field 'crowdTotalPriceTv'", TextView.class);
    target.orderTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.orderTotalPriceTv, "field 'orderTotalPriceTv'", TextView.class);
    target.crowdNickNameTv = Utils.findRequiredViewAsType(source, R.id.crowdNickNameTv, "field 'crowdNickNameTv'", TextView.class);
    target.crowdInvoiceLayout = Utils.findRequiredView(source, R.id.crowdInvoiceLayout, "field 'crowdInvoiceLayout'");
    target.crowdInvoiceTv = Utils.findRequiredViewAsType(source, R.id.crowdInvoiceTv, "field 'crowdInvoiceTv'", TextView.class);
    target.orderNumTv = Utils.findRequiredViewAsType(source, R.id.orderNumTv, "field 'orderNumTv'", TextView.class);
    target.orderCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.orderCreateTimeTv, "field 'orderCreateTimeTv'", TextView.class);
    target.orderPriceTv2 = Utils.findRequiredViewAsType(source, R.id.orderPriceTv2, "field 'orderPriceTv2'", TextView.class);
    target.orderPayLayout = Utils.findRequiredView(source, R.id.orderPayLayout, "field 'orderPayLayout'");
    target.orderPayWayTv = Utils.findRequiredViewAsType(source, R.id.orderPayWayTv, "field 'orderPayWayTv'", TextView.class);
    target.payLayout = Utils.findRequiredView(source, R.id.payLayout, "field 'payLayout'");
    target.normalLayout = Utils.findRequiredView(source, R.id.normalLayout, "field 'normalLayout'");
    target.orderPriceLayout = Utils.findRequiredView(source, R.id.orderPriceLayout, "field 'orderPriceLayout'");
    // From here on each lookup is described as a method rather than a field: the view is not
    // stored in the fragment, and only its click is forwarded.
    view = Utils.findRequiredView(source, R.id.orderExpNumCopyBtn, "method 'copyExpNum'");
    viewOrderExpNumCopyBtn = view;
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the main
    // thread, so a quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This is the final constructor parameter, not the field, so it still reaches the fragment
        // after unbind has nulled this.target; clearing the listener in unbind is what stops these
        // calls.
        target.copyExpNum();
      }
    });
    view = Utils.findRequiredView(source, R.id.crowdNameListTv, "method 'showCrowdNames'");
    viewCrowdNameListTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showCrowdNames();
      }
    });
    view = Utils.findRequiredView(source, R.id.orderCancelBtn, "method 'onOrderCancel'");
    viewOrderCancelBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOrderCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.orderPayBtn, "method 'onPayClick'");
    viewOrderPayBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.orderKefuBtn, "method 'call400'");
    viewOrderKefuBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.call400();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of running into null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the released view hierarchy be collected while the
    // fragment instance lives on; code that reads these fields after unbind sees null.
    target.toolbar = null;
    target.toolbar_title = null;
    target.scrollView = null;
    target.orderAddressLayout = null;
    target.orderAddressNameTv = null;
    target.orderAddressPhoneTv = null;
    target.orderAddressDetailTv = null;
    target.orderPayNonLayout = null;
    target.orderNormalLayout = null;
    target.orderExpNonLayout = null;
    target.orderExpNameTv = null;
    target.orderExpNumTv = null;
    target.orderPayLeftTimeTv = null;
    target.orderGoodsImg = null;
    target.orderGoodsTitleTv = null;
    target.crowdTotalPriceTv = null;
    target.orderTotalPriceTv = null;
    target.crowdNickNameTv = null;
    target.crowdInvoiceLayout = null;
    target.crowdInvoiceTv = null;
    target.orderNumTv = null;
    target.orderCreateTimeTv = null;
    target.orderPriceTv2 = null;
    target.orderPayLayout = null;
    target.orderPayWayTv = null;
    target.payLayout = null;
    target.normalLayout = null;
    target.orderPriceLayout = null;

    // Removing each listener drops the fragment reference it holds, so the views no longer keep
    // the fragment reachable.
    viewOrderExpNumCopyBtn.setOnClickListener(null);
    viewOrderExpNumCopyBtn = null;
    viewCrowdNameListTv.setOnClickListener(null);
    viewCrowdNameListTv = null;
    viewOrderCancelBtn.setOnClickListener(null);
    viewOrderCancelBtn = null;
    viewOrderPayBtn.setOnClickListener(null);
    viewOrderPayBtn = null;
    viewOrderKefuBtn.setOnClickListener(null);
    viewOrderKefuBtn = null;

    // Cleared last, so the check at the top rejects any further unbind call.
    this.target = null;
  }
}
