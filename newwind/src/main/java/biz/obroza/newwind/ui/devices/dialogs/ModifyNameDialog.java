/*
 * Shows a non-cancelable dialog with a single text field for entering a name and a confirm button.
 * As the user types, the dialog itself, registered as the field's TextWatcher, shows an error
 * while the field is empty and clears it otherwise. Confirm shows a toast for empty input; for
 * non-empty input it passes the text to the OnNameConfirmListener, if set, and dismisses. show
 * also raises the soft keyboard for the field.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import com.fenrovio.common.utils.KeyboardUtils;
import com.fenrovio.common.utils.ToastUtils;

public class ModifyNameDialog extends AppCompatDialog implements TextWatcher{
    OnNameConfirmListener listener;
    TextInputLayout nameLayout;
    Button confirmBtn;

    ImageView iconView;
    TextView titleTv;
    String name;

    public ModifyNameDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_modify_name_dialog, null);
        iconView = (ImageView) view.findViewById(R.id.dialog_icon);
        titleTv = (TextView) view.findViewById(R.id.dialog_title);
        confirmBtn = (Button) view.findViewById(R.id.dialogConfirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, after nameLayout has been assigned below, so the
                // listener set here can rely on it.
                String name = nameLayout.getEditText().getText().toString();
                if(name == null || TextUtils.isEmpty(name)){
                    ToastUtils.show(getContext(), R.string.device_name_not_null_hint);
                }else {
                    // Whitespace-only text passes this check, since TextUtils.isEmpty only tests
                    // for null or zero length.
                    if (listener != null) listener.onConfirm(v, name);
                    dismiss();
                }
            }
        });

        nameLayout = (TextInputLayout) view.findViewById(R.id.modifyNameFieldLayout);
        // Registers this dialog as the watcher, so any text change, including the one setName
        // makes, updates the error state.
        nameLayout.getEditText().addTextChangedListener(this);

        setContentView(view);
        setCancelable(false);
    }

    public ModifyNameDialog setListener(OnNameConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null names are ignored; a non-null name fills the field and selects it all, so the first
     * keystroke replaces the preset text.
     */
    public ModifyNameDialog setName(String name) {
        if(name != null) {
            this.name = name;
            nameLayout.getEditText().setText(name);
            nameLayout.getEditText().selectAll();
        }
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field turns the error on with the same hint the confirm button shows; any text
        // turns error display off.
        if(s == null || s.length() == 0){
            nameLayout.setError(getContext().getResources().getString(R.string.device_name_not_null_hint));
        }else{
            nameLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnNameConfirmListener {
       void onConfirm(View v, String name);
    }

    @Override
    public void show() {
        // The keyboard is requested only after super.show, when the dialog window is on screen.
        super.show();
        KeyboardUtils.showKeyboard(nameLayout);
    }
}
