/*
 * Runs the phone-number sign-up screen, where the user enters a phone number, asks for an SMS
 * code, then submits phone, password and code. Every edit in the three inputs goes to
 * onTextChanged, which sets whether the SMS and register buttons are enabled. requestSmsCode and
 * submitRegistration validate input, call ApiClient and keep the returned Subscription so
 * onDestroy can unsubscribe, dismiss the progress dialog and cancel the 30-second resend timer.
 * The static smsCountingDown flag is shared by every instance of this screen; it is set when the
 * timer starts and cleared in onFinish or onDestroy.
 */
package biz.obroza.globaluser.ui.login;

import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqRegister;
import biz.obroza.globaluser.model.req.ReqSmscode;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.RespSms;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.base.H5Activity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.text.SpanBuilder;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.Subscription;

public class RegisterActivity extends BaseActivity implements TextWatcher {

  @Bind(R.id.toolbar) Toolbar toolbar;
  @Bind(R.id.phoneFieldLayout) TextInputLayout phoneFieldLayout;
  @Bind(R.id.smsBtn) Button smsBtn;
  @Bind(R.id.smsCodeFieldLayout) TextInputLayout smsCodeFieldLayout;
  @Bind(R.id.pwdFieldLayout) TextInputLayout pwdFieldLayout;
  @Bind(R.id.registerBtn) Button registerBtn;
  @Bind(R.id.registerRightLabel) TextView registerRightLabel;

  private MaterialDialog progressDialog;

  private Subscription smsSubscription;
  private Subscription registerSubscription;

  SmsCountDownTimer smsTimer;
  /**
   * True while the resend countdown runs; onTextChanged keeps the SMS button disabled while it is
   * set.
   */
  static boolean smsCountingDown = false;

  @Override protected int getLayoutId() {
    return R.layout.login_register_activity;
  }

  @Override protected void initData() {
    // 标题栏
    getToolbar().setTitle(R.string.activity_register_title);

    phoneFieldLayout.getEditText().addTextChangedListener(this);
    smsCodeFieldLayout.getEditText().addTextChangedListener(this);
    pwdFieldLayout.getEditText().addTextChangedListener(this);

    // 30 * 1000 ms in all with a tick every 1000 ms; the button shows whole seconds left, and
    // onFinish re-enables it.
    smsTimer = new SmsCountDownTimer(this, 30 * 1000, 1000);
    // progress dialog
    progressDialog = new MaterialDialog.Builder(this).content("正在注册...")
        .progress(true, 0)
        .progressIndeterminateStyle(false)
        .canceledOnTouchOutside(false)
        .cancelable(false)
        .build();

    // 单击事件
    smsBtn.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        requestSmsCode();
      }
    });
    registerBtn.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        submitRegistration();
      }
    });

    // 右侧提示
    SpanBuilder agreementText = new SpanBuilder("点击上面“注册”按钮，既表示您同意").appendWithSpans("《用户协议》",
        new UserAgreementSpan(this)).append("和").appendWithSpans("《隐私政策》", new PrivacyPolicySpan(this));
    // Without LinkMovementMethod the ClickableSpans in the text would not receive clicks.
    registerRightLabel.setMovementMethod(LinkMovementMethod.getInstance());
    registerRightLabel.setText(agreementText);
  }

  @Override protected Toolbar getToolbar() {
    return toolbar;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // rx
    ApiClient.unsubscribe(registerSubscription);
    ApiClient.unsubscribe(smsSubscription);
    // 1.dialog
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog.cancel();
      progressDialog = null;
    }
    // sms timer
    if (smsTimer != null) {
      smsTimer.cancel();
      smsTimer = null;
      // 取消的计时器不会再调用 onFinish, 在这里清除标志
      smsCountingDown = false;
    }
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // All three fields are read again on each edit, whichever field changed, so the button states
    // reflect every value and not just s.
    String phone = phoneFieldLayout.getEditText().getText().toString().trim();
    if (phone == null || phone.isEmpty()) {
      smsBtn.setEnabled(false);
      registerBtn.setEnabled(false);
      return;
    }
    // phone有焦点，且是正确的手机号格式
    if (phoneFieldLayout.getEditText().hasFocus() && InputValidator.isPhoneNumber(phone)) {
      phoneFieldLayout.setErrorEnabled(false);
    } else {
      // 发送按钮
      smsBtn.setEnabled(!smsCountingDown && !phoneFieldLayout.isErrorEnabled());
      // 验证码
      String smsCode = smsCodeFieldLayout.getEditText().getText().toString();
      // 密码
      String password = pwdFieldLayout.getEditText().getText().toString().trim();
      // 密码有焦点，且不少于6位
      if (pwdFieldLayout.getEditText().hasFocus() && password.length() >= 6) {
        // With the password focused and at least 6 characters, only the password error is cleared;
        // the register button is left unchanged.
        pwdFieldLayout.setErrorEnabled(false);
      } else if (smsCodeFieldLayout.getEditText().hasFocus() && InputValidator.isSmsCode(smsCode)) {
        // 验证码有焦点，且格式正确
        smsCodeFieldLayout.setErrorEnabled(false);
        // The code is valid here, so registering only needs a non-empty password; a valid code
        // with a blank password keeps the button disabled.
        registerBtn.setEnabled(!password.isEmpty());
      } else {
        // When no focused field passes its check, register is enabled as soon as code and password
        // are both non-empty, whatever their format; the format checks are in submitRegistration.
        if (smsCode.isEmpty() || password.isEmpty()) {
          registerBtn.setEnabled(false);
          return;
        }
        registerBtn.setEnabled(true);
      }
    }
  }

  @Override public void afterTextChanged(Editable s) {
  }

  private void requestSmsCode() {
    String phone = phoneFieldLayout.getEditText().getText().toString().trim();
    // validatePhone returns true on error, so an invalid number shows the error and no request is
    // sent.
    if (validatePhone(phone)) return;

    // The request carries the purpose "register" and the phone; the Subscription is kept so
    // onDestroy can unsubscribe it.
    smsSubscription = ApiClient.sendSmsCode(new ReqSmscode("register", phone),
        new Subscriber<RespBase<RespSms>>() {
          @Override public void onNext(RespBase<RespSms> resp) {
            if (resp.code == 0) {
              // The flag keeps a second success during a running countdown from restarting the
              // timer.
              if (!smsCountingDown) {
                smsTimer.start();
                smsBtn.setEnabled(false);
                smsCountingDown = true;
              }
              showMessage("发送成功");
            } else {
              // Any non-zero code is turned into a message by ErrorMessages from the server's msg
              // and code.
              showToast(ErrorMessages.getMessage(resp.msg, resp.code));
            }
          }

          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            showToast(ErrorMessages.getMessage(e));
          }
        });
  }

  /**
   * Returns true when the phone is invalid, after setting the error and focusing the field; a
   * valid number returns false and leaves any earlier error as it is.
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

  private void submitRegistration() {
    String phone = phoneFieldLayout.getEditText().getText().toString().trim();
    String password = pwdFieldLayout.getEditText().getText().toString().trim();
    String smsCode = smsCodeFieldLayout.getEditText().getText().toString();

    // Checks run in the order phone, password, code; the first failure sets its error, focuses
    // that field and returns, so a tap adds at most one error.
    if (validatePhone(phone)) return;

    if (password.length() < 6) {
      pwdFieldLayout.setError("密码不能小于6位");
      pwdFieldLayout.getEditText().requestFocus();
      return;
    }
    if (!InputValidator.isSmsCode(smsCode)) {
      smsCodeFieldLayout.setError("验证码有误");
      smsCodeFieldLayout.getEditText().requestFocus();
      return;
    }

    // The dialog was built non-cancelable, so each branch of the callback below dismisses it.
    progressDialog.show();

    registerSubscription = ApiClient.register(new ReqRegister(phone, password, smsCode),
        new Subscriber<RespBase<RespLogin>>() {
          @Override public void onNext(RespBase<RespLogin> resp) {
            if (resp.code == 0) {
              // The returned login data is saved together with the entered password; only if
              // saving succeeds does the screen move on to LoginActivity.
              if (MyApplication.saveLoginInfo(resp.data, password)) {
                showMessage("注册成功");
                progressDialog.dismiss();
                navigateTo(LoginActivity.class);
              } else {
                showMessage("注册失败");
                progressDialog.dismiss();
              }
            } else {
              showToast(ErrorMessages.getMessage(resp.msg, resp.code));
              progressDialog.dismiss();
            }
          }

          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            progressDialog.dismiss();
            showToast(ErrorMessages.getMessage(e));
          }
        });
  }

  /**
   * Link text for the user agreement, drawn underlined in the primary color; a click opens
   * H5Activity with argument 2.
   */
  static class UserAgreementSpan extends ClickableSpan {

    WeakReference<RegisterActivity> activityRef;
    RegisterActivity activity;

    UserAgreementSpan(RegisterActivity activity) {
      this.activityRef = new WeakReference<>(activity);
      this.activity = activityRef.get();
    }

    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(activity.getResources().getColor(R.color.colorPrimary));
      ds.setUnderlineText(true);
    }

    @Override public void onClick(View widget) {
      activity.navigateWithBundle(H5Activity.class, H5Activity.createArguments(2));
    }
  }

  /**
   * Works like UserAgreementSpan for the privacy-policy link, but opens H5Activity with argument
   * 1.
   */
  static class PrivacyPolicySpan extends ClickableSpan {
    WeakReference<RegisterActivity> activityRef;
    RegisterActivity activity;

    PrivacyPolicySpan(RegisterActivity activity) {
      this.activityRef = new WeakReference<>(activity);
      this.activity = activityRef.get();
    }

    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(activity.getResources().getColor(R.color.colorPrimary));
      ds.setUnderlineText(true);
    }

    @Override public void onClick(View widget) {
      activity.navigateWithBundle(H5Activity.class, H5Activity.createArguments(1));
    }
  }

  /**
   * Inner class that drives the resend countdown: each tick disables smsBtn and shows the seconds
   * left, and onFinish restores the button and clears the shared flag.
   */
  class SmsCountDownTimer extends CountDownTimer {
    WeakReference<RegisterActivity> activityRef;
    RegisterActivity activity;

    public SmsCountDownTimer(RegisterActivity activity, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.activityRef = new WeakReference<>(activity);
      this.activity = activityRef.get();
    }

    @Override public void onTick(long millisUntilFinished) {
      try {
        activity.smsBtn.setEnabled(false);
        // Integer division truncates, e.g. 12750 ms left shows "12s".
        activity.smsBtn.setText((millisUntilFinished / 1000) + "s");
      } catch (Exception ignored) {
      }
    }

    @Override public void onFinish() {
      try {
        activity.smsBtn.setEnabled(true);
        activity.smsBtn.setText("发送验证码");
        // Reached only if both button updates above succeed; an exception there leaves the flag
        // set until onDestroy clears it.
        smsCountingDown = false;
      } catch (Exception ignored) {
      }
    }
  }
}
