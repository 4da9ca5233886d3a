/*
 * Runs the phone sign-up screen: the user asks for an SMS code, then submits phone, password and
 * code to the server. Edits in the three fields decide which buttons are enabled. A successful SMS
 * request starts a 30-second countdown that blocks resending. A successful registration logs in
 * through MyApplication, posts a LoginEvent and finishes the hosting activity. The static
 * smsCodeSent flag is shared by the text checks, the SMS callback and the timer, so every
 * RegisterFragment in the process sees one value; onDestroy cancels pending requests and the timer
 * and resets it.
 */
package biz.obroza.newwind.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.req.login.ReqRegister;
import biz.obroza.newwind.model.req.login.ReqSmscode;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.RespSms;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

public class RegisterFragment extends BaseFragment implements TextWatcher {

    /**
     * Held so onDestroy can cancel a request that is still in flight when the fragment goes away.
     */
    private Subscription registerSubscription;
    private Subscription smsSubscription;

    @BindView(R.id.phoneFieldLayout) ClearEditText phoneFieldLayout;
    @BindView(R.id.smsBtn) Button smsBtn;
    @BindView(R.id.smsCodeFieldLayout) ClearEditText smsCodeFieldLayout;
    @BindView(R.id.pwdFieldLayout) ClearEditText pwdFieldLayout;
    @BindView(R.id.registerBtn) Button registerBtn;

    private MaterialDialog loadingDialog;

    SmsCountDownTimer smsTimer;

    /**
     * True from a successful SMS send until the countdown ends or the fragment is destroyed; while
     * it is true, onTextChanged keeps the SMS button disabled.
     */
    static boolean smsCodeSent = false;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    /**
     * The trimmed phone is checked first; an invalid number shows a message, focuses the field and
     * sends nothing.
     */
    private void sendSmsCode() {
        String phone = phoneFieldLayout.getText().toString().trim();
        if (isPhoneInvalid(phone)) {
            return;
        }

        ReqSmscode reqSmscode = new ReqSmscode("register", phone);
        smsSubscription = ApiClient.requestSmsCode(reqSmscode, new Subscriber<RespBase<RespSms>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(ErrorMessages.fromThrowable(e));
            }

            @Override
            public void onNext(RespBase<RespSms> respBaseRespSertificate) {
                // Code 0 means the server accepted the request. The flag guard keeps a repeated
                // success from restarting the timer, but the success message still shows each
                // time.
                if (respBaseRespSertificate.code == 0) {
                    if (!smsCodeSent) {
                        smsTimer.start();
                        smsBtn.setEnabled(false);
                        smsCodeSent = true;
                    }
                    showMessage("发送成功");
                } else {
                    showToast(ErrorMessages.fromResponse(respBaseRespSertificate.msg, respBaseRespSertificate
                            .code));

                }
            }
        });
    }


    /**
     * Checks run in the order phone, password, SMS code, and the first failure stops the submit
     * with a message and focus on that field. The password is trimmed before its length test, so
     * "12345 " counts as 5 characters and is rejected.
     */
    private void submitRegister() {
        String phone = phoneFieldLayout.getText().toString().trim();
        final String pwd = pwdFieldLayout.getText().toString().trim();
        String smsCode = smsCodeFieldLayout.getText().toString();

        if (isPhoneInvalid(phone)) {
            return;
        }
        if (pwd.length() < 6) {
            showMessage("密码不能小于6位");
            pwdFieldLayout.requestFocus();
            return;
        }
        if (!InputValidator.isSmsCode(smsCode)) {
            showMessage("验证码有误");
            smsCodeFieldLayout.requestFocus();
            return;
        }

        // The dialog is shown before the call, and every exit below (error, login failure or
        // success) dismisses it; onCompleted does nothing, so it never closes the dialog.
        ReqRegister registerReq = new ReqRegister(phone, pwd, smsCode);
        loadingDialog.show();
        registerSubscription = ApiClient.register(registerReq,new Subscriber<RespBase<RespLogin>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                showToast(ErrorMessages.fromThrowable(e));
            }

            @Override
            public void onNext(RespBase<RespLogin> respBaseRespMeta) {
                if (respBaseRespMeta.code == 0) {
                    // pwd is final so this callback can capture it; if login returns false, the
                    // result is treated as a registration failure even though the server replied
                    // with code 0.
                    if (MyApplication.login(respBaseRespMeta.data, pwd)) {
                        showMessage("注册成功");
                        EventBus.getDefault().post(new LoginEvent());
                        loadingDialog.dismiss();
                        _mActivity.finish();
                    } else {
                        showMessage("注册失败");
                        loadingDialog.dismiss();
                    }
                } else {
                    showToast(ErrorMessages.fromResponse(respBaseRespMeta.msg, respBaseRespMeta.code));
                    loadingDialog.dismiss();
                }
            }
        });
    }

    // 手机号格式错误时提示并返回 true
    private boolean isPhoneInvalid(String phone) {
        if (!InputValidator.isPhoneNumber(phone)) {
            showMessage("手机号码格式有误");
            phoneFieldLayout.requestFocus();
            return true;
        }
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_register_fragment;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        phoneFieldLayout.addTextChangedListener(this);
        smsCodeFieldLayout.addTextChangedListener(this);
        pwdFieldLayout.addTextChangedListener(this);
        // 30 * 1000 ms with 1000 ms ticks gives roughly thirty ticks, with the label showing the
        // remaining whole seconds.
        smsTimer = new SmsCountDownTimer(this, 30 * 1000, 1000);

        // It cannot be cancelled by back press or outside touch, so it stays up until a request
        // callback dismisses it.
        loadingDialog = new MaterialDialog.Builder(_mActivity)
                .content("正在注册...")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();

        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        ActivityUtils.init(_mActivity);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page-end and page-start analytics events use the same page name, pairing this with
        // onResume.
        MobclickAgent.onPageEnd("注册");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on edits in any of the three fields, because the fragment watches all of them, and
     * recomputes both buttons from their current contents. An empty phone disables both. Otherwise
     * the SMS button needs a valid number and no running countdown, and the register button needs
     * only a non-empty code and trimmed password, leaving full validation to submitRegister.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneFieldLayout.getText().toString().trim();
        if (phone == null || phone.isEmpty()){
            smsBtn.setEnabled(false);
            registerBtn.setEnabled(false);
            return;
        }else {
            smsBtn.setEnabled(!smsCodeSent && InputValidator.isPhoneNumber(phone));
        }

        String smsCode = smsCodeFieldLayout.getText().toString();
        String pwd = pwdFieldLayout.getText().toString().trim();
        if (smsCode.isEmpty() || pwd.isEmpty()){
            registerBtn.setEnabled(false);
            return;
        }else {
            registerBtn.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Drives the SMS button's countdown label and re-enables the button when time runs out; any
     * exception thrown while updating the button is caught and ignored.
     */
    class SmsCountDownTimer extends CountDownTimer {

        WeakReference<RegisterFragment> fragmentRef;
        RegisterFragment fragment;
        public SmsCountDownTimer(RegisterFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            fragmentRef = new WeakReference<RegisterFragment>(fragment);
            this.fragment = fragmentRef.get();
        }

        @Override
        public void onFinish() {
            try {
                fragment.smsBtn.setEnabled(true);
                fragment.smsBtn.setSelected(false);
                fragment.smsBtn.setText("获取验证码");
                // Clearing the flag lets onTextChanged enable the SMS button again for a valid
                // phone.
                smsCodeSent = false;
            }catch (Exception e){}
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                fragment.smsBtn.setEnabled(false);
                fragment.smsBtn.setSelected(true);
                // Integer division floors the remaining time, so 29500 ms shows as 29.
                fragment.smsBtn.setText(millisUntilFinished / 1000 + "秒后重发");
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiClient.cancelSubscription(registerSubscription);
        ApiClient.cancelSubscription(smsSubscription);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
            // Resetting the static flag lets a later instance of this screen send a code without
            // waiting out the old countdown.
            smsCodeSent = false;
        }
    }


}
