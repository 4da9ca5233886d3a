/*
 * Shows the saved phone number and routes clicks on three tab rows and a logout button through one
 * shared listener. The three tabs open the auth-code, about and user-info screens via navigateTo.
 * The logout button opens a confirmation dialog whose positive button calls
 * MyApplication.logout(). The dialog is built on first use, reused on later clicks, and released
 * in onDestroy.
 */
package biz.obroza.globaluser.ui.personal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.personal.about.AboutActivity;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.PrefsHelper;

import java.lang.ref.WeakReference;

public class PersonalFragment extends BaseFragment {

    @Bind(R.id.person_tab1)
    LinearLayout personTab1;
    @Bind(R.id.person_tab2)
    LinearLayout personTab2;
    @Bind(R.id.person_tab3)
    LinearLayout personTab3;
    @Bind(R.id.personLogoutBtn)
    Button personLogoutBtn;
    @Bind(R.id.personPhoneText)
    TextView personPhoneTv;

    /**
     * One listener instance serves all four clickable views and tells them apart by view identity.
     */
    PersonalClickListener clickListener;
    /**
     * Created lazily by showLogoutDialog and kept for reuse. It is null before the first logout
     * click and again after onDestroy.
     */
    MaterialDialog logoutDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_layout_fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty default gives a blank phone text when nothing was saved.
        String phone = PrefsHelper.getInstance(context).getString("SP_KEY_PHONE", "");
        personPhoneTv.setText(phone);

        // The listener holds this fragment and reads its bound view fields on every click, so
        // those fields must stay bound while clicks can arrive.
        clickListener = new PersonalClickListener(this);
        personTab1.setOnClickListener(clickListener);
        personTab2.setOnClickListener(clickListener);
        personTab3.setOnClickListener(clickListener);
        personLogoutBtn.setOnClickListener(clickListener);
    }

    private void showLogoutDialog() {
        // Building only when null means repeated logout clicks show the same dialog instance
        // instead of creating new ones.
        if (logoutDialog == null) {
            logoutDialog = new MaterialDialog.Builder(getActivity())
                    .title("提示")
                    .content("退出后将无法监控安装设备的环境质量，是否确定退出？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The dialog is dismissed first, then the app-level logout runs. The
                            // negative button below only dismisses.
                            dialog.dismiss();
                            MyApplication.logout();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        logoutDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the cached dialog. Clearing the field means any later showLogoutDialog call
        // would build a fresh one.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog.cancel();
            logoutDialog = null;
        }
    }

    /**
     * Static, so it carries no implicit outer reference; the fragment is passed in through the
     * constructor.
     */
    public static class PersonalClickListener extends SafeClickListener {

        WeakReference<PersonalFragment> fragmentRef;
        PersonalFragment fragment;

        PersonalClickListener(PersonalFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
        }

        @Override
        public void onSafeClick(View v) {
            // Views are compared by reference against the bound fields. A click from any other
            // view falls through every branch and does nothing.
            if (v == fragment.personTab1) {
                fragment.navigateTo(AuthCodeActivity.class);
            } else if (v == fragment.personTab2) {
                fragment.navigateTo(AboutActivity.class);
            } else if (v == fragment.personTab3) {
                fragment.navigateTo(UserInfoModifyActivity.class);
            } else if (v == fragment.personLogoutBtn) {
                fragment.showLogoutDialog();
            }
        }
    }


}
