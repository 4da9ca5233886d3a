/*
 * Drives the phone-and-password sign-in screen. initData sets this activity as the TextWatcher of
 * both fields, builds a progress dialog that the user cannot cancel, and wires up the login,
 * forgot-password and register links. A login click runs doLogin. It validates the input, shows
 * the dialog and sends a ReqLogin through ApiClient, and the subscriber's callbacks close the
 * dialog and then either save the session and move on to MainActivity or report the error. The
 * activity also takes TimeOutEvent from the default EventBus. onDestroy cancels both subscriptions
 * and unregisters.
 */
package biz.obroza.globaluser.ui.login;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.event.TimeOutEvent;
import biz.obroza.globaluser.model.req.ReqLogin;
import biz.obroza.globaluser.model.resp.RespLogin;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.MainActivity;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;

public class LoginActivity extends BaseActivity implements TextWatcher {

    @Bind(R.id.phoneFieldLayout)
    TextInputLayout phoneFieldLayout;
    @Bind(R.id.pwdFieldLayout)
    TextInputLayout pwdFieldLayout;
    @Bind(R.id.loginBtn)
    View loginBtn;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private MaterialDialog progressDialog;
    /**
     * Kept so that onDestroy can hand the login call to ApiClient.unsubscribe. It stays null until
     * an attempt passes validation.
     */
    private Subscription loginRequest;
    private Subscription timeoutRequest;

    /**
     * Returns true when the input is invalid, so callers abort on true. Only the first problem is
     * flagged. With a bad phone and a five-character password, only the phone field shows an error
     * and takes focus.
     */
    private boolean validateInput(String phone, String pwd) {
        boolean error;
        if (!InputValidator.isPhoneNumber(phone)) {
            error = true;
            phoneFieldLayout.setError("手机号码格式有误");
            phoneFieldLayout.getEditText().requestFocus();
        } else if (pwd.length() < 6) {
            error = true;
            pwdFieldLayout.setError("密码不能小于6位");
            pwdFieldLayout.getEditText().requestFocus();
        } else {
            error = false;
        }
        return error;
    }

    private void doLogin() {
        // Old errors are cleared first so that a message from a previous attempt does not stay
        // after the field is corrected.
        phoneFieldLayout.setError("");
        pwdFieldLayout.setError("");
        final String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        // The password is trimmed, so " abc123 " is sent and later saved as "abc123".
        final String pwd = pwdFieldLayout.getEditText().getText().toString().trim();
        if (validateInput(phone, pwd)) {
            return;
        }

        // The dialog cannot be cancelled by the user, so the error and next callbacks below
        // dismiss it on every path. onCompleted does not.
        progressDialog.show();
        ReqLogin req = new ReqLogin(phone, pwd);
        loginRequest = ApiClient.request(req, new Subscriber<RespBase<RespLogin>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(ErrorMessages.getMessage(e));
                progressDialog.dismiss();
            }

            @Override
            public void onNext(RespBase<RespLogin> response) {
                // Code 0 means the server accepted the login. Only a successful save of the
                // response data and password moves on to MainActivity, and navigateAndFinish
                // removes this screen. A failed save leaves the user here.
                if (response.code == 0) {
                    if (MyApplication.saveLoginInfo(response.data, pwd)) {
                        showMessage("登录成功");
                        progressDialog.dismiss();
                        navigateAndFinish(MainActivity.class);
                    } else {
                        showMessage("登录失败");
                        progressDialog.dismiss();
                    }
                } else {
                    // A non-zero code becomes a toast built by ErrorMessages from both the server
                    // message and the code.
                    showToast(ErrorMessages.getMessage(response.msg, response.code));
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every keystroke in either field. If the focused phone field holds a valid number,
     * only its error is cleared and the button is left unchanged. If the focused password has 6 or
     * more characters, its error is cleared and the button follows whether the phone is non-empty.
     * Otherwise the button is enabled only when both fields are non-empty. For example, phone "12"
     * with password "a" enables it, and validateInput rejects the attempt on click.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneFieldLayout.getEditText().getText().toString().trim();
        if (phoneFieldLayout.getEditText().hasFocus() && InputValidator.isPhoneNumber(phone)) {
            phoneFieldLayout.setErrorEnabled(false);
        } else {
            String pwd = pwdFieldLayout.getEditText().getText().toString().trim();
            if (pwdFieldLayout.getEditText().hasFocus() && pwd.length() >= 6) {
                pwdFieldLayout.setErrorEnabled(false);
                loginBtn.setEnabled(!phone.isEmpty());
            } else {
                if (!phone.isEmpty() && !pwd.isEmpty()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initData() {
        // Pairs with the unregister in onDestroy. Without it, updateTime would never receive
        // TimeOutEvent.
        EventBus.getDefault().register(this);
        getToolbar().setTitle("云帆");
        // Removing the icon and its listener leaves the toolbar on this screen without back
        // navigation.
        getToolbar().setNavigationIcon(null);
        getToolbar().setNavigationOnClickListener(null);
        phoneFieldLayout.getEditText().addTextChangedListener(this);
        pwdFieldLayout.getEditText().addTextChangedListener(this);
        // Built once and reused for every attempt. With both cancel options off, only doLogin's
        // callbacks or onDestroy close it.
        progressDialog = new MaterialDialog.Builder(this)
                .content("正在登录...")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();

        loginBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                doLogin();
            }
        });

        // These two links are looked up directly rather than bound as fields. They open their
        // screens without finishing this one.
        ButterKnife.findById(this, R.id.forgetPwdTv).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateTo(ForgetActivity.class);
            }
        });
        ButterKnife.findById(this, R.id.registerTv).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                navigateTo(RegisterActivity.class);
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
        // Both subscriptions are released together with the activity, and the EventBus
        // registration is dropped so no further TimeOutEvent arrives.
        ApiClient.unsubscribe(loginRequest);
        ApiClient.unsubscribe(timeoutRequest);
        EventBus.getDefault().unregister(this);
        // The dialog is closed and its reference dropped only if it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any intent delivered to this existing instance sends the user on to MainActivity and
        // closes the login screen, whatever the intent contains.
        navigateAndFinish(MainActivity.class);
    }

    @Subscribe
    public void updateTime(TimeOutEvent event) {
        timeoutRequest = ApiClient.start();
    }
}
