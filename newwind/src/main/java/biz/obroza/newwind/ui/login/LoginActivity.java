/*
 * Hosts the login and register fragments in one container and switches between them with two tabs.
 * Each tab has an underline view that marks which tab is selected. On first creation both
 * fragments are loaded and the login tab is marked. After recreation, the instances the fragment
 * manager restored are looked up instead of new ones being added.
 */
package biz.obroza.newwind.ui.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {

    LoginFragment loginFragment;
    RegisterFragment registerFragment;

    @BindView(R.id.loginTabIn1)
    View loginTabIn1;
    @BindView(R.id.loginTabIn2)
    View loginTabIn2;

    @Override
    protected Toolbar getToolbar() {
        // No toolbar for this screen; the layout's back image handles going back through onBack.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            loginFragment = LoginFragment.newInstance();
            registerFragment = RegisterFragment.newInstance();
            // Both fragments go into the same container. The 0 goes with loginFragment, which is
            // listed first and matches the login underline set visible below.
            loadMultipleRootFragment(R.id.loginContent, 0, loginFragment, registerFragment);
            loginTabIn1.setVisibility(View.VISIBLE);
            loginTabIn2.setVisibility(View.INVISIBLE);
        } else {
            // After recreation the restored fragments are reused so the tabs act on the ones on
            // screen. A new instance is made only if the lookup finds none.
            loginFragment = findFragment(LoginFragment.class);
            if (loginFragment == null) {
                loginFragment = LoginFragment.newInstance();
            }
            registerFragment = findFragment(RegisterFragment.class);
            if (registerFragment == null) {
                registerFragment = RegisterFragment.newInstance();
            }
        }
    }

    @OnClick(R.id.backImg)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.loginTab)
    void showLogin() {
        loginTabIn1.setVisibility(View.VISIBLE);
        loginTabIn2.setVisibility(View.INVISIBLE);

        // The first argument is shown and the second hidden; the underlines are switched to match.
        showHideFragment(loginFragment, registerFragment);
    }

    @OnClick(R.id.registerTab)
    void showRegister() {
        loginTabIn1.setVisibility(View.INVISIBLE);
        loginTabIn2.setVisibility(View.VISIBLE);

        showHideFragment(registerFragment, loginFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
