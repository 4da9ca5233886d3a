/*
 * Lets a user confirm, with an SMS code, an account update carrying a new phone number and a
 * password. initData wires the text watcher, a 30-second resend countdown, a blocking progress
 * dialog and both button handlers. sendSmsCode checks the phone and requests a code; on success it
 * starts the countdown. submitUpdate checks phone and code and sends the update; on success it
 * saves the new phone locally and logs out. onTextChanged keeps both buttons in step with the
 * inputs, and onDestroy releases requests, the dialog and the timer.
 */
package biz.obroza.globaluser.ui.personal;

import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.req.ReqUpdateUser;
import biz.obroza.globaluser.model.resp.RespSms;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.PrefsHelper;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;

public class UserInfoModifyActivity extends BaseActivity implements TextWatcher {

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
    @Bind(R.id.modifyBtn)
    Button modifyBtn;
    @Bind(R.id.personInfoPhoneNumTv)
    TextView phoneNumTv;

    SmsCountDownTimer smsTimer;
    /**
     * Static, so every instance shares it and it outlives a single activity. It is true from a
     * successful send until the countdown finishes or onDestroy clears it. While true,
     * onTextChanged keeps the send button disabled.
     */
    static boolean smsCodeSent = false;

    /**
     * Kept so onDestroy can pass any pending request to ApiClient.unsubscribe.
     */
    private Subscription updateSubscription;
    private Subscription smsSubscription;
    private MaterialDialog processingDialog;

    @Override
    protected void initData() {

        getToolbar().setTitle(R.string.activity_user_modify_title);

        // Edits to the phone and code fields both funnel into onTextChanged. The password field is
        // not watched, so its content never changes button state.
        phoneFieldLayout.getEditText().addTextChangedListener(this);
        smsCodeFieldLayout.getEditText().addTextChangedListener(this);

        String phone = PrefsHelper.getInstance(appContext).getString("SP_KEY_PHONE", "");
        phoneNumTv.setText("当前手机号码：" + phone);

        // Runs 30 s in total with 1 s ticks, and each tick labels the send button with the
        // remaining whole seconds.
        smsTimer = new SmsCountDownTimer(this, 30000, 1000);
        // Not cancelable and not auto-dismissed, so it stays up until a response callback
        // dismisses it explicitly.
        processingDialog = new MaterialDialog.Builder(this)
                .content("正在处理...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .build();

        smsBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendSmsCode();
            }
        });

        modifyBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitUpdate();
            }
        });
    }

    /**
     * Returns true when the phone is invalid, after marking the field with an error and focusing
     * it. Callers proceed only on false.
     */
    private boolean validatePhone(String phone) {
        boolean hasError = false;
        if (!InputValidator.isPhoneNumber(phone)) {
            phoneFieldLayout.setError("手机号码格式有误");
            phoneFieldLayout.getEditText().requestFocus();

            hasError = true;
        }
        return hasError;
    }

    private void sendSmsCode() {
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        if (!validatePhone(phone)) {
            // The subscription is stored so onDestroy can hand it to ApiClient.unsubscribe if the
            // activity closes before the reply arrives.
            smsSubscription = ApiClient.sendSmsCode(new ReqSmscode("updateUserAccount", phone), new Subscriber<RespBase<RespSms>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showToast(ErrorMessages.getMessage(e));
                }

                @Override
                public void onNext(RespBase<RespSms> respBase) {
                    // Code 0 means success. Any other code is shown as an error message built from
                    // the server's msg and code.
                    if (respBase.code == 0) {
                        // The countdown starts only if the static flag shows none running. The
                        // success message is shown either way.
                        if (!smsCodeSent) {
                            smsTimer.start();
                            smsBtn.setEnabled(false);
                            smsCodeSent = true;
                        }
                        showMessage("发送成功");
                    } else {
                        showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                    }
                }
            });
        }
    }

    private void submitUpdate() {
        final String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        String pwd = pwdFieldLayout.getEditText().getText().toString();
        String smsCode = smsCodeFieldLayout.getEditText().getText().toString();

        // The phone check runs first. An invalid phone stops here with its error shown, and the
        // code is not checked.
        if (!validatePhone(phone)) {
            if (!InputValidator.isSmsCode(smsCode)) {
                smsCodeFieldLayout.setError("验证码有误");
                smsCodeFieldLayout.getEditText().requestFocus();
            } else {

                // Shown before the request so the blocking dialog covers the wait. Every onError
                // and onNext path below dismisses it.
                processingDialog.show();
                updateSubscription = ApiClient.subscribe(new ReqUpdateUser(smsCode, pwd, phone), new Subscriber<RespBase>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        processingDialog.dismiss();
                        showToast(ErrorMessages.getMessage(e));
                    }

                    @Override
                    public void onNext(RespBase respBase) {
                        if (respBase.code == 0) {
                            // The new number replaces the stored one, so other screens that read
                            // SP_KEY_PHONE show the updated value.
                            PrefsHelper.getInstance(MyApplication.appContext).put("SP_KEY_PHONE", phone);

                            showToast("修改成功");
                            processingDialog.dismiss();

                            // Log out after the account has been updated
                            MyApplication.logout();

                        } else {
                            showToast(ErrorMessages.getMessage(respBase.msg, respBase.code));
                            processingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_userinfo_modify_activity;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes both subscriptions to ApiClient.unsubscribe. Either one may be null if its
        // request was never sent.
        ApiClient.unsubscribe(updateSubscription);
        ApiClient.unsubscribe(smsSubscription);

        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
            processingDialog.cancel();
            processingDialog = null;
        }
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
            // onFinish never runs for a cancelled timer, so clear the flag here
            smsCodeSent = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        // An empty phone disables both buttons whatever the other fields hold. Trimming already
        // turns whitespace-only input into empty.
        if (phone == null || phone.isEmpty()) {
            smsBtn.setEnabled(false);
            modifyBtn.setEnabled(false);
        } else {
            // While a valid number is being typed in the phone field, only the old error is
            // cleared. Button states stay as they were until an edit takes the else branch.
            if (phoneFieldLayout.getEditText().hasFocus() && InputValidator.isPhoneNumber(phone)) {
                phoneFieldLayout.setErrorEnabled(false);
            } else {
                // Sending is possible only when no countdown is active and the phone field shows
                // no error. An earlier validatePhone failure keeps the button disabled until a
                // valid number typed in that field clears the error.
                smsBtn.setEnabled(!smsCodeSent && !phoneFieldLayout.isErrorEnabled());
                String smsCode = smsCodeFieldLayout.getEditText().getText().toString();
                // Submit is enabled for a valid code typed in the code field, and otherwise for
                // any non-empty code. submitUpdate checks the code again before sending.
                if (smsCodeFieldLayout.getEditText().hasFocus() && InputValidator.isSmsCode(smsCode)) {
                    smsCodeFieldLayout.setErrorEnabled(false);
                    modifyBtn.setEnabled(true);
                } else {
                    if (smsCode.isEmpty()) {
                        modifyBtn.setEnabled(false);
                    } else {
                        modifyBtn.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    class SmsCountDownTimer extends CountDownTimer {

        WeakReference<UserInfoModifyActivity> activityRef;
        UserInfoModifyActivity activity;

        public SmsCountDownTimer(UserInfoModifyActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onFinish() {
            try {
                // Re-enables the send button, restores its label and clears the static flag, so
                // onTextChanged allows another send.
                activity.smsBtn.setEnabled(true);
                activity.smsBtn.setText("发送验证码");
                UserInfoModifyActivity.smsCodeSent = false;
            } catch (Exception e) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                activity.smsBtn.setEnabled(false);
                // Integer division floors the remaining time; for example, 29400 ms left shows 29s
                // and 1999 ms shows 1s.
                activity.smsBtn.setText(millisUntilFinished / 1000 + "s");
            } catch (Exception e) {

            }
        }
    }
}
