/*
 * Shows an about screen with the app version, bundled agreement and privacy pages, an update check
 * and a call-support dialog. onLazyInitView creates the UpdateManager and its callback.
 * checkUpdate shows a progress dialog and starts the check, and the callback closes that dialog
 * when the result arrives. Both dialogs are built on first use, reused afterwards, and torn down
 * together with the update checker in onDestroy.
 */
package biz.obroza.newwind.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.base.H5Activity;
import com.fenrovio.common.utils.ChannelUtils;
import biz.obroza.newwind.utils.update.UpdateManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

public class PersonalAboutFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.personalAboutVerTv)
    TextView personalAboutVerTv;

    /**
     * Created in onLazyInitView; checkUpdate assumes that has already run.
     */
    private UpdateManager updateChecker;

    /**
     * Both stay null until first use, and are then kept so a later tap reuses the same dialog
     * instead of building another.
     */
    MaterialDialog checkingDialog, callDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.account_about_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed, cancelled and nulled so no dialog window outlives the
        // fragment.
        if (checkingDialog != null) {
            checkingDialog.dismiss();
            checkingDialog.cancel();
            checkingDialog = null;
        }
        if (callDialog != null) {
            callDialog.dismiss();
            callDialog.cancel();
            callDialog = null;
        }
        if (updateChecker != null) {
            updateChecker.release();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(toolbar);
        toolbar_title.setText("关于我们");
        personalAboutVerTv.setText("当前版本: v" + MyApplication.versionName);
        updateChecker = new UpdateManager(_mActivity);
        // The callback dismisses checkingDialog in every case and shows a toast only when there is
        // no update. It relies on checkUpdate having built checkingDialog before starting a check.
        updateChecker.setListener(new UpdateManager.UpdateCallback() {
            @Override
            public void onResult(boolean hasUpdate) {
                if (!hasUpdate) {
                    showToast("当前已是最新版本");
                }
                checkingDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.personalAboutAgreementLayout)
    void go2Agreement() {
        String url = "file:///android_asset/h5/xy.html";
        openActivity(H5Activity.class, H5Activity.newArgs("用户协议", url));
    }

    @OnClick(R.id.personalAboutPrivacyLayout)
    void go2Privacy() {
        String url = "file:///android_asset/h5/ys.html";
        openActivity(H5Activity.class, H5Activity.newArgs("隐私政策", url));
    }

    @OnClick(R.id.personalAboutCallLayout)
    public void call400() {
        // Built once with two listeners: the first opens the dialer, the second only dismisses the
        // dialog.
        if (callDialog == null)
            callDialog = new MaterialDialog.Builder(_mActivity)
                .title(R.string.dialog_title_call_400)
                .content(R.string.phone_number_of_400)
                .positiveText(R.string.dialog_button_confirm)
                .negativeText(R.string.dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        // Builds a tel: URI from the number resource and opens it with
                        // ACTION_VIEW, which fills the number into the dialer rather than placing
                        // the call.
                        String num = "tel:" + getResources().getString(R.string.phone_number_of_400);
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(num));
                        startActivity(intent);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        callDialog.show();
    }

    @OnClick(R.id.personalAboutUpdateLayout)
    void checkUpdate() {
        // Built once and reused; it stays open until the update callback dismisses it.
        if (checkingDialog == null)
            checkingDialog = new MaterialDialog.Builder(_mActivity)
                    .content("正在检测...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .build();
        checkingDialog.show();
        // "other" is passed to ChannelUtils.getChannel along with the activity; the returned code
        // and 1000L then go to UpdateManager.fetchUpdate, which shows no dialog of its own.
        String channelCode = ChannelUtils.getChannel(_mActivity, "other");
        updateChecker.fetchUpdate(channelCode, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "关于我们");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于我们"); // 统计页面
        MobclickAgent.onResume(getContext()); // 统计时长
    }
}
