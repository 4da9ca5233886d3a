/*
 * Lets the user rename one device. The current name and the device id arrive as intent extras
 * built by createArguments, the name is edited in a text field, and confirming sends a rename
 * request. An unchanged name closes the screen with the success message and sends no request. On a
 * successful response, a DeviceNameChangedEvent carrying the device id and the new name is posted
 * on the default EventBus before the screen closes. The text watcher keeps the confirm button
 * disabled while the field is empty.
 */
package biz.obroza.globaluser.ui.device.detail;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.event.DeviceNameChangedEvent;
import biz.obroza.globaluser.model.req.ReqDeviceName;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.fenrovio.common.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

public class DeviceModifyNameActivity extends BaseActivity implements TextWatcher {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.modifyNameFieldLayout)
    TextInputLayout modifyNameFieldLayout;
    @Bind(R.id.dialogConfirmBtn)
    Button confirmBtn;
    /**
     * The latest rename request. renameDevice replaces it and onDestroy cancels it.
     */
    private Subscription subscription;
    String originalName;
    String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.device_modify_name_activity;
    }

    /**
     * These keys must match the ones read in initData.
     */
    public static Bundle createArguments(String deviceName, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_DEVICE_NAME", deviceName);
        bundle.putString("PARAM_DEVICE_ID", deviceId);
        return bundle;
    }

    @Override
    protected void initData() {
        // Any exception during setup shows an error toast and closes the screen. One example is
        // missing extras, which leave bundle null.
        try {
            getToolbar().setTitle("修改设备名称");
            Bundle bundle = getIntent().getExtras();
            originalName = bundle.getString("PARAM_DEVICE_NAME");
            deviceId = bundle.getString("PARAM_DEVICE_ID");
            // The watcher is attached before setText, so the initial name already runs through
            // onTextChanged and sets the button's enabled state. selectAll lets the first
            // keystroke replace the whole name.
            modifyNameFieldLayout.getEditText().addTextChangedListener(this);
            modifyNameFieldLayout.getEditText().setText(originalName);
            modifyNameFieldLayout.getEditText().selectAll();
            KeyboardUtils.showKeyboard(modifyNameFieldLayout.getEditText());
            confirmBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    String newName = modifyNameFieldLayout.getEditText().getText().toString();
                    // Equal names skip the request and close as if the rename had succeeded. The
                    // comparison is exact, so a change in case or spacing still sends a rename.
                    if (newName.equals(originalName)) {
                        showMessage("修改成功");
                        finish();
                    } else {
                        renameDevice(newName);
                    }
                }
            });
        } catch (Exception ex) {
            showToast("数据有误");
            finish();
        }
    }

    void renameDevice(String newName) {
        // Cancels any earlier request first, so that only the latest rename can post an event or
        // close the screen.
        ApiClient.unsubscribe(subscription);
        final String finalNewName = newName;
        subscription = ApiClient.renameDevice(
                new ReqDeviceName(newName, deviceId),
                new Subscriber<RespBase>() {
                    // Only code 0 counts as success. Any other code keeps the screen open and
                    // shows the message built from msg and code.
                    public void handleResult(RespBase resp) {
                        if (resp.code == 0) {
                            DeviceNameChangedEvent event = new DeviceNameChangedEvent(deviceId, finalNewName);
                            EventBus.getDefault().post(event);
                            showMessage("修改成功");
                            finish();
                        } else {
                            showToast(ErrorMessages.getMessage(resp.msg, resp.code));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("修改失败");
                    }

                    @Override
                    public void onNext(RespBase resp) {
                        handleResult(resp);
                    }
                });
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiClient.unsubscribe(subscription);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // An empty field shows an error and disables confirm. Any text clears the error by
        // disabling the error area and re-enables the button, so a name made only of spaces is
        // accepted.
        if (charSequence == null || charSequence.length() == 0) {
            modifyNameFieldLayout.setError("设备名称不能为空");
            confirmBtn.setEnabled(false);
        } else {
            modifyNameFieldLayout.setErrorEnabled(false);
            confirmBtn.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
