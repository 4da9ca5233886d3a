/*
 * Sends payments to the Alipay or WeChat SDK and reports each outcome through one PayCallback
 * shared by all instances. pay() dispatches by channel on the instance's thread pool. The Alipay
 * path waits for the SDK's result string and maps its status, while the WeChat path only hands a
 * request to the WeChat app. setPayCallback must come before pay(), and registerWechat must
 * succeed before WeChat requests do anything.
 */
package com.fenrovio.lib.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.fenrovio.lib.pay.alipay.AlipayResult;
import com.fenrovio.lib.pay.callback.PayCallback;
import com.fenrovio.lib.pay.callback.PayResult;
import com.fenrovio.lib.pay.util.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayManager {

    /**
     * 是否已注册到微信API
     */
    private boolean wxRegistered = false;

    /**
     * 微信API
     */
    private IWXAPI wxApi;

    /***
     * 支付结果回调
     */
    private static PayCallback payCallback;

    /**
     * 微信appId
     */
    private static String appId;

    /**
     * 最后发送到微信的订单号
     */
    private static String lastSentOrder;

    /**
     * 执行支付请求的线程池
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The static getters expose the callback, appId and last WeChat bill without needing a
     * PayManager reference. The callback and appId persist until release(), which does not clear
     * lastSentOrder.
     */
    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getLastSentOrder() {
        return lastSentOrder;
    }

    // 支付所需的activity
    WeakReference<Activity> activityRef;
    /**
     * Strong reference taken from activityRef at construction and used for the SDK calls;
     * release() nulls it.
     */
    private Activity activity;

    /**
     * 创建PayManager时,必须与activity绑定
     * @param activity 发起支付的activity
     */
    public PayManager(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        this.activity = activityRef.get();
    }

    /**
     * 释放PayManager内存
     */
    public void release() {

        // Calling pay() after release() fails: payCallback is null unless set again, and the
        // shut-down executor rejects new tasks. Clearing the static fields affects every
        // PayManager.
        executor.shutdown();

        activity = null;
        payCallback = null;
        appId = null;
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    /**
     * 通用支付接口，使用PayRequest统一数据输入，内部根据PayChannel进行微信或支付宝分发
     *
     * @param request 支付的相关信息
     */
    public void pay(final PayRequest request) {

        // Checked up front because both channel handlers report through payCallback from the
        // worker thread.
        if (payCallback == null) {
            throw new IllegalArgumentException("callback \u4e0d\u80fd\u4e3anull");
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Runs on a pool thread, so the callback is invoked off the calling thread; any
                // other channel value reports code 100.
                switch (request.channel) {
                    case ALIPAY:
                        handleAlipayResult(request.orderInfo, request.billNum);
                        break;

                    case WECHAT:
                        payWithWechat(request);
                        break;

                    default:
                        payCallback.onPayResult(new PayResult(request.channel, 100, "\u672a\u77e5\u652f\u4ed8\u6e20\u9053", request.billNum));
                }
            }
        });
    }


    /**
     * 处理支付宝回调
     *
     * @param orderInfo 支付宝订单信息
     * @param billNum   支付单号
     */
    public void handleAlipayResult(final String orderInfo, final String billNum) {

        // PayTask.pay blocks until the SDK returns its result string, which is why pay() calls
        // this from the executor.
        String payResult = new PayTask(activity).pay(orderInfo, true);
        final AlipayResult alipayResult = new AlipayResult(payResult);
        String resultStatus = alipayResult.getResultStatus();
        String resultInfo = alipayResult.getResult();// 同步返回需要验证的信息
        String memo = alipayResult.getMemo();
        String result = "Result: " + resultInfo + "   Memo: " + memo;

        String message;
        int code;

        // Example: status "6001" maps to code 101. Any status other than the three listed,
        // including null, maps to 102.
        if ("9000".equals(resultStatus)) {          // 支付成功
            message = "\u652f\u4ed8\u6210\u529f";
            code = 66;
        } else if ("6001".equals(resultStatus)) {   // 支付取消
            message = "\u7528\u6237\u53d6\u6d88";
            code = 101;
        } else if ("8000".equals(resultStatus)) {   // 支付结果确认中
            message = "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d";
            code = 104;
        } else {                                    // 其他值就可以判断为支付失败
            message = "\u652f\u4ed8\u5931\u8d25";
            code = 102;
        }

        // rawCode keeps the SDK status and rawMsg holds the combined "Result: … Memo: …" text, so
        // callers can look beyond the mapped code.
        PayResult payResultInfo = new PayResult(PayChannel.ALIPAY, code, message, billNum);
        // 暴露原始数据给API调用方自己处理
        payResultInfo.rawCode = resultStatus;
        payResultInfo.rawMsg = result;
        // If payCallback was cleared by release() while the SDK was open, the resulting
        // NullPointerException is swallowed.
        try {
            payCallback.onPayResult(payResultInfo);
        } catch (NullPointerException e) {
            // 未设置回调时忽略
        }
    }

    /**
     * 注册至支付Api
     *
     * @param appId 微信支付在开发平台申请的Id
     * @return 是否注册成功，影响是否使用微信支付
     */
    public boolean registerWechat(String appId) {

        // Stored in the static field before validation, so an empty id still replaces a previous
        // one.
        this.appId = appId;

        try {

            if (StringUtils.isNotEmpty(appId)) {
                // 初始化API
                wxApi = WXAPIFactory.createWXAPI(activity, null);

                // 将应用Id注册到微信
                wxApi.registerApp(appId);

                wxRegistered = true;
            }
        } catch (Exception ignored) {
        }

        // Once a registration succeeds the flag stays true, so a later call with an empty id or a
        // failing SDK still returns true.
        return wxRegistered;
    }

    /**
     * 公开的微信支付Api
     */
    public void payWithWechat(PayRequest request) {

        // Without registration the method returns silently and no callback fires.
        if (wxRegistered) {
            // Code 105 is kept for the not-installed and unsupported-version cases, which only
            // change the message. Any exception switches the code to 103 with the default message.
            int code = 105;
            String message = "\u652f\u4ed8\u5f02\u5e38";
            try {

                if (wxApi == null) {
                    throw new Exception();
                } else if (!wxApi.isWXAppInstalled()) {
                    message = "\u672a\u5b89\u88c5\u5fae\u4fe1";
                } else if (!wxApi.isWXAppSupportAPI()) {
                    message = "\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e";
                } else {
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = request.getPartnerId();
                    req.prepayId = request.getPrepayId();
                    req.packageValue = request.getPackageValue();
                    req.nonceStr = request.getNonceStr();
                    req.timeStamp = request.getTimeStamp();
                    req.sign = request.getSign();

                    // A false return from sendReq is treated like an SDK failure and reported as
                    // code 103.
                    if (!wxApi.sendReq(req)) {
                        throw new Exception();
                    }

                    // 记录已发送到微信的订单号
                    lastSentOrder = request.billNum;
                    // After a successful send no callback fires here; only billNum is recorded in
                    // lastSentOrder.
                    return;
                }
            } catch (Exception e) {

                code = 103;
            }

            payCallback.onPayResult(new PayResult(PayChannel.WECHAT, code, message, request.billNum));
        }
    }


    /**
     * Writes the static field, so this callback replaces one set through any other PayManager.
     */
    public void setPayCallback(PayCallback payCallback) {
        PayManager.payCallback = payCallback;
    }
}
