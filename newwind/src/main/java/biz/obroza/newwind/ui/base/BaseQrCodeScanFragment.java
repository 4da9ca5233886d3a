/*
 * Abstract QR scanning screen. Subclasses supply initData, checkSn, createObservable and
 * createSubscriber. onLazyInitView makes this fragment the view's delegate and starts it. A
 * scanned code arrives in onScanQRCodeSuccess. An invalid code only opens the error dialog, while a valid one shows
 * progress and subscribes to the subclass's request, replacing any earlier subscription. The error
 * dialog's confirm button calls startSpotDelay again, so scanning resumes after each failure.
 * onStart, onStop and onDestroy forward lifecycle calls to the view, and onDestroy also cancels
 * the request and closes showing dialogs.
 */
package biz.obroza.newwind.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.ErrorMessages;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.qrcodecore.common.QRCodeView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseQrCodeScanFragment extends BaseFragment implements QRCodeView.Delegate {

    /**
     * Bound by BaseQrCodeScanFragment_ViewBinding and nulled when it unbinds.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.scanCodeHintText) TextView hintText;
    @BindView(R.id.zxingview) QRCodeView mQRCodeView;

    /**
     * Holds at most one request, because onScanQRCodeSuccess cancels the previous one before assigning.
     */
    private Subscription subscription;

    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private MaterialDialog progressDialog;
    private ScanErrorDialog errorDialog;

    // camera could not be opened
    @Override
    public void onScanQRCodeOpenCameraError() {
        showMessage(R.string.camera_error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_scan_qr_code_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setupToolbar(toolbar);
        // initData runs after setupToolbar and before the view is started, so subclasses can call
        // setToolbarTitle and showHint here.
        initData(savedInstanceState);

        mQRCodeView.setDelegate(this);
        mQRCodeView.changeToScanQRCodeStyle();
        startSpotDelay();
    }

    /**
     * Shared by startup and the error dialog's confirm button, so both restart in the same way.
     */
    private void startSpotDelay() {
        mQRCodeView.startSpotDelay(100);
    }

    @Override
    public void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    public void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    // scan result delivered by the QR code view
    @Override
    public void onScanQRCodeSuccess(final String sn) {
        // A rejected SN opens the error dialog and makes no request. Scanning resumes only when
        // the user confirms.
        if (!checkSn(sn)) {
            showErrorDialog("设备SN错误");
            return;
        }
        showProgress();
        mQRCodeView.stopSpot();
        // The earlier subscription is cancelled first so a slow earlier result cannot reach the
        // new handlers.
        ApiClient.cancelSubscription(subscription);
        // Successful results go to the subclass's createSubscriber action. The completion action
        // only hides the progress dialog.
        subscription = createObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(createSubscriber(),
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the error is logged, progress is hidden, and the
                                // dialog is reopened with a null message so it keeps its previous
                                // text. The toast carries the text from ErrorMessages.
                                LogUtils.logError(throwable);
                                hideProgress();
                                showErrorDialog((String) null);
                                showToast(ErrorMessages.fromThrowable(throwable));
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                hideProgress();
                            }
                        }
                );
    }

    protected abstract Observable createObservable();

    protected abstract Action1 createSubscriber();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract boolean checkSn(String sn);

    public void setToolbarTitle(String title) {
        // A null title is ignored and the current text stays.
        if (title != null) toolbar_title.setText(title);
    }

    public void showHint(@StringRes int resId) {
        // Only positive resource ids are applied; 0 leaves the hint unchanged.
        if (resId > 0) hintText.setText(resId);
    }

    /**
     * The first call builds the dialog and wires confirm to startSpotDelay. A null message keeps
     * whatever text it last showed, e.g. the SN error text from an earlier call.
     */
    public void showErrorDialog(final String msg) {
        if (errorDialog == null) {
            errorDialog = new ScanErrorDialog(_mActivity)
                    .setConfirmListener(new ScanErrorDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirm(View view) {
                            startSpotDelay();
                        }
                    });
        }

        if (msg != null) {
            errorDialog.setMessage(msg);
        }
        errorDialog.show();
    }

    public void showProgress() {
        if (progressDialog == null) {
            // Built once. progress(true, 0) makes it an indeterminate spinner.
            progressDialog = new MaterialDialog.Builder(_mActivity)
                    .content("正在处理...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .build();
        }

        LogUtils.debug("test", "show1");
        progressDialog.show();
    }

    public void hideProgress() {
        LogUtils.debug("test", "hide1");
        // Does nothing if showProgress was never called.
        if (progressDialog != null) {
            LogUtils.debug("test", "hide2");
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because the binding clears this field when it unbinds.
        if (mQRCodeView != null) {
            mQRCodeView.onDestroy();
        }
        ApiClient.cancelSubscription(subscription);
        // A dialog is dismissed and its reference dropped only while it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog.cancel();
            errorDialog = null;
        }
    }

    /**
     * Error dialog with a single confirm button. Confirming runs the listener, then dismisses.
     * setCancelable(false) leaves the button as the only way to close it.
     */
    public static class ScanErrorDialog extends android.support.v7.app.AppCompatDialog {

        ImageView icon;
        TextView titleText;
        Button confirmButton;

        OnConfirmClickListener listener;
        public interface OnConfirmClickListener {
            void onConfirm(View v);
        }

        public ScanErrorDialog(Context context) {
            super(context, R.style.NoTitleDialog);
            // The view is built in the constructor so setMessage can be called right after
            // construction.
            initView();
        }

        private void initView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.base_qr_scan_error_dialog, null);
            icon = (ImageView) view.findViewById(R.id.dialog_icon);
            titleText = (TextView) view.findViewById(R.id.dialog_title);
            confirmButton = (Button) view.findViewById(R.id.dialogConfirmBtn);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, and a missing listener just dismisses.
                    if (listener != null) {
                        listener.onConfirm(v);
                    }
                    dismiss();
                }
            });

            setContentView(view);
            setCancelable(false);
        }

        /**
         * Both setters return this so they can be chained, as showErrorDialog does.
         */
        public ScanErrorDialog setConfirmListener(OnConfirmClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ScanErrorDialog setMessage(String msg) {
            titleText.setText(msg);
            return this;
        }

        @Override
        public void show() {
            super.show();
        }
    }
}
