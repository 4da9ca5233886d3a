/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, and submits the
 * code with a new password. One text watcher on all three fields enables the SMS and confirm
 * buttons. sendSms and resetPassword validate the input and send their requests through ApiClient.
 * After a successful send, a 30-second countdown timer keeps the SMS button disabled. The static
 * smsSent flag is shared by the request callback, the text watcher and the timer, so the button
 * stays off while a countdown runs. onDestroy cancels both requests, the progress dialog and the
 * timer.
 */
package biz.obroza.newwind.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.req.login.ReqResetPwd;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.resp.RespSms;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.base.BaseActivity;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;

public class ForgetActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.phoneFieldLayout)
    ClearEditText phoneFieldLayout;

    @BindView(R.id.smsBtn)
    Button smsBtn;

    @BindView(R.id.smsCodeFieldLayout)
    ClearEditText smsCodeFieldLayout;

    @BindView(R.id.pwdFieldLayout)
    ClearEditText pwdFieldLayout;

    @BindView(R.id.confirmBtn)
    Button confirmBtn;

    /**
     * Both subscriptions are kept only so onDestroy can cancel any request still in flight.
     */
    private Subscription sendSmsSubscription;
    private Subscription resetPwdSubscription;
    private MaterialDialog progressDialog;

    /**
     * Static; set while the countdown runs, cleared by onFinish or by onDestroy, which cancels it.
     */
    static boolean smsSent = false;

    /**
     * Created in initData, so it exists before any click can call sendSms.
     */
    SmsCountDownTimer smsTimer;

    /**
     * Returns true when the phone is rejected, after showing a message and focusing the field, so
     * callers treat true as "stop".
     */
    private boolean validatePhone(String phone) {
        if (!InputValidator.isPhoneNumber(phone)) {
            showMessage("手机号码格式有误");
            phoneFieldLayout.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Sends the request with the type "resetPW". Nothing is disabled while the request runs, so
     * repeated taps can send several requests.
     */
    private void sendSms() {
        String phone = phoneFieldLayout.getText().toString().trim();
        if (validatePhone(phone)) return;
        sendSmsSubscription = ApiClient.requestSmsCode(new ReqSmscode("resetPW", phone), new Subscriber<RespBase<RespSms>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(ErrorMessages.fromThrowable(e));
            }

            @Override
            public void onNext(RespBase<RespSms> resp) {
                // Code 0 means success. Any other code is shown through ErrorMessages together
                // with the server's message.
                if (resp.code == 0) {
                    // This guard stops a second success from restarting the countdown while one is
                    // already running; the success message still shows each time.
                    if (!smsSent) {
                        smsTimer.start();
                        smsBtn.setEnabled(false);
                        smsSent = true;
                    }
                    showMessage("发送成功");
                } else {
                    showToast(ErrorMessages.fromResponse(resp.msg, resp.code));
                }
            }
        });

    }


    /**
     * Checks run in the order phone, password, code, and only the first failure is reported. The
     * password is trimmed but the code is not, so "  12345 " becomes "12345" and fails the
     * six-character minimum.
     */
    private void resetPassword() {
        String phone = phoneFieldLayout.getText().toString().trim();
        final String password = pwdFieldLayout.getText().toString().trim();
        String smsCode = smsCodeFieldLayout.getText().toString();
        if (validatePhone(phone)) return;
        if (password.length() < 6) {
            showMessage("密码不能小于6位");
            pwdFieldLayout.requestFocus();
            return;
        }
        if (!InputValidator.isSmsCode(smsCode)) {
            showMessage("验证码有误");
            smsCodeFieldLayout.requestFocus();
            return;
        }
        // The dialog is shown only after every check passes. Each failure path below dismisses it.
        progressDialog.show();
        resetPwdSubscription = ApiClient.resetPassword(new ReqResetPwd(phone, smsCode, password), new Subscriber<RespBase>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                showToast(ErrorMessages.fromThrowable(e));
            }

            @Override
            public void onNext(RespBase resp) {
                if (resp.code == 0) {
                    showMessage("修改成功");
                    // The dialog is not dismissed on this path; onDestroy dismisses it if it is
                    // still showing when the screen is torn down.
                    onBackPressed();
                } else {
                    showToast(ErrorMessages.fromResponse(resp.msg, resp.code));
                    progressDialog.dismiss();
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_forget_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar_title.setText(R.string.activity_forget_title);
        phoneFieldLayout.addTextChangedListener(this);
        smsCodeFieldLayout.addTextChangedListener(this);
        pwdFieldLayout.addTextChangedListener(this);
        // 30000 ms in total with ticks every 1000 ms, so the label counts down from about 30 to 1.
        smsTimer = new SmsCountDownTimer(this, 30000, 1000);
        // The indeterminate dialog cannot be cancelled by touch or back, so a reset request cannot
        // be interrupted from the screen.
        progressDialog = new MaterialDialog.Builder(this)
                .content("正在处理...")
                .progress(true, 0)
                .progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).build();

        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiClient.cancelSubscription(resetPwdSubscription);
        ApiClient.cancelSubscription(sendSmsSubscription);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        // smsSent is static and would otherwise carry over into the next instance of this screen,
        // leaving its SMS button disabled.
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
            smsSent = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end is reported under the same page name that onResume starts.
        MobclickAgent.onPageEnd("忘记密码");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("忘记密码");
        MobclickAgent.onResume(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs for edits in any of the three fields. An empty phone disables both buttons. Otherwise
     * confirm needs only a non-empty code and password, and their formats are checked on submit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneFieldLayout.getText().toString().trim();
        if (phone == null || phone.isEmpty()) {
            smsBtn.setEnabled(false);
            confirmBtn.setEnabled(false);
        } else {
            // The SMS button follows phone validity, but stays disabled while a countdown runs.
            smsBtn.setEnabled(!smsSent && InputValidator.isPhoneNumber(phone));
            String smsCode = smsCodeFieldLayout.getText().toString();
            String pwd = pwdFieldLayout.getText().toString().trim();
            if (smsCode.isEmpty() || pwd.isEmpty()) {
                confirmBtn.setEnabled(false);
            } else {
                confirmBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Inner class, so it can reach the activity's button and the static flag. It shows the
     * remaining seconds on each tick and restores the button at the end.
     */
    class SmsCountDownTimer extends CountDownTimer {

        WeakReference<ForgetActivity> activityRef;
        ForgetActivity activity;

        public SmsCountDownTimer(ForgetActivity act, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<ForgetActivity>(act);
            activity = activityRef.get();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Any exception while updating the button is ignored, so a tick cannot crash the app.
            try {
                activity.smsBtn.setEnabled(false);
                activity.smsBtn.setSelected(true);
                // The division truncates: 29400 ms remaining shows as 29.
                activity.smsBtn.setText((millisUntilFinished / 1000) + "秒后重发");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {
            try {
                activity.smsBtn.setEnabled(true);
                activity.smsBtn.setSelected(false);
                activity.smsBtn.setText("获取验证码");
                // Clearing the flag lets the text watcher and sendSms allow a new send.
                smsSent = false;
            } catch (Exception e) {
            }

        }
    }

}
