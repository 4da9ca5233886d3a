/*
 * Builds a non-cancelable confirmation dialog whose positive button sends an
 * ApiClient.removeDevice request for the held serial number sn and reports the outcome, with the
 * built MaterialDialog, to a ResultCallback. The request is subscribed on the RxJava io scheduler
 * and observed on the Android main thread. The negative button only dismisses. release cancels the
 * request, drops the callback and tears down the dialog.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import biz.obroza.newwind.model.req.device.ReqDeviceSN;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.ErrorMessages;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceSnDialog extends MaterialDialog.Builder {
    /**
     * Read when the positive button is pressed, so setSn after construction changes which device
     * the next request names.
     */
    public String sn;
    ResultCallback callback;
    MaterialDialog dialog;
    private Subscription subscription;

    public interface ResultCallback {
        public void onResult(MaterialDialog dialog, boolean result, String errorMsg);
    }

    /**
     * buildDialog runs before sn and callback are set; the button handlers read them only at click
     * time.
     */
    public DeviceSnDialog(Context context, String sn, ResultCallback callback) {
        super(context);
        buildDialog();
        this.sn = sn;
        this.callback = callback;
    }

    private void buildDialog() {
        dialog = this
                .title("")
                .content("")
                .positiveText("")
                .negativeText("")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                        bindDevice();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                        materialDialog.dismiss();
                    }
                }).build();
    }

    /**
     * Replaces any earlier subscription after handing it to ApiClient.cancelSubscription, then
     * maps the response to a callback with true or false and a message.
     */
    void bindDevice() {
        ReqDeviceSN req = new ReqDeviceSN(sn);
        ApiClient.cancelSubscription(subscription);
        subscription = (
                ApiClient.removeDevice(sn).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Action1<RespBase>() {
                    @Override
                    public void call(RespBase baseResp) {
                        // Code 0 means success; other codes become a message through
                        // ErrorMessages.fromResponse.
                        if (baseResp.code == 0) {
                            callback.onResult(dialog, true, "");
                        } else {
                            callback.onResult(dialog, false, ErrorMessages.fromResponse(baseResp.msg, baseResp.code));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Thrown errors reach the callback as result false with a message from
                        // ErrorMessages.fromThrowable.
                        callback.onResult(dialog, false, ErrorMessages.fromThrowable(e));
                    }
                })
        );
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Same teardown order as the other dialog: cancel the request, clear the callback, then
     * dismiss, cancel and null the dialog once.
     */
    public void release() {
        ApiClient.cancelSubscription(subscription);
        callback = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }
}
