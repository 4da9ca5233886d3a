/*
 * Shows the account page: the masked phone number or a login prompt, two credit counts fetched
 * from the server, and entries to sub-pages. refreshLoginState picks which views to show from
 * MyApplication.isLogin and then calls refreshCredits, which shows the last known counts at once
 * and replaces them when the request returns. This runs when the view is lazily initialized and on
 * every LoginEvent, since the fragment registers on EventBus then and unregisters in onDestroy.
 * The logout dialog, reachable from either login-state view, calls MyApplication.logout; the
 * credit entries and the login view open LoginActivity when logged out.
 */
package biz.obroza.newwind.ui.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.LoginEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.person.AccountCredits;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.H5Activity;
import biz.obroza.newwind.ui.login.LoginActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.fenrovio.common.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountMainFragment extends BaseFragment {
    @BindView(R.id.accountLoginStateTv)
    TextView accountLoginStateTv;
    @BindView(R.id.accountPhoneTv)
    TextView accountPhoneTv;
    @BindView(R.id.accountBeanNumTv)
    TextView accountBeanNumTv;
    @BindView(R.id.accountTreeNumTv)
    TextView accountTreeNumTv;
    @BindView(R.id.accountLogoutLayout)
    View accountLogoutLayout;

    MaterialDialog materialDialog;
    private Subscription creditsSubscription;

    /**
     * Static, so the last fetched counts outlive any one fragment instance and other classes can
     * read them through the getters. Logging out shows "0" on screen but leaves these values
     * unchanged.
     */
    private static int beanNum;
    private static int treeNum;

    public AccountMainFragment() {
    }

    public static AccountMainFragment newInstance() {
        return new AccountMainFragment();
    }

    public static int getBeanNum() {
        return beanNum;
    }

    public static int getTreeNum() {
        return treeNum;
    }

    /**
     * Touches the bound views, so it may only run between binding and destruction; onLazyInitView
     * and the LoginEvent handler are its callers.
     */
    private void refreshLoginState() {
        if (MyApplication.isLogin()) {
            accountPhoneTv.setVisibility(View.VISIBLE);
            accountPhoneTv.setText(getMaskedPhone());
            accountLoginStateTv.setVisibility(View.GONE);
            accountLogoutLayout.setVisibility(View.VISIBLE);
        } else {
            accountPhoneTv.setVisibility(View.GONE);
            accountPhoneTv.setText(getMaskedPhone());
            accountLoginStateTv.setVisibility(View.VISIBLE);
            accountLogoutLayout.setVisibility(View.GONE);
            accountLoginStateTv.setText(R.string.account_login_txt);
        }
        refreshCredits();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_main_fragment;
    }

    /**
     * Keeps characters 0–2 and 7–10 of the stored phone and hides 3–6: "12345678901" becomes "123"
     * + "****" + "8901". A shorter string makes substring throw and yields "", and characters past
     * index 10 are dropped.
     */
    private String getMaskedPhone() {
        PrefsHelper preference = PrefsHelper.getInstance(MyApplication.applicationContext);
        if (preference != null) {
            String phone = preference.getString("SP_KEY_PHONE", "");
            try {
                String qian = phone.substring(0, 3);
                String hou = phone.substring(7, 11);
                return qian + "****" + hou;
            } catch (Exception e) {
                // number too short to mask
            }
        }
        return "";
    }

    private void refreshCredits() {
        if (MyApplication.isLogin()) {
            accountBeanNumTv.setText(beanNum + "");
            accountTreeNumTv.setText(treeNum + "");

            // Cancels any earlier credits request still running, so only one is live and a late
            // stale response cannot overwrite a newer one.
            ApiClient.cancelSubscription(creditsSubscription);
            // The request runs on the io scheduler and its result arrives on the main thread,
            // because the callback writes to text views.
            creditsSubscription = ApiClient.getCredits().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RespBase<AccountCredits>>() {
                @Override
                public void call(RespBase<AccountCredits> base) {
                    // Only code 0 is applied, and each quantity is updated independently when
                    // present. Errors are ignored, leaving the counts already shown.
                    if (base.code == 0) {
                        if (base.data.airBean != null) {
                            accountBeanNumTv.setText(base.data.airBean.quantity + "");
                            beanNum = base.data.airBean.quantity;
                        }
                        if (base.data.airTree != null) {
                            accountTreeNumTv.setText(base.data.airTree.quantity + "");
                            treeNum = base.data.airTree.quantity;
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        } else {
            accountBeanNumTv.setText("0");
            accountTreeNumTv.setText("0");
        }
    }

    /**
     * MAIN thread mode because refreshLoginState changes views; login and logout events both
     * trigger it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginChange(LoginEvent event) {
        refreshLoginState();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancelling the request keeps its callback from writing to views after the fragment is
        // gone.
        ApiClient.cancelSubscription(creditsSubscription);
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog.cancel();
            materialDialog = null;
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refreshLoginState();
        // Registered after the first refresh, which already reflects the current state; onDestroy
        // undoes this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume for the analytics
        // pair to close.
        MobclickAgent.onPageEnd("个人中心");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人中心");
    }

    /**
     * Both the login text and the logout layout land here. When logged in, the dialog is built
     * once and reused; it is not cancelable, so only its two buttons close it.
     */
    @OnClick({R.id.accountLoginStateTv, R.id.accountLogoutLayout})
    void clickLoginStateTv() {
        if (MyApplication.isLogin()) {
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(getActivity()).title("提示")
                        .content("退出后将无法监控安装设备的环境质量，是否确定退出？").positiveText("确定").negativeText("取消").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog ff, @NonNull DialogAction which) {
                                ff.dismiss();
                                // logout itself posts a LoginEvent that this fragment receives, so
                                // the view is refreshed both here and through loginChange.
                                MyApplication.logout();
                                refreshLoginState();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog ff, @NonNull DialogAction which) {
                                ff.dismiss();
                            }
                        }).build();
            }
            materialDialog.show();
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.accountBeanLayout)
    void clickBeanLayout() {
        if (MyApplication.isLogin()) {
            getParentSupport().start(MyBeanFragment.newInstance());
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.accountTreeLayout)
    void clickTreeLayout() {
        if (MyApplication.isLogin()) {
            getParentSupport().start(new MyTreeFragment());
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.accountTabProductLayout)
    void clickTabProduct() {
        // The product page address comes from a system property, with a built-in default when the
        // property is unset.
        openActivity(H5Activity.class, H5Activity.newArgs(getResources().getString(R.string.title_product_h5), System.getProperty("newwind.web.product.url", "https://cloud.vendor.example/dqcTools/airMap/product/list")));
    }

    @OnClick(R.id.accountTabAboutLayout)
    void clickTabAbout() {
        getParentSupport().start(new PersonalAboutFragment());
    }

    @OnClick(R.id.accountTabFeedbackLayout)
    void clickTabFeedback() {
        // Opens the feedback screen provided by the feedback SDK; it works without a login.
        FeedbackAPI.openFeedbackActivity();
    }
}
