/*
 * Carries one payment outcome. Channel, mapped code, message and bill number are fixed at
 * construction, while rawCode and rawMsg are set afterwards by the Alipay path and stay null on
 * the other paths.
 */
package com.fenrovio.lib.pay.callback;

import com.fenrovio.lib.pay.PayChannel;

public class PayResult {

    /**
     * 支付通道
     */
    public final PayChannel channel;

    /**
     * 处理后的状态码
     */
    public final int code;

    /**
     * 状态说明
     */
    public final String message;

    /**
     * 支付单号
     */
    public final String billNum;

    /**
     * 支付渠道原始的状态码
     */
    public String rawCode;

    /**
     * 支付渠道原始的说明
     */
    public String rawMsg;

    /**
     * 支付业务结果数据类
     *
     * @param channel 支付通道
     * @param code    处理后状态码
     * @param message 状态说明
     * @param billNum 支付单号
     */
    public PayResult(PayChannel channel, int code, String message, String billNum) {
        this.channel = channel;
        this.code = code;
        this.message = message;
        this.billNum = billNum;
    }

    /**
     * Includes the raw fields, which print as null for results from the WeChat path or the
     * unknown-channel case.
     */
    @Override
    public String toString() {
        return "PayResult{" +
                "channelType=" + channel +
                ", code=" + code +
                ", rawCode=" + rawCode +
                ", message='" + message + '\'' +
                ", rawMsg='" + rawMsg + '\'' +
                ", billNum='" + billNum + '\'' +
                '}';
    }
}
