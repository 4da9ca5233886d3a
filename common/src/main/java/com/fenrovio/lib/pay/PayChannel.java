/*
 * Selects which payment SDK PayManager routes a request to.
 */
package com.fenrovio.lib.pay;

/**
 * 支付渠道类型，微信支付或支付宝支付
 */
public enum PayChannel {
    ALIPAY,
    WECHAT
}
