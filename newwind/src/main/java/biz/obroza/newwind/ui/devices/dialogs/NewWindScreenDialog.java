/*
 * Dialog listing a device's filters, each with a remaining-life percentage, a colored progress bar
 * and a change button. The filter list and device serial come from the newInstance arguments, or
 * from saved state after recreation. updateScreens turns each entry into a percent and hands it to
 * updateScreen, which picks the row by model code. A change button reports its model code to the
 * ScreenSelectListener. When a ScreenChangeResultEvent for the same serial arrives on the
 * EventBus, that filter's row is redrawn at 100%.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.device.ScreenChangeResultEvent;
import biz.obroza.newwind.model.resp.base.DeviceInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewWindScreenDialog extends DialogFragment {

	String deviceSn;

	@BindView(R.id.screenLowChangeBtn)
	TextView screenLowChangeBtn;

	@BindView(R.id.screenLowPercentValTv)
	TextView screenLowPercentValTv;

	@BindView(R.id.screenLowProgress)
	MaterialProgressBar screenLowProgress;

	@BindView(R.id.screenMidChangeBtn)
	TextView screenMidChangeBtn;

	@BindView(R.id.screenMidPercentValTv)
	TextView screenMidPercentValTv;

	@BindView(R.id.screenMidProgress)
	MaterialProgressBar screenMidProgress;

	@BindView(R.id.screenHighChangeBtn)
	TextView screenHighChangeBtn;

	@BindView(R.id.screenHighPercentValTv)
	TextView screenHighPercentValTv;

	@BindView(R.id.screenHighProgress)
	MaterialProgressBar screenHighProgress;

	@BindView(R.id.screenCarbonChangeBtn)
	TextView screenCarbonChangeBtn;

	@BindView(R.id.screenCarbonPercentValTv)
	TextView screenCarbonPercentValTv;

	@BindView(R.id.screenCarbonProgress)
	MaterialProgressBar screenCarbonProgress;

	@BindView(R.id.screenCarbonLayout)
	View screenCarbonLayout;


	@BindView(R.id.screenUvChangeBtn)
	TextView screenUvChangeBtn;

	@BindView(R.id.screenUvPercentValTv)
	TextView screenUvPercentValTv;

	@BindView(R.id.screenUvProgress)
	MaterialProgressBar screenUvProgress;


	/**
	 * Filled in onCreate and stays null if neither saved state nor arguments supply it, in which
	 * case updateScreens draws nothing.
	 */
	ArrayList<DeviceInfo.StrainersBean> strainers;

	ScreenSelectListener listener;

	/**
	 * Four bands with inclusive upper bounds: up to 25, 26 to 50, 51 to 75, and above 75, each
	 * with its own color. For example, 25 takes the first color and 26 the second.
	 */
	private int colorForPercent(int percent) {
		if (percent <= 25) {
			return Color.parseColor("#dd5044");
		} else if (percent <= 50) {
			return Color.parseColor("#ff8900");
		} else if (percent <= 75) {
			return Color.parseColor("#ffce44");
		} else {
			return Color.parseColor("#00b052");
		}
	}

	/**
	 * Rounds remainLife/maxLife to the nearest whole percent and clamps it to 0..100. For example,
	 * 30 of 120 gives 25.0 + 0.5 = 25.5, cast to 25, and 150 of 100 is clamped to 100. A maxLife
	 * of zero or less yields 0.
	 */
	private int computePercent(final int remainLife, final int maxLife) {
		int percent = 0;
		if (maxLife > 0) {
			percent = (int) (remainLife * 1.0f / maxLife * 100f + 0.5f);
			if (percent > 100) {
				percent = 100;
			} else if (percent < 0){
				percent = 0;
			}
		}
		return percent;
	}

	public static NewWindScreenDialog newInstance(String deviceSn, final ArrayList<DeviceInfo.StrainersBean> strainers) {
		NewWindScreenDialog fragment = new NewWindScreenDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(INSTANCE_SCREENS, strainers);
		bundle.putString(INSTANCE_DEVICE_SN, deviceSn);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Matches name against the five strainer model codes in turn, and a name that matches none
	 * changes no view. maxVal only sets the bar's maximum, so the bar shows percent out of maxVal.
	 */
	private void updateScreen(final String name, final int percent, final int maxVal) {
		final int color = colorForPercent(percent);
		final int colorRed = Color.parseColor("#dd5044");
		final int colorGray = Color.parseColor("#4a4a4a");

		if (DeviceInfo.StrainersBean.getStrainerModelCode3().equals(name)) {
			screenLowPercentValTv.setText(percent + "%");
			screenLowPercentValTv.setTextColor(color);

			screenLowProgress.setMax(maxVal);
			screenLowProgress.setProgress(percent);
			screenLowProgress.setProgressTintList(ColorStateList.valueOf(color));

			// Below 10 the button gets the low-life text in colorRed; 10 and up get the normal
			// text in colorGray. The same rule repeats for every row.
			if (percent < 10) {
				screenLowChangeBtn.setText(R.string.screen_low_change_txt);
				screenLowChangeBtn.setTextColor(colorRed);
			} else {
				screenLowChangeBtn.setText(R.string.screen_normal_change_txt);
				screenLowChangeBtn.setTextColor(colorGray);
			}
		} else if (DeviceInfo.StrainersBean.getStrainerModelCode4().equals(name)) {
			screenMidPercentValTv.setText(percent + "%");
			screenMidPercentValTv.setTextColor(color);

			screenMidProgress.setMax(maxVal);
			screenMidProgress.setProgress(percent);
			screenMidProgress.setProgressTintList(ColorStateList.valueOf(color));

			if (percent < 10) {
				screenMidChangeBtn.setText(R.string.screen_low_change_txt);
				screenMidChangeBtn.setTextColor(colorRed);
			} else {
				screenMidChangeBtn.setText(R.string.screen_normal_change_txt);
				screenMidChangeBtn.setTextColor(colorGray);
			}
		} else if (DeviceInfo.StrainersBean.getStrainerModelCode5().equals(name)) {
			screenHighPercentValTv.setText(percent + "%");
			screenHighPercentValTv.setTextColor(color);

			screenHighProgress.setMax(maxVal);
			screenHighProgress.setProgress(percent);
			screenHighProgress.setProgressTintList(ColorStateList.valueOf(color));

			if (percent < 10) {
				screenHighChangeBtn.setText(R.string.screen_low_change_txt);
				screenHighChangeBtn.setTextColor(colorRed);
			} else {
				screenHighChangeBtn.setText(R.string.screen_normal_change_txt);
				screenHighChangeBtn.setTextColor(colorGray);
			}
		} else if (DeviceInfo.StrainersBean.getStrainerModelCode6().equals(name)) {
			// This is the only row shown on demand: updateScreens hides it first, so it appears
			// only when the list holds a strainer with this code.
			screenCarbonLayout.setVisibility(View.VISIBLE);
			screenCarbonPercentValTv.setText(percent + "%");
			screenCarbonPercentValTv.setTextColor(color);

			screenCarbonProgress.setMax(maxVal);
			screenCarbonProgress.setProgress(percent);
			screenCarbonProgress.setProgressTintList(ColorStateList.valueOf(color));

			if (percent < 10) {
				screenCarbonChangeBtn.setText(R.string.screen_low_change_txt);
				screenCarbonChangeBtn.setTextColor(colorRed);
			} else {
				screenCarbonChangeBtn.setText(R.string.screen_normal_change_txt);
				screenCarbonChangeBtn.setTextColor(colorGray);
			}
		} else if (DeviceInfo.StrainersBean.getStrainerModelCode7().equals(name)) {
			screenUvPercentValTv.setText(percent + "%");
			screenUvPercentValTv.setTextColor(color);

			screenUvProgress.setMax(maxVal);
			screenUvProgress.setProgress(percent);
			screenUvProgress.setProgressTintList(ColorStateList.valueOf(color));

			if (percent < 10) {
				screenUvChangeBtn.setText(R.string.screen_low_change_txt);
				screenUvChangeBtn.setTextColor(colorRed);
			} else {
				screenUvChangeBtn.setText(R.string.screen_normal_change_txt);
				screenUvChangeBtn.setTextColor(colorGray);
			}
		}
	}

	private void updateScreens() {
		if (strainers == null) return;
		// The row is hidden before the loop, so a list without that model code leaves it out. Null
		// entries are skipped.
		screenCarbonLayout.setVisibility(View.GONE);
		for (DeviceInfo.StrainersBean bean : strainers) {
			if (bean == null) continue;
			int percent = computePercent(bean.remainLife, bean.maxLife);
			// Always passes 100 as the maximum, so every bar runs from 0 to 100 and matches the
			// computed percent.
			updateScreen(bean.modelCode, percent, 100);
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.device_new_wind_screen_dialog);
		dialog.setCanceledOnTouchOutside(false);

		final Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);

		final WindowManager.LayoutParams layout = window.getAttributes();
		layout.gravity = Gravity.CENTER;
		layout.width = getResources().getDimensionPixelOffset(R.dimen.x305);
		window.setAttributes(layout);
		ButterKnife.bind(this, dialog);

		// Runs after binding, because updateScreens writes into the bound views.
		updateScreens();

		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Showing an already added dialog dismisses it instead of adding it again.
		if (isAdded()) {
			dismissAllowingStateLoss();
		} else {
			super.show(manager, tag);
		}
	}

	public void setListener(ScreenSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Each change button reports its row's model code to the listener and leaves the dialog open.
	 * Nothing happens when no listener is set.
	 */
	@OnClick(R.id.screenCarbonChangeBtn)
	void changeCarbon() {
		if (listener != null) {
			listener.onScreenSelected(DeviceInfo.StrainersBean.getStrainerModelCode6());
		}
	}

	@OnClick(R.id.screenHighChangeBtn)
	void changeHigh() {
		if (listener != null) {
			listener.onScreenSelected(DeviceInfo.StrainersBean.getStrainerModelCode5());
		}
	}

	@OnClick(R.id.screenLowChangeBtn)
	void changeLow() {
		if (listener != null) {
			listener.onScreenSelected(DeviceInfo.StrainersBean.getStrainerModelCode3());
		}
	}

	@OnClick(R.id.screenMidChangeBtn)
	void changeMid() {
		if (listener != null) {
			listener.onScreenSelected(DeviceInfo.StrainersBean.getStrainerModelCode4());
		}
	}

	@OnClick(R.id.screenUvChangeBtn)
	void changeUv() {
		if (listener != null) {
			listener.onScreenSelected(DeviceInfo.StrainersBean.getStrainerModelCode7());
		}
	}

	@OnClick(R.id.closeBtn)
	void onClose() {
		dismissAllowingStateLoss();
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Saved state wins over arguments. Any failure, such as missing arguments, is
			// swallowed and leaves the fields null.
			if (savedInstanceState != null) {
				strainers = savedInstanceState.getParcelableArrayList(INSTANCE_SCREENS);
				deviceSn = savedInstanceState.getString(INSTANCE_DEVICE_SN);
			} else {
				strainers = getArguments().getParcelableArrayList(INSTANCE_SCREENS);
				deviceSn = getArguments().getString(INSTANCE_DEVICE_SN);
			}
		} catch (Exception e) {
		}

		// Registered here and unregistered in onDestroy, so screenChangeSuccess receives events
		// from creation until destruction.
		EventBus.getDefault().register(this);
	}

	@Override public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(INSTANCE_SCREENS, strainers);
		outState.putString(INSTANCE_DEVICE_SN, deviceSn);
	}

	static final String INSTANCE_SCREENS = "INSTANCE_SCREENS";

	static final String INSTANCE_DEVICE_SN = "INSTANCE_DEVICE_SN";

	public interface ScreenSelectListener {
		void onScreenSelected(String modeCode);
	}

	/**
	 * ChangeFilterFragment posts this event after a successful change. Events for other serials,
	 * or any event when this dialog has no serial, are ignored. A match redraws the named filter's
	 * row at 100% if the fragment is still added, and any exception from the view updates is
	 * swallowed.
	 */
	@Subscribe public void screenChangeSuccess(final ScreenChangeResultEvent result) {
		if (deviceSn == null || !deviceSn.equals(result.deviceSn)) {
			return;
		}
		try {
			if (isAdded()) {
				updateScreen(result.model, 100, 100);
			}
		} catch (Exception ignored) {
		}
	}
}
