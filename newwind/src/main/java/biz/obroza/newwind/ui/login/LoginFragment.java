/*
 * Login form shown inside LoginActivity, with phone and password fields, a login button, and a
 * link to ForgetActivity. The button is enabled only while both fields are non-empty. attemptLogin
 * checks the formats, shows a blocking dialog and sends the request. On success it stores the
 * session through MyApplication.login, posts LoginEvent and finishes the host activity.
 * onLazyInitView does the setup and registers on the default EventBus, so a TimeOutEvent starts a
 * system-time sync. onDestroy unregisters and cancels both requests.
 */
package biz.obroza.newwind.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.event.TimeOutEvent;
import biz.obroza.newwind.model.req.login.ReqLogin;
import biz.obroza.newwind.model.resp.RespLogin;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;

public class LoginFragment extends BaseFragment implements TextWatcher {

    @BindView(R.id.phoneFieldLayout)
    ClearEditText phoneFieldLayout;
    @BindView(R.id.pwdFieldLayout)
    ClearEditText pwdFieldLayout;
    @BindView(R.id.loginBtn)
    View loginBtn;

    private Subscription loginSubscription;
    private MaterialDialog progressDialog;
    private Subscription updateTimeSubscription;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * Returns true when input is rejected. The phone is checked first, so only one message shows
     * at a time.
     */
    private boolean validateInputs(String phone, String password) {
        if (!InputValidator.isPhoneNumber(phone)) {
            showMessage("手机号码格式有误");
            phoneFieldLayout.requestFocus();
            return true;
        } else if (password.length() < 6) {
            showMessage("密码不能小于6位");
            pwdFieldLayout.requestFocus();
            return true;
        }
        return false;
    }

    @OnClick(R.id.forgetTab)
    public void toResetPwd() {
        openActivity(ForgetActivity.class);
    }

    private void attemptLogin() {
        String phone = phoneFieldLayout.getText().toString().trim();
        // The six-character minimum applies after trimming, so surrounding spaces do not count.
        final String password = pwdFieldLayout.getText().toString().trim();

        if (validateInputs(phone, password)) return;

        progressDialog.show();

        loginSubscription = ApiClient.login(new ReqLogin(phone, password), new Subscriber<RespBase<RespLogin>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(ErrorMessages.fromThrowable(e));
                progressDialog.dismiss();
            }

            @Override
            public void onNext(RespBase<RespLogin> resp) {
                if (resp.code == 0) {
                    // Even with server code 0, the login fails if MyApplication.login returns
                    // false.
                    if (MyApplication.login(resp.data, password)) {
                        showMessage("登录成功");
                        // The event is posted before the activity finishes, so subscribers learn
                        // of the login while the screen is still open.
                        EventBus.getDefault().post(new LoginEvent());

                        progressDialog.dismiss();
                        // This finishes the host activity, closing the whole login and register
                        // screen, not just this tab.
                        _mActivity.finish();
                    } else {
                        showMessage("登录失败");
                        progressDialog.dismiss();
                    }
                } else {
                    showToast(ErrorMessages.fromResponse(resp.msg, resp.code));
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_fragment;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        EventBus.getDefault().register(this);
        phoneFieldLayout.addTextChangedListener(this);
        pwdFieldLayout.addTextChangedListener(this);
        // The dialog is created in lazy init, so it stays null until this runs. The only path to
        // attemptLogin is the button listener set below.
        progressDialog = new MaterialDialog.Builder(_mActivity)
                .content("正在登录...")
                .progress(true, 0)
                .progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).build();

        PrefsHelper sp = PrefsHelper.getInstance(_mActivity);
        // Prefills the saved phone, or an empty string if none is saved. The watcher is already
        // attached, so this runs onTextChanged, and the button stays off until a password is
        // typed.
        phoneFieldLayout.setText(sp.getString("SP_KEY_PHONE", ""));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiClient.cancelSubscription(loginSubscription);
        ApiClient.cancelSubscription(updateTimeSubscription);
        // Matches the register call in onLazyInitView.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only checks that the fields are non-empty; formats are checked when the user logs in.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneFieldLayout.getText().toString().trim();
        String pwd = pwdFieldLayout.getText().toString().trim();
        if (phone.isEmpty() || pwd.isEmpty()) {
            loginBtn.setEnabled(false);
        } else {
            loginBtn.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end, paired with the page start reported in onResume.
        MobclickAgent.onPageEnd("登录");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录");
    }


    /**
     * Each event replaces the stored subscription, so onDestroy cancels only the latest sync.
     */
    @Subscribe
    public void updateTime(TimeOutEvent event) {
        updateTimeSubscription = ApiClient.syncSysTime();
    }

}
