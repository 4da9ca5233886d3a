/*
 * Dialog that grants another user access to a device by phone number. The device serial comes from
 * the newInstance arguments, is kept across recreation through onSaveInstanceState and is read
 * back in onCreate. onCreateDialog builds the window, binds the views and wires the buttons. The
 * confirm button validates the number and calls submitAuth, which sends the request. On success it
 * notifies the AuthResultListener and dismisses; otherwise it shows the server's message in the
 * error text.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.utils.InputValidator;
import biz.obroza.newwind.views.ClearEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrovio.common.utils.ToastUtils;

import rx.Subscription;

public class AuthAddDialog extends DialogFragment {
	static final String ARG_DEVICE_SN = "ARG_DEVICE_SN";

	String deviceSn;

	@BindView(R.id.backImg)
	View backImg;

	@BindView(R.id.confirmBtn)
	Button confirmBtn;

	@BindView(R.id.errHintTv)
	TextView errHintTv;

	@BindView(R.id.phoneFieldLayout)
	ClearEditText phoneFieldLayout;

	/**
	 * Set by the host through setListener and may be null, in which case a success only toasts and
	 * dismisses.
	 */
	AuthResultListener listener;

	private Subscription subscription;

	public static AuthAddDialog newInstance(final String deviceSn) {
		AuthAddDialog fragment = new AuthAddDialog();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_DEVICE_SN, deviceSn);
		fragment.setArguments(bundle);
		return fragment;
	}


	private void submitAuth(String mobile) {
		// Cancels any earlier request first, so repeated confirms leave only the latest one
		// subscribed.
		ApiClient.cancelSubscription(subscription);
		subscription = ApiClient
			.authDevice(deviceSn, mobile)
			.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.subscribeOn(rx.schedulers.Schedulers.io())
			.subscribe(new rx.functions.Action1<RespBase>() {
				@Override
				public void call(RespBase respBase) {
					if (respBase.code == 0) {
						ToastUtils.show(getContext(), "授权成功");
						if (listener != null) {
							listener.onAuthResult(true);
						}
						dismissAllowingStateLoss();
					} else {
						errHintTv.setText("" + ErrorMessages.fromResponse(respBase.msg, respBase.code));
						errHintTv.setVisibility(View.VISIBLE);
					}
				}
			}, new rx.functions.Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					errHintTv.setText("" + ErrorMessages.fromThrowable(throwable));
					errHintTv.setVisibility(View.VISIBLE);
				}
			});
	}

	private void setupListeners() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field and a malformed number each get their own hint; only a number
				// that passes InputValidator is submitted.
				String phone = phoneFieldLayout.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					errHintTv.setVisibility(View.VISIBLE);
					errHintTv.setText(R.string.phone_num_empty);
				} else if(InputValidator.isPhoneNumber(phone)) {
					submitAuth(phone);
				} else {
					errHintTv.setVisibility(View.VISIBLE);
					errHintTv.setText(R.string.phone_error_hint);
				}
			}
		});

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// The error text starts hidden and is shown again by any failed check or failed request.
		errHintTv.setVisibility(View.GONE);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.device_auth_add_dialog_fragment);
		dialog.setCanceledOnTouchOutside(false);

		final Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);

		final WindowManager.LayoutParams layout = window.getAttributes();
		layout.gravity = Gravity.CENTER;
		layout.width = getResources().getDimensionPixelOffset(R.dimen.x290);
		window.setAttributes(layout);
		// Binding must come before setupListeners, because the listeners are attached to the bound
		// view fields.
		ButterKnife.bind(this, dialog);

		setupListeners();

		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Calling show while the dialog is already added dismisses it instead, so a second show
		// acts as a toggle rather than adding the fragment twice.
		if (isAdded()) {
			dismissAllowingStateLoss();
		} else {
			super.show(manager, tag);
		}
	}

	public interface AuthResultListener {
		void onAuthResult(boolean success);
	}

	public void setListener(AuthResultListener listener) {
		this.listener = listener;
	}


	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getArguments() != null) {
				deviceSn = getArguments().getString(ARG_DEVICE_SN);
			}
			// Saved state is read after the arguments, so after recreation the saved serial wins.
			if (savedInstanceState != null) {
				deviceSn = savedInstanceState.getString(ARG_DEVICE_SN);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels a pending authorization request when the dialog is destroyed.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		ApiClient.cancelSubscription(subscription);
	}

	@Override public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_DEVICE_SN, deviceSn);
	}
}
