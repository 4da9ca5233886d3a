/*
 * Shows a full-width dialog anchored to the bottom of the screen with the amount to pay, an Alipay
 * row, a WeChat row, a back view and a cancel view, and forwards each tap to the caller-supplied
 * OnPayActionListener, which decides whether to dismiss.
 */
package biz.obroza.newwind.ui.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.utils.DisplayUtils;

public class PayChooseBottomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * May stay null, in which case onClick ignores every tap and the dialog only closes by
     * touching outside it.
     */
    OnPayActionListener listener;
    /**
     * Read only in onCreateDialog, so a change after the dialog is built does not update the
     * amount shown.
     */
    float price;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds its own Dialog instead of inflating a fragment view. The layout is set on the
        // dialog, so all views are looked up through it.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.animate_bottom_dialog);
        dialog.setContentView(R.layout.pay_choose_dialog);

        // The window is widened to full width and pinned to the bottom after the content view is
        // set, which makes the sheet span the screen.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        ((TextView) dialog.findViewById(R.id.payChoosePriceTv)).setText(DisplayUtils.formatPrice("", price));
        dialog.findViewById(R.id.payChooseBack).setOnClickListener(this);
        dialog.findViewById(R.id.payChooseCancel).setOnClickListener(this);
        dialog.findViewById(R.id.payChooseAlipay).setOnClickListener(this);
        dialog.findViewById(R.id.payChooseWechat).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // No tap closes the dialog by itself, so without a listener only an outside touch
        // dismisses it.
        if (listener == null) {
            return;
        }
        // Views other than these four ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.payChooseBack:
                listener.onBackClick(this);
                break;
            case R.id.payChooseCancel:
                listener.onCancelClick(this);
                break;
            case R.id.payChooseAlipay:
                listener.onAlipayPay(this);
                break;
            case R.id.payChooseWechat:
                listener.onWechatPay(this);
                break;
        }
    }

    public void setListener(OnPayActionListener listener) {
        this.listener = listener;
    }

    /**
     * Read when the dialog is created, so it is set before each show.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Lets a listener close the dialog from the instance passed to its callbacks.
     */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Each callback receives the dialog, so the listener can dismiss it or keep it open.
     */
    public interface OnPayActionListener {
        void onBackClick(PayChooseBottomDialog dialog);

        void onCancelClick(PayChooseBottomDialog dialog);

        void onAlipayPay(PayChooseBottomDialog dialog);

        void onWechatPay(PayChooseBottomDialog dialog);
    }
}
