/*
 * Lets the user rename a device. The text field is prefilled with the current name, every edit
 * enables or disables the confirm button, and confirming either closes at once when the name is
 * unchanged or sends the rename through ApiClient. On success a DeviceNameChangedEvent carrying
 * the device id and the new name is built and passed on, and the screen goes back. Any failure
 * while setting up the view shows a toast and leaves the screen.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.DeviceNameChangedEvent;
import biz.obroza.newwind.model.req.device.ReqDeviceName;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.ErrorMessages;

import butterknife.BindView;

import com.fenrovio.common.utils.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Subscriber;
import rx.Subscription;

public class DeviceModifyNameFragment extends BaseFragment
        implements TextWatcher {

    @BindView(R.id.dialogConfirmBtn)
    Button confirmBtn;
    @BindView(R.id.modifyNameFieldLayout)
    TextInputLayout modifyNameFieldLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    /**
     * Read only from the arguments in onLazyInitView, never from saved state.
     */
    String originalName;
    String deviceId;

    /**
     * Kept so that a second confirm and onDestroy can cancel an earlier rename.
     */
    private Subscription renameSubscription;

    /**
     * Puts the shown name and the id to rename into the arguments under the keys that
     * onLazyInitView reads.
     */
    public static SupportFragment newInstance(String originalName, String deviceId) {
        DeviceModifyNameFragment fragment = new DeviceModifyNameFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_DEVICE_NAME", originalName);
        args.putString("PARAM_DEVICE_ID", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * afterTextChanged and beforeTextChanged exist only to satisfy TextWatcher; all validation
     * happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Cancels any earlier rename so that only the latest name is sent. Code 0 builds the event,
     * shows success and goes back, and other codes show a toast. A failed request shows a toast
     * and leaves the screen open.
     */
    void renameDevice(final String newName) {
        ApiClient.cancelSubscription(renameSubscription);
        renameSubscription = ApiClient.renameDevice(new ReqDeviceName(newName, deviceId),
                new Subscriber<RespBase>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("修改失败");
                    }

                    @Override
                    public void onNext(RespBase resp) {
                        if (resp.code == 0) {
                            DeviceNameChangedEvent event = new DeviceNameChangedEvent(deviceId, newName);
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                            showMessage("修改成功");
                            _mActivity.onBackPressed();
                        } else {
                            showToast(ErrorMessages.fromResponse(resp.msg, resp.code));
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_modify_name_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a rename still in flight so its callback does not run after destruction.
        ApiClient.cancelSubscription(renameSubscription);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        try {
            setupToolbar(this.toolbar);
            toolbar_title.setText("修改设备名称");
            Bundle arguments = getArguments();
            originalName = arguments.getString("PARAM_DEVICE_NAME");
            deviceId = arguments.getString("PARAM_DEVICE_ID");

            // The watcher is added before setText, so the prefilled name passes through
            // onTextChanged; an empty original name therefore starts with the error shown and
            // confirm disabled.
            modifyNameFieldLayout.getEditText().addTextChangedListener(this);
            modifyNameFieldLayout.getEditText().setText(originalName);
            // Selecting all lets the first keystroke replace the whole old name.
            modifyNameFieldLayout.getEditText().selectAll();
            KeyboardUtils.showKeyboard(modifyNameFieldLayout.getEditText());

            //设置确认按钮点击事件
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String newName = modifyNameFieldLayout.getEditText().getText().toString();
                    // An unchanged name counts as success without any request being sent.
                    if (newName.equals(originalName)) { //设置的名称与原名称一样
                        showMessage("修改成功");
                        _mActivity.onBackPressed();
                    } else {
                        renameDevice(newName);
                    }
                }
            });

        } catch (Exception e) {
            // Reached on any setup exception, for example missing arguments or an EditText absent
            // from the layout, so the screen never stays half initialised.
            showToast("数据有误");
            _mActivity.onBackPressed();
        }

    }

    /**
     * Ends the page under the same name that onResume started, so analytics can pair the two.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备改名");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设备改名");
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Only an empty field is rejected; a name made only of spaces still enables confirm.
        if (s == null || s.length() == 0) {
            modifyNameFieldLayout.setError("设备名称不能为空");
            confirmBtn.setEnabled(false);
        } else {
            modifyNameFieldLayout.setErrorEnabled(false);
            confirmBtn.setEnabled(true);
        }
    }
}
