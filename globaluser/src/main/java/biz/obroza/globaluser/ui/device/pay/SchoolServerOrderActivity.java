/*
 * Shows a purchase screen for one school class's device service fee, takes optional invoice
 * details, and creates the order. initData reads the class id and name and starts
 * loadServerAmount. On success, the response fills serverAmount and bindOrderInfo shows the period
 * and fee and wires the radios and buttons. On the confirm button, validateInput builds
 * orderRequest from serverAmount and the invoice fields. If that passes, createOrder signs and
 * submits the request and opens PayActivity with the result. Both requests are held as
 * Subscriptions so onDestroy can cancel them.
 */
package biz.obroza.globaluser.ui.device.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.model.req.ReqDeviceServerOrder;
import biz.obroza.globaluser.model.resp.RespServerAmount;
import biz.obroza.globaluser.model.resp.RespServerOrder;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;

import rx.Subscription;
import rx.functions.Action1;

public class SchoolServerOrderActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.serverClassNameTv)
    TextView serverClassNameTv;
    @Bind(R.id.serverTimeTv)
    TextView serverTimeTv;
    @Bind(R.id.serverAmountText)
    TextView serverAmountText;
    @Bind(R.id.serverAmountExplainTv)
    TextView serverAmountExplainTv;
    @Bind(R.id.serverInvoiceNoRadio)
    RadioButton serverInvoiceNoRadio;
    @Bind(R.id.serverInvoiceNeedRadio)
    RadioButton serverInvoiceNeedRadio;
    @Bind(R.id.serverInvoicePerson)
    RadioButton serverInvoicePerson;
    @Bind(R.id.serverInvoiceGroup)
    RadioButton serverInvoiceGroup;
    @Bind(R.id.serverInvoiceGroupField)
    EditText serverInvoiceGroupField;
    @Bind(R.id.serverAddressNameField)
    EditText serverAddressNameField;
    @Bind(R.id.serverAddressPhoneField)
    EditText serverAddressPhoneField;
    @Bind(R.id.serverAddressAreaField)
    EditText serverAddressAreaField;
    @Bind(R.id.serviceInvoiceLayout)
    LinearLayout serviceInvoiceLayout;
    @Bind(R.id.serverConfirmBtn)
    Button serverConfirmBtn;
    @Bind(R.id.deviceServerRootLayout)
    View rootLayout;
    MaterialDialog loadingDialog;
    String classId;
    String className;
    /**
     * Null until the first successful load. It is read by bindOrderInfo, validateInput and
     * showFeeDialog. The fee text and confirm button get their listeners only in bindOrderInfo, so
     * those reads come after the load succeeds.
     */
    RespServerAmount serverAmount;
    /**
     * Replaced with a new request on every validateInput call, then read by createOrder.
     */
    ReqDeviceServerOrder orderRequest;
    /**
     * Holds the fee lookup started by loadServerAmount.
     */
    private Subscription orderAmountSubscription;
    /**
     * Holds the order creation started by createOrder.
     */
    private Subscription amountSubscription;
    /**
     * Formats the service start and end to day precision, both for display and for the request
     * fields.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    MaterialDialog feeDialog;

    /**
     * The keys written here must match the ones initData reads back from the intent extras.
     */
    public static Bundle createArguments(String classId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PARAMS_CLASSID", classId);
        bundle.putString("ARG_PARAMS_CLASS_NAME", className);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_school_server_order_activity;
    }

    @Override
    protected void initData() {
        // Any exception here, such as extras being absent so bundle is null, shows an error and
        // closes the screen.
        try {
            getToolbar().setTitle("购买服务");
            Bundle bundle = getIntent().getExtras();
            // Missing keys fall back to an empty string, and that value is still sent to
            // getServerAmount.
            classId = bundle.getString("ARG_PARAMS_CLASSID", "");
            className = bundle.getString("ARG_PARAMS_CLASS_NAME", "");
            initLoading(rootLayout);
            // Content stays invisible while loading and is revealed only when the amount arrives.
            rootLayout.setVisibility(View.INVISIBLE);
            showLoading();
            loadServerAmount();
            loadingDialog = new MaterialDialog.Builder(this).content("正在处理...").progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).build();
        } catch (Exception e) {
            showMessage("数据有误");
            finish();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onRetry() {
        showLoading();
        loadServerAmount();
    }

    @Override
    protected void onDestroy() {
        // Cancels both requests through ApiClient and discards the dialogs so they are not left
        // attached to the finished activity.
        super.onDestroy();
        ApiClient.unsubscribe(orderAmountSubscription);
        ApiClient.unsubscribe(amountSubscription);
        if (feeDialog != null) {
            feeDialog.dismiss();
            feeDialog.cancel();
            feeDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    void bindOrderInfo() {
        serverClassNameTv.setText(className);
        serverTimeTv.setText(dateFormat.format(serverAmount.end));
        // Shows size, annual fee and their product. For example, size 3 and annualFee 100 give
        // "3×100=300".
        serverAmountText.setText(serverAmount.size + "×" + serverAmount.annualFee + "=" + serverAmount.size * serverAmount.annualFee);
        serverAmountExplainTv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showFeeDialog();
            }
        });
        // The two invoice choices are kept exclusive by hand: checking one unchecks the other. The
        // uncheck fires this listener again with isChecked false, and that call is ignored.
        // Choosing "need" reveals the invoice layout.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == serverInvoiceNoRadio) {
                        serverInvoiceNeedRadio.setChecked(false);
                        serviceInvoiceLayout.setVisibility(View.GONE);
                    } else {
                        serverInvoiceNoRadio.setChecked(false);
                        serviceInvoiceLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        serverInvoiceNoRadio.setOnCheckedChangeListener(changeListener);
        serverInvoiceNeedRadio.setOnCheckedChangeListener(changeListener);
        // Works the same way for personal versus group invoices. Only the group choice shows the
        // title field that validateInput requires.
        CompoundButton.OnCheckedChangeListener changeListener2 = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == serverInvoicePerson) {
                        serverInvoiceGroup.setChecked(false);
                        serverInvoiceGroupField.setVisibility(View.GONE);
                    } else {
                        serverInvoicePerson.setChecked(false);
                        serverInvoiceGroupField.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        serverInvoicePerson.setOnCheckedChangeListener(changeListener2);
        serverInvoiceGroup.setOnCheckedChangeListener(changeListener2);
        serverConfirmBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onConfirmClick();
            }
        });
    }

    void loadServerAmount() {
        // Cancels any earlier lookup so a retry does not leave two in flight.
        ApiClient.unsubscribe(orderAmountSubscription);
        orderAmountSubscription = ApiClient.getServerAmount(classId)
                .subscribe(new Action1<RespBase<RespServerAmount>>() {
                    @Override
                    public void call(RespBase<RespServerAmount> resp) {
                        // A code of 0 means success. Any other code shows the server message and
                        // offers retry through the base activity.
                        if (resp.code == 0) {
                            serverAmount = resp.data;
                            bindOrderInfo();
                            rootLayout.setVisibility(View.VISIBLE);
                            showContent();
                        } else {
                            showMessage(ErrorMessages.getMessage(resp.msg, resp.code));
                            showRetryLayout();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(ErrorMessages.getMessage(throwable));
                        showRetryLayout();
                    }
                });
    }

    void onConfirmClick() {
        if (validateInput())
            createOrder();
    }

    /**
     * Runs only after validateInput has rebuilt orderRequest. createSign is called after every
     * field is set.
     */
    void createOrder() {
        loadingDialog.show();
        orderRequest.createSign();
        amountSubscription = ApiClient.createServerOrder(orderRequest, new Action1<RespBase<RespServerOrder>>() {
            @Override
            public void call(RespBase<RespServerOrder> resp) {
                if (resp.code == 0) {
                    RespServerOrder serverOrder = resp.data;
                    loadingDialog.dismiss();
                    // Passes the created order to PayActivity and finishes this screen, so going
                    // back does not return here.
                    navigateAndFinishWithBundle(PayActivity.class, PayActivity.buildArguments(serverOrder));
                } else {
                    showMessage(ErrorMessages.getMessage(resp.msg, resp.code));
                    loadingDialog.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showMessage(ErrorMessages.getMessage(throwable));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Returns false and shows a message on the first missing value. When no invoice is wanted, the
     * invoice fields stay unset. The branch checks that "no invoice" is not checked, so if neither
     * radio is checked the invoice details are still required.
     */
    boolean validateInput() {
        orderRequest = new ReqDeviceServerOrder();
        orderRequest.schoolClassID = classId;
        orderRequest.serviceStartDT = dateFormat.format(serverAmount.start);
        orderRequest.serviceEndDT = dateFormat.format(serverAmount.end);
        if (!serverInvoiceNoRadio.isChecked()) {
            // A title is required only for group invoices. Personal invoices skip it but still
            // need the receiver details.
            if (serverInvoiceGroup.isChecked()) {
                String invoiceTitle = serverInvoiceGroupField.getText().toString();
                if (TextUtils.isEmpty(invoiceTitle)) {
                    showMessage("请填写发票抬头");
                    return false;
                }
                orderRequest.invoiceTitle = invoiceTitle;
            }
            String addressName = serverAddressNameField.getText().toString();
            String addressPhone = serverAddressPhoneField.getText().toString();
            String addressArea = serverAddressAreaField.getText().toString();

            // All three receiver fields must be non-empty. TextUtils.isEmpty accepts
            // whitespace-only text as filled.
            if (TextUtils.isEmpty(addressName) || TextUtils.isEmpty(addressPhone) || TextUtils.isEmpty(addressArea)) {
                showMessage("请完善收票人信息");
                return false;
            }
            orderRequest.invoiceReceiver = addressName;
            orderRequest.invoiceReceiverPhone = addressPhone;
            orderRequest.invoiceReceiverAddr = addressArea;
        }
        return true;
    }

    void showFeeDialog() {
        // Built once and then reused, so its text reflects serverAmount as it was at the first
        // open. For example, annualFee 100 and size 3 read 100 per device, 3 devices, 300 total.
        if (feeDialog == null) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("每台设备服务费为 ").append(serverAmount.annualFee).append(" 元／年,");
            messageBuilder.append("当前班级安装 ").append(serverAmount.size).append(" 台设备,");
            messageBuilder.append("共计 ").append(serverAmount.annualFee * serverAmount.size).append(" 元／年");

            feeDialog = new MaterialDialog.Builder(this).title("费用说明").content(messageBuilder.toString())
                    .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();
        }
        feeDialog.show();
    }
}
