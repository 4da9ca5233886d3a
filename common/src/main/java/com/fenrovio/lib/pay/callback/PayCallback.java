/*
 * Single receiver for payment outcomes from either channel.
 */
package com.fenrovio.lib.pay.callback;

public interface PayCallback {

    void onPayResult(PayResult result);
}
