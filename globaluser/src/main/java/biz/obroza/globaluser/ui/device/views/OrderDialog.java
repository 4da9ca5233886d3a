/*
 * Reminder dialog for a service about to expire, with renew-now and later buttons and a
 * do-not-remind-again check box. Each button passes the box state and its choice to OrderCallback.
 * The dialog never dismisses itself; closing it is left to the callback.
 */
package biz.obroza.globaluser.ui.device.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.SafeClickListener;

/**
 * 服务即将到期的提醒: 立即续费或稍后再说, 可勾选下次不再提醒, 选择交给回调
 */
public class OrderDialog extends Dialog {
    private final CheckBox noToastCheck;
    /**
     * Used by both buttons without a null check, so it must not be null.
     */
    private final OrderCallback callback;

    public OrderDialog(Activity activity, OrderCallback callback) {
        super(activity);
        this.callback = callback;
        setContentView(R.layout.device_order_dialog);
        noToastCheck = (CheckBox) findViewById(R.id.device_order_no_toast);
        findViewById(R.id.device_order_later).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The later button reports isDelay as true.
                OrderDialog.this.callback.onResult(OrderDialog.this, noToastCheck.isChecked(), true);
            }
        });
        findViewById(R.id.device_order_buy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The renew button reports isDelay as false.
                OrderDialog.this.callback.onResult(OrderDialog.this, noToastCheck.isChecked(), false);
            }
        });
    }

    public interface OrderCallback {
        /**
         * isNoToastNextTime is the check box state at the moment a button is pressed.
         */
        void onResult(OrderDialog dialog, boolean isNoToastNextTime, boolean isDelay);
    }
}
