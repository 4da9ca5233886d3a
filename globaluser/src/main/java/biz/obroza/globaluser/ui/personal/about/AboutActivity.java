/*
 * Shows the about screen. It sets the title and the current version text, sends three tabs to
 * H5Activity with different argument codes, and lets the fourth tab run an update check. initData
 * must run before any tab click, because it creates the UpdateChecker that checkUpdate uses. The
 * progress dialog is built on the first check, shown during each check, and dismissed by the
 * checker's result listener. onDestroy releases both the dialog and the checker.
 */
package biz.obroza.globaluser.ui.personal.about;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.base.H5Activity;
import biz.obroza.globaluser.utils.update.UpdateChecker;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.AppUtils;
import com.fenrovio.common.utils.ChannelUtils;

public class AboutActivity extends BaseActivity {

  @Bind(R.id.person_about_tab1) View tab1;
  @Bind(R.id.person_about_tab2) View tab2;
  @Bind(R.id.person_about_tab3) View tab3;
  @Bind(R.id.person_about_tab4) View tab4;
  @Bind(R.id.toolbar) Toolbar toolbar;

  @Bind(R.id.appVersionText) TextView appVersionText;

  @Override protected int getLayoutId() {
    return R.layout.activity_about;
  }

  @Override protected void initData() {
    getToolbar().setTitle("关于青禾");
    String versionName = AppUtils.getVersionName(this);
    appVersionText.setText("当前版本: " + versionName);
    // The first three tabs differ only in the int passed to H5Activity.createArguments: 3 for
    // tab1, 1 for tab2 and 2 for tab3.
    tab1.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        navigateWithBundle(H5Activity.class, H5Activity.createArguments(3));
      }
    });
    tab2.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        navigateWithBundle(H5Activity.class, H5Activity.createArguments(1));
      }
    });
    tab3.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        navigateWithBundle(H5Activity.class, H5Activity.createArguments(2));
      }
    });
    tab4.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        checkUpdate();
      }
    });

    updateChecker = new UpdateChecker(this);
    updateChecker.setUpdateListener(new UpdateChecker.UpdateListener() {
      // The dialog is dismissed whatever the result, while the toast appears only when hasUpdate
      // is false. Nothing more happens here when an update exists.
      @Override public void onCheckResult(boolean hasUpdate) {
        if (!hasUpdate) {
          showToast("当前已是最新版本");
        }
        progressDialog.dismiss();
      }
    });
  }

  @Override protected Toolbar getToolbar() {
    return toolbar;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The dialog is null when the screen closes before any check was started. Setting it to null
    // drops the dialog, which was built with this activity as its context.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog.cancel();
      progressDialog = null;
    }
    // This releases the checker created in initData.
    if (updateChecker != null) {
      updateChecker.destroy();
    }
  }

  UpdateChecker updateChecker;
  MaterialDialog progressDialog;

  void checkUpdate() {
    // One dialog is reused across clicks. Because it cannot be cancelled by touch or the back key,
    // only the listener's dismiss closes it.
    if (progressDialog == null) {
      progressDialog = new MaterialDialog.Builder(this)
          .content("正在检测...")
          .progress(true, 0)
          .progressIndeterminateStyle(false)
          .canceledOnTouchOutside(false)
          .cancelable(false)
          .build();
    }
    progressDialog.show();
    // The channel comes from ChannelUtils with "other" as its second argument, and 1000L is passed
    // as the check's second parameter.
    updateChecker.check(ChannelUtils.getChannel(this, "other"), 1000L);
  }
}
