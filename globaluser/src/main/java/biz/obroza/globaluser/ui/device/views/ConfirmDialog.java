/*
 * Dialog that asks before deleting a device. Cancel only dismisses; OK sends a delete request for
 * the serial through ApiClient. Either outcome dismisses the dialog and reports a success flag and
 * a message to the DeleteCallback. release unsubscribes a pending request and drops the callback,
 * so no result is reported afterwards.
 */
package biz.obroza.globaluser.ui.device.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.req.ReqDeviceSN;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 确认删除设备的对话框: 确定后向服务器删除, 结果交给回调
 */
public class ConfirmDialog extends Dialog {
    private final String deviceSn;
    private DeleteCallback callback;
    /**
     * The current delete request, replaced each time OK is pressed.
     */
    private Subscription subscription;

    public ConfirmDialog(Activity activity, String deviceSn, DeleteCallback callback) {
        super(activity);
        this.deviceSn = deviceSn;
        this.callback = callback;
        setContentView(R.layout.device_confirm_dialog);
        findViewById(R.id.device_confirm_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.device_confirm_ok).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                delete();
            }
        });
    }

    void delete() {
        // The earlier request is unsubscribed first, so repeated OK presses leave only the latest
        // in flight.
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.deleteDevice(new ReqDeviceSN(deviceSn), new Action1<RespBase>() {
            @Override
            public void call(RespBase resp) {
                dismiss();
                if (callback != null) {
                    // Success only when the response code is 0. The message comes from
                    // ErrorMessages for the server's msg and code.
                    callback.onResult(ConfirmDialog.this, resp.code == 0, ErrorMessages.getMessage(resp.msg, resp.code));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                dismiss();
                if (callback != null) {
                    // A thrown error always reports failure, with a message derived from the
                    // throwable.
                    callback.onResult(ConfirmDialog.this, false, ErrorMessages.getMessage(e));
                }
            }
        });
    }

    /**
     * 取消未完成的请求, 不再回调
     */
    public void release() {
        ApiClient.unsubscribe(subscription);
        // With the callback cleared, the null checks in delete skip any result that still arrives.
        callback = null;
        dismiss();
    }

    public interface DeleteCallback {
        /**
         * dlg is the reporting dialog itself, so one receiver can serve several instances.
         */
        void onResult(ConfirmDialog dlg, boolean isSuccess, String msg);
    }
}
