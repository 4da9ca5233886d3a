/*
 * Password reset screen. The user enters a phone number, requests an SMS code, then submits the
 * code with a new password. All three fields report to onTextChanged, which enables the send and
 * confirm buttons and clears errors as input becomes valid. requestSmsCode and submitReset
 * validate again before calling ApiClient. After a successful send, a 30-second SmsCountDownTimer
 * disables the send button, guarded by the static smsTimerRunning flag. onDestroy cancels the
 * requests, the timer and the progress dialog.
 */
package biz.obroza.globaluser.ui.login;

import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqResetPwd;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.resp.RespSms;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;

public class ForgetActivity extends BaseActivity implements TextWatcher {
    /**
     * Shows the remaining seconds on the send button each tick and re-enables it at the end.
     */
    class SmsCountDownTimer extends CountDownTimer {

        WeakReference<ForgetActivity> activityRef;
        ForgetActivity activity;

        public SmsCountDownTimer(ForgetActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<ForgetActivity>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Exceptions are swallowed, so a tick that arrives after the views are gone does
            // nothing.
            try {
                activity.smsBtn.setEnabled(false);
                // Division truncates: 29400 ms left shows as 29s.
                activity.smsBtn.setText((millisUntilFinished / 1000) + "s");
            } catch (Exception e) {

            }
        }

        @Override
        public void onFinish() {
            try {
                activity.smsBtn.setEnabled(true);
                activity.smsBtn.setText("发送验证码");
                // Clearing the flag lets the next successful send start the countdown again.
                smsTimerRunning = false;
            } catch (Exception e) {

            }
        }
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.phoneFieldLayout)
    TextInputLayout phoneFieldLayout;
    @Bind(R.id.smsBtn)
    Button smsBtn;
    @Bind(R.id.smsCodeFieldLayout)
    TextInputLayout smsCodeFieldLayout;
    @Bind(R.id.pwdFieldLayout)
    TextInputLayout pwdFieldLayout;
    @Bind(R.id.confirmBtn)
    Button confirmBtn;

    private Subscription smsRequest;
    private Subscription resetRequest;
    private MaterialDialog progressDialog;
    private SmsCountDownTimer smsTimer;
    // Keeps the countdown from being restarted while it is still running
    static boolean smsTimerRunning = false;

    /**
     * Returns true when the number is invalid, so true means error. In that case it also sets the
     * field error and focuses the field.
     */
    private boolean checkPhone(String phone) {
        boolean error = false;
        if (!InputValidator.isPhoneNumber(phone)) {
            error = true;
            phoneFieldLayout.setError("手机号码格式有误");
            phoneFieldLayout.getEditText().requestFocus();
        }
        return error;
    }

    private void requestSmsCode() {
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        if (checkPhone(phone)) {
            return;
        }
        ReqSmscode req = new ReqSmscode("resetPW", phone);
        smsRequest = ApiClient.sendSmsCode(req, new Subscriber<RespBase<RespSms>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(ErrorMessages.getMessage(e));
            }

            @Override
            public void onNext(RespBase<RespSms> response) {
                if (response.code == 0) {
                    // A successful resend during a countdown still shows the message but leaves
                    // the running timer alone.
                    if (!smsTimerRunning) {
                        smsTimer.start();
                        smsBtn.setEnabled(false);
                        smsTimerRunning = true;
                    }
                    showMessage("发送成功");
                } else {
                    // A non-zero code shows the server message mapped by ErrorMessages.
                    showToast(ErrorMessages.getMessage(response.msg, response.code));
                }
            }
        });
    }

    private void submitReset() {
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        String pwd = pwdFieldLayout.getEditText().getText().toString().trim();
        // The code is not trimmed, unlike the phone number and password.
        String smsCode = smsCodeFieldLayout.getEditText().getText().toString();

        // Checks run in order: phone, password length, then code. The first failure sets its
        // error, focuses its field and stops.
        if (checkPhone(phone)) {
            return;
        }

        // At least 6 characters after trimming, so " 12345 " fails.
        if (pwd.length() < 6) {
            pwdFieldLayout.setError("密码不能小于6位");
            pwdFieldLayout.getEditText().requestFocus();
            return;
        }

        if (!InputValidator.isSmsCode(smsCode)) {
            smsCodeFieldLayout.setError("验证码有误");
            smsCodeFieldLayout.getEditText().requestFocus();
            return;
        }

        // The dialog cannot be cancelled by the user. It is dismissed on an error or a failure
        // code; on success the activity finishes instead.
        progressDialog.show();
        resetRequest = ApiClient.request(new ReqResetPwd(phone, smsCode, pwd), new Subscriber<RespBase>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                showToast(ErrorMessages.getMessage(e));
            }

            @Override
            public void onNext(RespBase response) {
                if (response.code == 0) {
                    showMessage("修改成功");
                    // The dialog is still showing here, and onDestroy dismisses it.
                    finish();
                } else {
                    showToast(ErrorMessages.getMessage(response.msg, response.code));
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in any of the three fields and recomputes the button states from all of
        // them.
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        // An empty phone number disables both buttons, whatever the other fields hold.
        if (phone == null || phone.isEmpty()) {
            smsBtn.setEnabled(false);
            confirmBtn.setEnabled(false);
            return;
        }

        // While a valid number is being typed in the phone field, only its error is cleared and
        // the buttons keep their current state.
        if (phoneFieldLayout.getEditText().hasFocus() && InputValidator.isPhoneNumber(phone)) {
            phoneFieldLayout.setErrorEnabled(false);
        } else {
            // Otherwise send is enabled only when no countdown is running and the phone field
            // shows no error.
            smsBtn.setEnabled(!smsTimerRunning && !phoneFieldLayout.isErrorEnabled());
            String smsCode = smsCodeFieldLayout.getEditText().getText().toString();
            String pwd = pwdFieldLayout.getEditText().getText().toString().trim();

            // With the password field focused and at least 6 characters, its error is cleared and
            // confirm needs a non-empty code.
            if (pwdFieldLayout.getEditText().hasFocus() && pwd.length() >= 6) {
                pwdFieldLayout.setErrorEnabled(false);
                confirmBtn.setEnabled(!smsCode.isEmpty());
            } else {
                // With the code field focused and holding a valid code, its error is cleared and
                // confirm needs a non-empty password.
                if (smsCodeFieldLayout.getEditText().hasFocus() && InputValidator.isSmsCode(smsCode)) {
                    smsCodeFieldLayout.setErrorEnabled(false);
                    confirmBtn.setEnabled(!pwd.isEmpty());
                } else {
                    // In every other case, confirm only needs both the code and the password
                    // filled.
                    if (!smsCode.isEmpty() && !pwd.isEmpty()) {
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_forget_activity;
    }

    @Override
    protected void initData() {
        getToolbar().setTitle(R.string.activity_forget_title);
        phoneFieldLayout.getEditText().addTextChangedListener(this);
        smsCodeFieldLayout.getEditText().addTextChangedListener(this);
        pwdFieldLayout.getEditText().addTextChangedListener(this);
        // 30 seconds in total, with a tick every second.
        smsTimer = new SmsCountDownTimer(this, 30000, 1000);
        // Indeterminate progress dialog that the user cannot cancel, shown while submitReset's
        // request runs.
        progressDialog = new MaterialDialog.Builder(this)
                .content("正在处理...")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();

        smsBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestSmsCode();
            }
        });

        confirmBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitReset();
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
        ApiClient.unsubscribe(resetRequest);
        ApiClient.unsubscribe(smsRequest);
        // Dismisses a dialog still showing, for example after a successful reset finished the
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
            // onFinish never runs for a cancelled timer, so clear the flag here
            smsTimerRunning = false;
        }
    }
}
