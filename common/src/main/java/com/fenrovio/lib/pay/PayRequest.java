/*
 * One payment as PayManager takes it, made with the Builder. An Alipay request carries the
 * order string signed by the server; a WeChat request carries the server's prepay parameters.
 */
package com.fenrovio.lib.pay;

/**
 * Every field is final and copied from the Builder once, in the constructor, so Builder calls
 * after build() do not change a request already built. Nothing is checked: a field whose setter
 * was never called stays null, whatever the channel.
 */
public class PayRequest {

    /**
     * 支付渠道
     */
    public final PayChannel channel;

    /**
     * 支付宝订单信息
     */
    public final String orderInfo;

    /**
     * 支付单号
     */
    public final String billNum;

    /**
     * 商品名称
     */
    public final String subject;

    /**
     * The WeChat prepay values are private and read through getters, while the channel, the Alipay
     * order string, the bill number and the subject are public final fields.
     */
    private final String partnerId;
    private final String prepayId;
    private final String packageValue;
    private final String nonceStr;
    private final String timeStamp;
    private final String sign;

    /**
     * Private, so build() is the only way in; two names change on the way: the Builder's
     * alipayInfo becomes orderInfo and its orderSn becomes billNum.
     */
    private PayRequest(Builder builder) {
        channel = builder.channel;
        orderInfo = builder.alipayInfo;
        billNum = builder.orderSn;
        subject = builder.subject;
        partnerId = builder.partnerId;
        prepayId = builder.prepayId;
        packageValue = builder.packageValue;
        nonceStr = builder.nonceStr;
        timeStamp = builder.timeStamp;
        sign = builder.sign;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Mutable and unsynchronized. Each setter returns this so calls chain, and a repeated setter
     * keeps the last value. One Builder can build several requests, each taking the values set
     * when its build() runs.
     */
    public static class Builder {
        private PayChannel channel;
        private String orderSn;
        private String alipayInfo;
        private String subject;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public Builder channel(PayChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder orderSn(String orderSn) {
            this.orderSn = orderSn;
            return this;
        }

        public Builder alipayInfo(String alipayInfo) {
            this.alipayInfo = alipayInfo;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder prepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public Builder packageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public Builder nonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * No field is required, so even a Builder with nothing set returns a request with every
         * field null.
         */
        public PayRequest build() {
            return new PayRequest(this);
        }
    }
}
