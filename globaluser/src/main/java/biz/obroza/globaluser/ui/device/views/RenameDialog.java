/*
 * Dialog with a text field for naming a device. Confirm trims the input, shows a toast when it is
 * empty, and otherwise passes the name to the listener. Chainable setters supply the listener and
 * the starting text.
 */
package biz.obroza.globaluser.ui.device.views;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import biz.obroza.globaluser.R;
import biz.obroza.newwind.views.SafeClickListener;

import com.fenrovio.common.utils.ToastUtils;

/**
 * 给设备起名的对话框
 */
public class RenameDialog extends Dialog {
    private final EditText nameEdit;
    /**
     * Optional. With none set, a valid confirm does nothing.
     */
    private OnConfirmListener onConfirmListener;

    public RenameDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.device_rename_dialog);
        nameEdit = (EditText) findViewById(R.id.device_rename_edit);
        findViewById(R.id.device_rename_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Trimming makes input of only spaces count as empty.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getContext(), "请输入设备名称");
                } else if (onConfirmListener != null) {
                    // The dialog stays open here; closing it is left to the listener.
                    onConfirmListener.onConfirm(v, name);
                }
            }
        });
    }

    /**
     * Returns this so calls can chain, for example new
     * RenameDialog(a).setDefaultName(n).setOnConfirmListener(l).
     */
    public RenameDialog setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public RenameDialog setDefaultName(String name) {
        nameEdit.setText(name);
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(View view, String newName);
    }
}
