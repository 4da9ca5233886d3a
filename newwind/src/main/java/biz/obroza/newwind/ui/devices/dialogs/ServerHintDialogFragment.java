/*
 * Shows a fixed-size, centered dialog telling the user how many days of service remain, with one
 * button that closes it. The day count travels in three ways: newInstance puts it in the
 * arguments, onSaveInstanceState saves it, and onCreate restores it with the saved value winning
 * over the argument. onCreateDialog builds the window, binds the views with ButterKnife and fills
 * them in. setDays can change the count later and refreshes the text once the views exist.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ServerHintDialogFragment extends DialogFragment {
    /**
     * Stays 0 if neither the arguments nor saved state supply a value.
     */
    int days = 0;

    public static ServerHintDialogFragment newInstance(int days) {
        ServerHintDialogFragment f = new ServerHintDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_DAYS", days);
        f.setArguments(bundle);
        return f;
    }

    @BindView(R.id.deviceServerConfirmTv)
    View deviceServerConfirmTv;
    @BindView(R.id.deviceServerTimeTv)
    TextView deviceServerTimeTv;

    private void setupViews() {
        deviceServerConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows dismissal even after the host's state has been saved, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        deviceServerTimeTv.setText("您的服务剩余" + days + "天就到期了！");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before ButterKnife.bind, since binding looks up views
        // inside the dialog.
        dialog.setContentView(R.layout.device_server_hint_dialog_fragment);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // Removing the window background lets the layout's own shape show without the default
        // dialog frame.
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width and height come from dimension resources, and the window is centered.
        lp.width = getResources().getDimensionPixelOffset(R.dimen.x300);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.y220);
        window.setAttributes(lp);

        ButterKnife.bind(this, dialog);

        // Runs after binding so the confirm and time views are non-null.
        setupViews();

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Calling show while already added dismisses the dialog instead of adding it again.
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    public void setDays(int days) {
        this.days = days;
        // The views are null until onCreateDialog binds them, so before that only the field is
        // updated and setupViews writes the text later.
        if (deviceServerTimeTv != null) {
            deviceServerTimeTv.setText("您的服务剩余" + this.days + "天就到期了！");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if(getArguments() != null) {
                days = getArguments().getInt("ARG_DAYS");
            }

            // Saved state is read after the arguments, so a value from setDays that was saved
            // outlives recreation even though the arguments still hold the original value.
            if (savedInstanceState != null) {
                days = savedInstanceState.getInt("STATE_DAYS");
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current count, including any later setDays value, so onCreate can restore it.
        outState.putInt("STATE_DAYS", days);
    }
}
