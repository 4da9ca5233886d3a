/*
 * Shows a full-width dialog anchored to the bottom of the screen with two share tabs and a cancel
 * view, and forwards tab taps to a caller-supplied ShareListener. onCreateDialog builds and
 * positions the window, binds the three views onto the dialog, then wires their click handlers.
 * The listener is read only at click time, so it may be set before or after the dialog is shown.
 * show skips the normal show path when the fragment is already added.
 */
package biz.obroza.newwind.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import biz.obroza.newwind.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ShareBottomDialogFragment extends DialogFragment {

    @BindView(R.id.shareTab1)
    View shareTab1;
    @BindView(R.id.shareTab2)
    View shareTab2;
    @BindView(R.id.shareDialogCancel)
    View shareDialogCancel;

    /**
     * Null until setShareListener is called; while it is null, tab taps do nothing and the dialog
     * stays open, but the cancel view still calls a().
     */
    ShareListener listener;

    private void setupListeners() {
        shareDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareBottomDialogFragment.this.dismiss();
            }
        });
        shareTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTab1Click();
                    ShareBottomDialogFragment.this.dismiss();
                }
            }
        });
        shareTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTab2Click();
                    ShareBottomDialogFragment.this.dismiss();
                }
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.animate_bottom_dialog);
        dialog.setContentView(R.layout.share_dialog_fragment);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Binding must come before setupListeners because the handlers are attached to the fields
        // this call fills; in the other order setupListeners would throw a NullPointerException.
        ButterKnife.bind(this, dialog);

        setupListeners();

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A repeated show on an instance that is already added calls dismissAllowingStateLoss()
        // and returns instead of adding the same fragment a second time.
        if (isAdded()) {
            dismissAllowingStateLoss();
            return;
        }
        super.show(manager, tag);
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        public void onTab1Click();

        public void onTab2Click();
    }

}
