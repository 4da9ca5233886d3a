/*
 * Shows the payment success screen for one class. initData sets the toolbar title and reads the
 * class id from the launch extras, and tapping pay_show_result opens PayRecordActivity for that
 * class id through navigateAndFinishWithBundle.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.base.BaseActivity;

import butterknife.Bind;
import butterknife.OnClick;

public class PaySuccessActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    String classId;

    public static Bundle createArgs(String classId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PARAMS_CLASSID", classId);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_pay_success_activity;
    }

    @Override
    protected void initData() {
        try {
            {
                getToolbar().setTitle("支付成功");
                // The empty default applies only when extras exist but lack the key.
                classId = getIntent().getExtras().getString("ARG_PARAMS_CLASSID", "");
            }
        } catch (Exception e) {
            // Unlike the record screens, this one stays open after an error. classId then stays
            // null, and the click passes that null on to PayRecordActivity.
            showMessage("数据有误");
            return;
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @OnClick(R.id.pay_show_result)
    public void onClick() {
        navigateAndFinishWithBundle(PayRecordActivity.class, PayRecordActivity.createArgs(classId));
    }

}
