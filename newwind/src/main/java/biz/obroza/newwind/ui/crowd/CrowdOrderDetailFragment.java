/*
 * Shows one order fetched by its id and lets the user pay for it, cancel it, copy its tracking
 * number or call a service number. Entry runs loadOrderDetail, which stores the response in
 * orderInfo and redraws through bindOrderData; orderState decides which blocks are visible. An
 * unpaid order also gets a 30-minute countdown from its creation time, and when the countdown
 * reaches zero cancelOrder runs. Payment goes from the pay button to a chooser dialog, then
 * requestPayment, then PayManager, whose callback reloads the order and posts
 * CrowdStateChangeEvent. Each network request and the timer is held in a Subscription field that
 * is cancelled before it is restarted and again in onDestroy.
 */
package biz.obroza.newwind.ui.crowd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.crowd.CrowdStateChangeEvent;
import biz.obroza.newwind.model.resp.RespPayParams;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.crowd.CrowdOrderDetailInfo;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.pay.PayChooseBottomDialog;
import biz.obroza.newwind.utils.DisplayUtils;
import biz.obroza.newwind.utils.ErrorMessages;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.lib.pay.PayChannel;
import com.fenrovio.lib.pay.PayManager;
import com.fenrovio.lib.pay.PayRequest;
import com.fenrovio.lib.pay.callback.PayCallback;
import com.fenrovio.lib.pay.callback.PayResult;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CrowdOrderDetailFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the order id and onLazyInitView reads it back.
     */
    private static final String ARG_ORDER_ID = "ARG_ORDER_ID";
    @BindView(R.id.scrollView)
    View scrollView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.crowdNickNameTv)
    TextView crowdNickNameTv;
    @BindView(R.id.crowdInvoiceTv)
    TextView crowdInvoiceTv;
    @BindView(R.id.crowdInvoiceLayout)
    View crowdInvoiceLayout;
    @BindView(R.id.crowdTotalPriceTv)
    TextView crowdTotalPriceTv;
    @BindView(R.id.normalLayout)
    View normalLayout;
    /**
     * Id of the order to show; set from the fragment arguments in onLazyInitView and sent by
     * loadOrderDetail and cancelOrder.
     */
    String orderId;
    @BindView(R.id.orderAddressNameTv)
    TextView orderAddressNameTv;
    @BindView(R.id.orderAddressPhoneTv)
    TextView orderAddressPhoneTv;
    @BindView(R.id.orderAddressDetailTv)
    TextView orderAddressDetailTv;
    @BindView(R.id.orderAddressLayout)
    View orderAddressLayout;
    @BindView(R.id.orderExpNumTv)
    TextView orderExpNumTv;
    @BindView(R.id.orderExpNameTv)
    TextView orderExpNameTv;
    @BindView(R.id.orderExpNonLayout)
    TextView orderExpNonLayout;
    @BindView(R.id.orderNormalLayout)
    View orderNormalLayout;
    @BindView(R.id.orderGoodsImg)
    ImageView orderGoodsImg;
    @BindView(R.id.orderGoodsTitleTv)
    TextView orderGoodsTitleTv;
    @BindView(R.id.orderPriceTv2)
    TextView orderPriceTv2;
    @BindView(R.id.orderPriceLayout)
    View orderPriceLayout;
    @BindView(R.id.orderTotalPriceTv)
    TextView orderTotalPriceTv;
    @BindView(R.id.orderNumTv)
    TextView orderNumTv;
    @BindView(R.id.orderCreateTimeTv)
    TextView orderCreateTimeTv;
    @BindView(R.id.orderPayWayTv)
    TextView orderPayWayTv;
    @BindView(R.id.orderPayLayout)
    View orderPayLayout;
    @BindView(R.id.orderPayNonLayout)
    View orderPayNonLayout;
    @BindView(R.id.orderPayLeftTimeTv)
    TextView orderPayLeftTimeTv;
    @BindView(R.id.payLayout)
    View payLayout;

    /**
     * Last order loaded; null until the first successful load, and bindOrderData, onPayClick,
     * requestPayment and showCrowdNames all dereference it.
     */
    CrowdOrderDetailInfo orderInfo;
    private MaterialDialog call400Dialog;
    /**
     * Timer driving the unpaid-order countdown; bindOrderData starts it only while this field is
     * still null, so a later reload of an unpaid order does not restart the timer.
     */
    private Subscription countdownSubscription;
    /**
     * Seconds left when the countdown began, clamped to zero or more; startCountdown subtracts
     * each tick number from it.
     */
    private int leftSeconds;
    private MaterialDialog cancelOrderDialog;
    private Subscription cancelOrderSubscription;
    private Subscription orderLoadSubscription;

    private MaterialDialog loadingDialog;
    /**
     * Created by initPayHelper on the first payment request and released in onDestroy.
     */
    PayManager payHelper;
    private Subscription payRequestSubscription;
    PayChooseBottomDialog payChooseDialog;

    public CrowdOrderDetailFragment() {
    }

    /**
     * Asks the server for payment parameters for this order and hands them to the PayManager.
     * payType 1 builds an ALIPAY request from the alipay field; any other value registers the
     * wxpay appid first, then builds a WECHAT request from the wxpay fields. The outcome arrives
     * later through the callback set in initPayHelper, and the subject is read from the
     * already-bound title view.
     */
    private void requestPayment(final int payType) {
        initPayHelper();
        // Drops any earlier pending request so two quick choices don't both launch a payment.
        ApiClient.cancelSubscription(payRequestSubscription);
        payRequestSubscription = ApiClient.getCrowdPay(orderInfo.id, payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<RespPayParams>>() {
                    @Override
                    public void call(final RespBase<RespPayParams> base) {
                        if (base.code == 0) {
                            RespPayParams data = base.data;
                            if (payType == 1) {
                                PayRequest payInfo = new PayRequest.Builder().channel(PayChannel.ALIPAY).orderSn(data.orderSN)
                                        .alipayInfo(data.alipay).subject(orderGoodsTitleTv.getText().toString()).build();
                                payHelper.pay(payInfo);
                            } else {
                                payHelper.registerWechat(data.wxpay.appid);
                                PayRequest payInfo = new PayRequest.Builder().channel(PayChannel.WECHAT).orderSn(
                                        data.orderSN)
                                        .subject(orderGoodsTitleTv.getText().toString())
                                        .nonceStr(data.wxpay.noncestr)
                                        .packageValue(data.wxpay.wxPackage)
                                        .partnerId(data.wxpay.partnerid)
                                        .prepayId(data.wxpay.prepayid)
                                        .sign(data.wxpay.sign)
                                        .timeStamp(data.wxpay.timestamp)
                                        .build();
                                payHelper.pay(payInfo);
                            }

                            // Every branch, the error ones included, dismisses the loading dialog.
                            dismissLoading();
                        } else {
                            showMessage(ErrorMessages.fromResponse(base.msg, base.code));
                            dismissLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                        dismissLoading();
                    }
                });
    }

    /**
     * Stores orderId in the arguments bundle, which Android keeps across fragment re-creation;
     * onLazyInitView reads it back.
     */
    public static CrowdOrderDetailFragment newInstance(String orderId) {
        CrowdOrderDetailFragment fragment = new CrowdOrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the bottom payment chooser; the two pay actions map to payType 1 and 2 for
     * requestPayment, while back and cancel only close the dialog.
     */
    private void initPayDialog() {
        payChooseDialog = new PayChooseBottomDialog();
        payChooseDialog.setListener(new PayChooseBottomDialog.OnPayActionListener() {

            @Override
            public void onBackClick(final PayChooseBottomDialog payChooseBottomDialog) {
                payChooseBottomDialog.dismissDialog();
            }

            @Override
            public void onCancelClick(final PayChooseBottomDialog payChooseBottomDialog) {
                payChooseBottomDialog.dismissDialog();
            }

            @Override
            public void onAlipayPay(final PayChooseBottomDialog payChooseBottomDialog) {
                requestPayment(1);
                payChooseBottomDialog.dismissDialog();
            }

            @Override
            public void onWechatPay(final PayChooseBottomDialog payChooseBottomDialog) {
                requestPayment(2);
                payChooseBottomDialog.dismissDialog();
            }

        });
    }

    /**
     * Fetches the order by orderId and, on code 0, stores it and redraws through bindOrderData; a
     * non-zero code or a thrown error switches to the retry view and shows a toast. If code is 0
     * but data is null, the previous orderInfo is kept and bound again. Runs on entry, on retry
     * and after a payment.
     */
    void loadOrderDetail() {
        // Cancels a load still in flight so an older response cannot overwrite a newer one.
        ApiClient.cancelSubscription(orderLoadSubscription);
        orderLoadSubscription = ApiClient.getCrowdOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<CrowdOrderDetailInfo>>() {
                    @Override
                    public void call(final RespBase<CrowdOrderDetailInfo> base) {
                        if (base.code == 0) {
                            if (base.data != null) {
                                orderInfo = base.data;
                            }
                            bindOrderData();
                            showEmpty();
                        } else {
                            showRetry();
                            showToast(ErrorMessages.fromResponse(base.msg, base.code));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showRetry();
                        showToast(ErrorMessages.fromThrowable(throwable));
                    }
                });

    }

    /**
     * Redraws every section from orderInfo, with orderState choosing the blocks: below 1 shows the
     * pay bar and countdown; anything else shows payment info and price, plus either logistics
     * (state 3) or a status text. It runs after each load and after a local cancel, so it sets
     * visibility both ways rather than assuming a fresh layout.
     */
    void bindOrderData() {

        // hasReceipt 1 shows both the shipping address and the invoice title; any other value
        // hides both blocks.
        if (orderInfo.hasReceipt == 1) {
            orderAddressLayout.setVisibility(View.VISIBLE);
            orderAddressNameTv.setText("收货人: " + orderInfo.crowdReceiptAddress.receiverName);
            orderAddressDetailTv.setText("收货地址: " + orderInfo.crowdReceiptAddress.fullAddress);
            String receiverPhone = orderInfo.crowdReceiptAddress.receiverPhone;
            // Masks the middle of the phone number, so 13812345678 becomes 138****5678; the
            // substring calls need at least 11 characters.
            orderAddressPhoneTv.setText(
                    receiverPhone.substring(0, 3) + "****" + receiverPhone.substring(7, 11));
            crowdInvoiceLayout.setVisibility(View.VISIBLE);
            crowdInvoiceTv.setText(orderInfo.crowdReceipt.receiptTitle);
        } else {
            orderAddressLayout.setVisibility(View.GONE);
            crowdInvoiceLayout.setVisibility(View.GONE);
        }

        DisplayUtils.loadImage(this, orderInfo.picUrl, orderGoodsImg);
        // The two names are joined with no separator; requestPayment later reuses this text as the
        // payment subject.
        orderGoodsTitleTv.setText(orderInfo.schoolName + orderInfo.className);
        crowdTotalPriceTv.setText(DisplayUtils.formatPrice("", orderInfo.orderAmount));
        orderTotalPriceTv.setText(DisplayUtils.formatPrice("", orderInfo.payAmount));
        orderNumTv.setText(orderInfo.orderSn);
        orderCreateTimeTv.setText(orderInfo.createTimeStr);

        if (orderInfo.orderState < 1) { // 未付款
            orderPayLayout.setVisibility(View.GONE);
            orderPayNonLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            orderNormalLayout.setVisibility(View.GONE);
            orderExpNonLayout.setVisibility(View.GONE);
            orderPriceLayout.setVisibility(View.GONE);
            // 启动倒计时
            if (countdownSubscription == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Parsed in the device's default time zone; a parse failure skips the
                    // countdown entirely.
                    long createTime = sdf.parse(orderInfo.createTimeStr).getTime();
                    // 30 minutes minus the elapsed seconds: an order created 600 s ago gives 1800
                    // - 600 = 1200, shown as 20:00. Clamping to 0 makes an already expired order
                    // cancel on the first tick.
                    leftSeconds = (int) (1800 - (System.currentTimeMillis() - createTime) / 1000);
                    if (leftSeconds < 0) {
                        leftSeconds = 0;
                    }
                    startCountdown();
                } catch (ParseException ignored) {
                }
            }
        } else {
            // 订单支付信息
            if (orderInfo.orderState == 99) { // 已取消的订单，不显示支付行
                orderPayLayout.setVisibility(View.GONE);
            } else {
                if (orderInfo.crowdOrderTrade != null) {
                    orderPayWayTv.setText(orderInfo.crowdOrderTrade.payChannelName);
                    orderPayLayout.setVisibility(View.VISIBLE);
                } else {
                    orderPayLayout.setVisibility(View.GONE);
                }
            }
            // A paid or cancelled order stops any running countdown, for example when
            // refreshAfterPay reloads an order paid moments ago.
            ApiClient.cancelSubscription(countdownSubscription);
            normalLayout.setVisibility(View.VISIBLE);
            orderPriceLayout.setVisibility(View.VISIBLE);

            orderPayNonLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            orderPriceTv2.setText(DisplayUtils.formatPrice("", orderInfo.orderAmount));
            // State 3 shows the logistics company and tracking number; copyExpNum copies the
            // number from this view.
            if (orderInfo.orderState == 3) {
                orderNormalLayout.setVisibility(View.VISIBLE);
                orderExpNonLayout.setVisibility(View.GONE);
                orderExpNameTv.setText(orderInfo.crowdReceiptLogistics.logisticsCompany);
                orderExpNumTv.setText(orderInfo.crowdReceiptLogistics.logisticsSn);
            } else {
                orderNormalLayout.setVisibility(View.GONE);
                orderExpNonLayout.setVisibility(View.VISIBLE);
                // States 1 and 2 show a shipping or paid message depending on hasReceipt; a state
                // not listed below leaves the previous text in place.
                if (orderInfo.orderState < 3) {
                    if (orderInfo.hasReceipt == 1) {
                        orderExpNonLayout.setText("正在尽快为您安排发货");
                    } else {
                        orderExpNonLayout.setText("已付款");
                    }
                } else if (orderInfo.orderState == 4) {
                    orderExpNonLayout.setText("感谢您的购物，欢迎您再次光临!");
                } else if (orderInfo.orderState == 5) {
                    orderExpNonLayout.setText("退货中");
                } else if (orderInfo.orderState == 6) {
                    orderExpNonLayout.setText("退款中");
                } else if (orderInfo.orderState == 7) {
                    orderExpNonLayout.setText("已退款");
                } else if (orderInfo.orderState == 99) {
                    orderExpNonLayout.setText("已取消");
                }
            }
        }

        crowdNickNameTv.setText(orderInfo.userNickName);
    }

    /**
     * Creates the PayManager once and registers its result callback; later calls do nothing.
     */
    void initPayHelper() {
        if (payHelper == null) {
            payHelper = new PayManager(_mActivity);
            payHelper.setPayCallback(new PayCallback() {
                @Override
                public void onPayResult(final PayResult callback) {
                    // Result handling is passed to enqueueAction rather than run inside the
                    // PayManager callback.
                    enqueueAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Result code 101 means the user cancelled. Codes 66 and 104
                                // reload the order and notify other screens. Code 105 shows the
                                // helper's message text. Anything else shows a failure with
                                // the result message. Any exception while handling falls back to a plain
                                // failure message.
                                if (callback.code == 101) {
                                    showMessage("用户取消");
                                } else if (callback.code == 66 || callback.code == 104) {
                                    // 刷新订单付款状态
                                    refreshAfterPay();
                                } else if (callback.code == 105) {
                                    showMessage("" + callback.message);
                                } else {
                                    showMessage("支付失败 " + callback.message);
                                }
                            } catch (Exception e) {
                                showMessage("支付失败");
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * The dialog is built on first use and reused. Confirming opens the dialer with an ACTION_VIEW
     * tel: URI built from the same string resource the dialog shows, so the number only needs
     * changing in one place.
     */
    @OnClick(R.id.service_phone_number)
    void call400() {

        if (call400Dialog == null) {
            call400Dialog = new MaterialDialog.Builder(_mActivity).title(R.string.dialog_title_call_400)
                    .content(R.string.phone_number_of_400)
                    .positiveText(R.string.dialog_button_confirm)
                    .negativeText(R.string.dialog_button_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "tel:" + getResources().getString(R.string.phone_number_of_400)));
                            startActivity(intent);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }

        call400Dialog.show();
    }

    /**
     * Copies whatever tracking number the view currently shows; before a state-3 order is bound,
     * that is the layout's initial text.
     */
    @OnClick(R.id.orderExpCopyNumBtn)
    void copyExpNum() {
        String expNum = orderExpNumTv.getText().toString();
        ClipboardManager cm = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("exp num", expNum));
        showMessage("已复制");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.crowd_order_detail_fragment;
    }

    /**
     * Returns to the content view before reloading; loadOrderDetail switches back to retry if the
     * load fails again.
     */
    @Override
    protected void onRetry() {
        showContent();
        loadOrderDetail();
    }

    /**
     * Reloads this screen and posts CrowdStateChangeEvent so other EventBus subscribers can
     * refresh their own order data.
     */
    void refreshAfterPay() {
        loadOrderDetail();
        EventBus.getDefault().post(new CrowdStateChangeEvent());
    }

    /**
     * Asks the server to cancel the order, either from the confirm dialog or when the countdown
     * expires. On code 0 the state is set to 99 locally and bound again instead of reloading,
     * which hides the pay bar and stops the countdown. A failure only shows a toast and leaves the
     * screen as it was.
     */
    void cancelOrder() {
        ApiClient.cancelSubscription(cancelOrderSubscription);
        cancelOrderSubscription = ApiClient.deleteCrowd(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase>() {
                    @Override
                    public void call(final RespBase base) {
                        if (base.code == 0) {
                            orderInfo.orderState = 99;
                            bindOrderData();
                            EventBus.getDefault().post(new CrowdStateChangeEvent());
                        } else {
                            showToast(ErrorMessages.fromResponse(base.msg, base.code));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showToast(ErrorMessages.fromThrowable(throwable));
                    }
                });
    }

    void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Ticks once per second. Each tick maps to four digit strings for MM:SS, or to null once no
     * time remains. take(leftSeconds + 1) ends after tick number leftSeconds, the one that yields
     * null and triggers the cancel. With leftSeconds = 65, tick 0 shows 01:05 and tick 65 cancels
     * the order.
     */
    void startCountdown() {
        ApiClient.cancelSubscription(countdownSubscription);
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, String[]>() {
                    @Override
                    public String[] call(final Long aLong) {
                        String[] arr = null;
                        int leftTime = leftSeconds - aLong.intValue();
                        if (leftTime <= 0) {
                            arr = null;
                        } else {
                            int minute = leftTime / 60;
                            int second = leftTime % 60;
                            // Splits minutes and seconds into tens and units digits, zero-padded:
                            // 125 s left gives minute 2 and second 5, so the strings 0, 2, 0, 5.
                            // leftSeconds never exceeds 1800, so the minutes stay below 100.
                            arr = new String[] { minute >= 10 ? minute / 10 + "" : "0",
                                    minute % 10 + "", second >= 10 ? second / 10 + "" : "0", second % 10 + "" };
                        }

                        return arr;
                    }
                })
                .take(leftSeconds + 1)
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(final String[] strings) {
                        if (strings == null) {
                            // 倒计时结束
                            ApiClient.cancelSubscription(countdownSubscription);
                            // 调用 取消订单的接口
                            cancelOrder();
                        } else {
                            String leftTimeText = strings[0] + strings[1] + ":" + strings[2] + strings[3];
                            orderPayLeftTimeTv.setText(leftTimeText + " 后关闭订单");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {

                    }
                });

    }

    /**
     * Cancels every pending request and the timer, closes the dialogs and releases the payment
     * helper, so no callback touches this fragment after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiClient.cancelSubscription(orderLoadSubscription);
        ApiClient.cancelSubscription(cancelOrderSubscription);
        ApiClient.cancelSubscription(countdownSubscription);
        if (call400Dialog != null) {
            call400Dialog.dismiss();
            call400Dialog.cancel();
            call400Dialog = null;
        }

        if (cancelOrderDialog != null) {
            cancelOrderDialog.dismiss();
            cancelOrderDialog.cancel();
            cancelOrderDialog = null;
        }

        ApiClient.cancelSubscription(payRequestSubscription);
        if (payHelper != null) {
            payHelper.release();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Loads the order only after the enter animation has finished; the request uses the orderId
     * that onLazyInitView read.
     */
    @Override
    protected void onEnterAnimationEnd(final Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        loadOrderDetail();
    }

    @Override
    public void onLazyInitView(@Nullable final Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(toolbar);
        toolbar_title.setText("众筹订单详情");

        initLoadManager(scrollView);
        showContent();
        try {
            orderId = getArguments().getString(ARG_ORDER_ID);
        } catch (Exception ignored) {
        }

    }

    /**
     * The confirmation dialog is built once and reused; only its positive button calls
     * cancelOrder.
     */
    @OnClick(R.id.orderPayCancleBtn)
    void onOrderCancel() {

        if (cancelOrderDialog == null) {
            cancelOrderDialog = new MaterialDialog.Builder(_mActivity).title("提示")
                    .content("确定要取消订单吗?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                            cancelOrder();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();
        }

        cancelOrderDialog.show();
    }

    /**
     * Ends the analytics page started in onResume; both calls use the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("众筹订单详情");
        MobclickAgent.onPause(getContext());
    }

    /**
     * bindOrderData shows the pay button only for unpaid orders, so orderInfo has been loaded by
     * the time this runs. The chooser is created once and gets the current orderAmount on every
     * open.
     */
    @OnClick(R.id.orderPayBtn)
    void onPayClick() {
        if (payChooseDialog == null) {
            initPayDialog();
        }
        payChooseDialog.setPrice(orderInfo.orderAmount);
        payChooseDialog.show(getChildFragmentManager(), "PayChooseBottomDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("众筹订单详情");
        MobclickAgent.onResume(getContext());
    }

    /**
     * Opens the member list for the loaded order's classServiceId, so it relies on orderInfo being
     * set.
     */
    @OnClick(R.id.catClassBtn)
    void showCrowdNames() {
        start(CrowdMemberListFragment.newInstance(orderInfo.classServiceId));
    }
}
