/*
 * Shows the payment page for a server order: it reads the order from the launching intent, counts
 * down the time left to pay, and lets the user choose one of two channels. Confirming calls
 * startPay, which fetches channel parameters through ApiClient and passes a PayRequest to
 * PayManager. The PayManager callback either shows a message or, for some result codes, calls
 * queryPayState, which polls the order until it settles and then opens a success or record screen
 * and finishes this one. onDestroy unsubscribes the three subscription fields and releases
 * PayManager and both dialogs.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.SchoolWindUnlockEvent;
import biz.obroza.globaluser.model.req.ReqPay;
import biz.obroza.globaluser.model.resp.RespPayParams;
import biz.obroza.globaluser.model.resp.RespServerOrder;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.lib.pay.PayChannel;
import com.fenrovio.lib.pay.PayManager;
import com.fenrovio.lib.pay.PayRequest;
import com.fenrovio.lib.pay.callback.PayCallback;
import com.fenrovio.lib.pay.callback.PayResult;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PayActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.pay_time1) TextView payTime1;
    @Bind(R.id.pay_time2) TextView payTime2;
    @Bind(R.id.pay_time3) TextView payTime3;
    @Bind(R.id.pay_time4) TextView payTime4;
    @Bind(R.id.pay_amount_text) TextView payAmountText;
    @Bind(R.id.pay_alipay_rb) RadioButton payAlipayRb;
    @Bind(R.id.pay_wechat_rb) RadioButton payWechatRb;
    @Bind(R.id.confirmPayBtn) Button confirmPayBtn;
    /**
     * Built lazily by showInvalidDialog and reused after that; it is cleared in onDestroy.
     */
    MaterialDialog invalidDialog;
    /**
     * Read once in initData. Every later step reads sn, amount, createTime, subject or
     * schoolClassID from it.
     */
    RespServerOrder order;

    private static final String ARG_PARAMS_ORDER = "ARG_PARAMS_ORDER";
    private MaterialDialog loadingDialog;
    PayManager payManager;
    private Subscription countdownSubscription;
    /**
     * Seconds left to pay, fixed in initData. The countdown subtracts elapsed ticks from it and
     * does not change it.
     */
    int countdownSeconds;
    private Subscription paySubscription;
    /**
     * Holds the one-shot main-thread navigation that queryPayState schedules when polling runs out
     * of time, so onDestroy can cancel it.
     */
    public Subscription recheckSubscription;

    /**
     * Packs the order under ARG_PARAMS_ORDER. initData reads it back from the intent extras, so
     * the order must be Parcelable-compatible with that key.
     */
    public static Bundle buildArguments(RespServerOrder order) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS_ORDER, order);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_server_pay_activity;
    }

    @Override
    protected void initData() {
        // Any exception during setup, such as missing extras or a null order, shows a message and
        // finishes the activity instead of leaving a half-initialised screen.
        try {
            getToolbar().setTitle("支付订单");

            order = getIntent().getExtras().getParcelable(ARG_PARAMS_ORDER);
            payAmountText.setText("\uffe5" + order.amount);

            // When one button becomes checked, this unchecks the other. The unchecked button fires
            // the listener with isChecked false, which does nothing, so the calls do not loop.
            CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (buttonView == payWechatRb) {
                            payAlipayRb.setChecked(false);
                        } else {
                            payWechatRb.setChecked(false);
                        }
                    }
                }
            };
            payAlipayRb.setOnCheckedChangeListener(l);
            payWechatRb.setOnCheckedChangeListener(l);

            confirmPayBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    startPay();
                }
            });

            // This allows fifteen minutes from order creation, with createTime compared in
            // milliseconds. For an order created 100 seconds ago, 900 − 100 = 800 seconds remain.
            // One created 20 minutes ago gives −300, which is clamped to 0.
            countdownSeconds = (int)(15 * 60 - (System.currentTimeMillis() - order.createTime) / 1000);
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
            }
            startCountdown();

            // The dialog cannot be dismissed by the user. Only code in startPay and the navigation
            // away from this screen close it.
            loadingDialog = new MaterialDialog.Builder(this)
                    .content("正在处理...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .build();

            payManager = new PayManager(this);
            // The result may arrive off the main thread, so handling is posted with runOnUiThread.
            // Codes 66 and 104 start server polling, 105 shows the result message as is, and
            // unlisted codes show it with a prefix. Any exception while handling shows a generic
            // failure.
            payManager.setPayCallback(new PayCallback() {
                @Override
                public void onPayResult(final PayResult payResult) {
                    PayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (payResult.code == 101) {
                                    PayActivity.this.showMessage("用户取消");

                                } else if (payResult.code == 66 ||
                                        payResult.code == 104) {

                                    // 要重新查询订单
                                    queryPayState();

                                } else if (payResult.code == 105) {

                                    PayActivity.this.showMessage("" + payResult.message);

                                } else {

                                    PayActivity.this.showMessage("支付失败 " + payResult.message);
                                }

                            } catch (Exception e) {
                                PayActivity.this.showMessage("支付失败");
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            showMessage("数据有误");
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These subscriptions may still be running when the activity is destroyed. Stopping them
        // keeps callbacks from touching views or navigating afterwards.
        ApiClient.unsubscribe(countdownSubscription);
        ApiClient.unsubscribe(paySubscription);
        ApiClient.unsubscribe(recheckSubscription);
        if (payManager != null) {
            payManager.release();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if (invalidDialog != null) {
            invalidDialog.dismiss();
            invalidDialog.cancel();
            invalidDialog = null;
        }
    }

    /**
     * Polls the server for the order's state and shows the loading dialog while it runs.
     * repeatWhen subscribes to queryOrder again two seconds after each completion. takeUntil ends
     * polling on the first response with code 0 and payState above 1, or on the first response
     * after 30 seconds. filter lets only the settling response reach the subscriber. Errors open
     * the record screen.
     */
    void queryPayState() {
        loadingDialog.show();

        final long startTime = System.currentTimeMillis();

        ApiClient.queryOrder(order.sn)
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> notification) {
                        return notification.delay(2L, TimeUnit.SECONDS);
                    }
                })
                .takeUntil(new Func1<RespBase<SchoolWindOrder>, Boolean>() {
                    @Override
                    public Boolean call(RespBase<SchoolWindOrder> resp) {

                        boolean v = false;

                        // When time runs out, navigation to the record screen is posted to the
                        // main thread and stored, because this predicate is not the main-thread
                        // subscriber.
                        if (System.currentTimeMillis() - startTime > 30000) {
                            recheckSubscription = Observable.just((Object)null)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {

                                            openPayRecord();
                                        }
                                    });
                            v = true;

                        } else {

                            v = resp.code == 0 && resp.data.payState > 1;
                        }

                        return v;
                    }
                }).filter(new Func1<RespBase<SchoolWindOrder>, Boolean>() {
                    @Override
                    public Boolean call(RespBase<SchoolWindOrder> resp) {
                        // This repeats the settling condition from takeUntil, so responses that
                        // are still pending never reach the subscriber.
                        return resp.code == 0 && resp.data.payState > 1;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RespBase<SchoolWindOrder>>() {
                    @Override
                    public void call(RespBase<SchoolWindOrder> resp) {

                        if (resp.code == 0) {
                            // payState 2 posts the service period and class ID on EventBus and
                            // opens the success screen. Any other settled state above 1 opens the
                            // record screen.
                            if (resp.data.payState == 2) {

                                if(resp.data != null) {
                                    // 发一个时间出去, 通知各界
                                    String schoolClassID = resp.data.classID;
                                    long t1 = resp.data.serviceStartDT;
                                    long t2 = resp.data.serviceEndDT;
                                    EventBus.getDefault().post(new SchoolWindUnlockEvent(t1 , t2 , schoolClassID));
                                }
                                openPaySuccess();

                            } else {

                                openPayRecord();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        openPayRecord();
                    }
                });
    }

    /**
     * Both screens receive the order's schoolClassID, and this activity finishes so the user
     * cannot return to a settled order.
     */
    void openPayRecord() {
        navigateAndFinishWithBundle(PayMyRecordActivity.class,
                PayMyRecordActivity.createArgs(order.schoolClassID));
    }

    void openPaySuccess() {
        navigateAndFinishWithBundle(PaySuccessActivity.class,
                PaySuccessActivity.createArgs(order.schoolClassID));
    }

    /**
     * Shows the loading dialog and requests channel parameters for the order. Any earlier
     * parameter request is unsubscribed first, so only one is in flight. Every branch of the
     * response and the error handler dismisses the dialog.
     */
    void startPay() {
        loadingDialog.show();

        // Channel 1 is chosen only if the first button is checked. If the second button or neither
        // is checked, the channel is 2.
        final int channel = payAlipayRb.isChecked() ? 1 : 2;

        ApiClient.unsubscribe(paySubscription);
        final ReqPay request = new ReqPay(order.sn, channel);
        paySubscription = ApiClient.requestPayParams(request)
                .subscribe(new Action1<RespBase<RespPayParams>>() {
                    @Override
                    public void call(RespBase<RespPayParams> resp) {

                        if (resp.code == 0) {

                            RespPayParams ps = resp.data;

                            PayRequest payInfo = null;

                            // The branch follows the channel sent in the request, not the current
                            // button state, so changing the selection while waiting has no effect.
                            if (request.payChannel == 1) {
                                // Alipay
                                payInfo = new PayRequest.Builder().channel(PayChannel.ALIPAY)
                                        .orderSn(ps.orderSN)
                                        .alipayInfo(ps.alipay)
                                        .subject(order.subject)
                                        .build();

                                payManager.pay(payInfo);

                            } else {

                                // Wxpay
                                payManager.registerWechat(ps.wxpay.appid);

                                // The app ID from the server response is registered before the
                                // request is built and paid.
                                payInfo = new PayRequest.Builder().channel(PayChannel.WECHAT)
                                        .orderSn(ps.orderSN)
                                        .subject(order.subject)
                                        .nonceStr(ps.wxpay.noncestr)
                                        .packageValue(ps.wxpay.wxPackage)
                                        .partnerId(ps.wxpay.partnerid)
                                        .prepayId(ps.wxpay.prepayid)
                                        .sign(ps.wxpay.sign)
                                        .timeStamp(ps.wxpay.timestamp)
                                        .build();

                                payManager.pay(payInfo);
                            }

                            loadingDialog.dismiss();

                        } else {

                            PayActivity.this.showMessage(ErrorMessages.getMessage(resp.msg, resp.code));
                            loadingDialog.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        showMessage(ErrorMessages.getMessage(error));
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Ticks once a second from zero. Each tick t maps to countdownSeconds − t split into four
     * digits, or to null once nothing remains. take(countdownSeconds + 1) stops right after the
     * tick that reaches zero. With countdownSeconds 0, the single tick is null, so the expired
     * dialog shows at once.
     */
    void startCountdown() {
        ApiClient.unsubscribe(countdownSubscription);
        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, String[]>() {
                    @Override
                    public String[] call(Long t) {
                        int remains = countdownSeconds - t.intValue();
                        if (remains <= 0) {
                            return null;
                        } else {

                            // For 754 seconds left: min = 12 and sec = 34, which gives the digits
                            // 1, 2, 3 and 4. The tens digit of the minutes is "1" whenever min is
                            // 10 or more.
                            int min = remains / 60;
                            int sec = remains % 60;

                            return new String[]{
                                    min >= 10 ? "1" : "0",
                                    "" + (min % 10),
                                    sec >= 10 ? ""+ sec / 10:"0",
                                    "" + (sec % 10)
                            };
                        }
                    }
                })
                .take(countdownSeconds + 1)
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] digitals) {
                        // Null means the time has run out. The dialog opens and all four digit
                        // views are set to zero.
                        if (digitals == null) {

                            showInvalidDialog();

                            payTime1.setText("0");
                            payTime2.setText("0");
                            payTime3.setText("0");
                            payTime4.setText("0");

                        } else {

                            payTime1.setText(digitals[0]);
                            payTime2.setText(digitals[1]);
                            payTime3.setText(digitals[2]);
                            payTime4.setText(digitals[3]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out. That button
     * dismisses it and triggers back navigation.
     */
    public void showInvalidDialog() {
        if (invalidDialog == null) {
            invalidDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("当前交易已失效, 请重新购买")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).cancelable(false)
                    .build();
        }

        invalidDialog.show();
    }

}
