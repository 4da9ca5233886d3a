/*
 * Shows one city's air quality: the AQI with its level text, colour and hint image, and a number
 * and coloured bar for each of six pollutants. newInstance stores the CityInfo in the arguments,
 * and onLazyInitView reads it back, preferring saved state, while dimming the previous fragment so
 * it shows faintly beneath. onEnterAnimationEnd then fills the views through bindData.
 * onSaveInstanceState writes the same key so a recreated fragment finds its data, and
 * onBackPressedSupport restores the previous fragment's full opacity before leaving.
 */
package biz.obroza.newwind.ui.home;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.DateUtils;
import biz.obroza.newwind.views.textview.RadiusTextView;

import butterknife.BindView;
import butterknife.OnClick;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * AQI详情
 */

public class AqiDetailFragment extends BaseFragment {

    @BindView(R.id.aqiDetailTitleTv)
    TextView aqiDetailTitleTv;
    @BindView(R.id.aqiDetailUpdateTimeTv)
    TextView aqiDetailUpdateTimeTv;
    @BindView(R.id.aqiDetailAqiValTv)
    TextView aqiDetailAqiValTv;
    @BindView(R.id.aqiDetailAqiDescRtv)
    RadiusTextView aqiDetailAqiDescRtv;
    @BindView(R.id.pm25ValTv)
    TextView pm25ValTv;
    @BindView(R.id.pm25ProgressBar)
    ProgressBar pm25ProgressBar;
    @BindView(R.id.pm10ValTv)
    TextView pm10ValTv;
    @BindView(R.id.pm10ProgressBar)
    ProgressBar pm10ProgressBar;
    @BindView(R.id.so2ValTv)
    TextView so2ValTv;
    @BindView(R.id.so2ProgressBar)
    ProgressBar so2ProgressBar;
    @BindView(R.id.no2ValTv)
    TextView no2ValTv;
    @BindView(R.id.no2ProgressBar)
    ProgressBar no2ProgressBar;
    @BindView(R.id.o3ValTv)
    TextView o3ValTv;
    @BindView(R.id.o3ProgressBar)
    ProgressBar o3ProgressBar;
    @BindView(R.id.coValTv)
    TextView coValTv;
    @BindView(R.id.coProgressBar)
    ProgressBar coProgressBar;
    @BindView(R.id.aqiDetailHintTv)
    TextView aqiDetailHintTv;
    @BindView(R.id.apiHintImg)
    ImageView apiHintImg;

    /**
     * Set in onLazyInitView and read by bindData and onSaveInstanceState; if neither saved state
     * nor arguments held a CityInfo it stays null and nothing is bound.
     */
    private CityInfo cityInfo;

    /**
     * Uses the key "INSTANCE_CITY_INFO", the same one onLazyInitView and onSaveInstanceState use,
     * so all three must change together.
     */
    public static AqiDetailFragment newInstance(CityInfo cityInfo) {
        AqiDetailFragment fragment = new AqiDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INSTANCE_CITY_INFO", cityInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called from onEnterAnimationEnd, so the views are filled only after the enter animation; the
     * updates go through enqueueAction rather than running at once.
     */
    private void bindData() {
        if (cityInfo != null) {
            enqueueAction(new Runnable() {
                @Override
                public void run() {
                    // Appending "" passes a String, so for numeric fields such as aqi and pm25
                    // setText(CharSequence) is chosen instead of setText(int), which would read
                    // the number as a string resource id.
                    aqiDetailTitleTv.setText(cityInfo.cityName+"");
                    aqiDetailUpdateTimeTv.setText(DateUtils.formatPublishDate(cityInfo.publishDate)+"");
                    aqiDetailAqiValTv.setText(cityInfo.aqi+"");
                    aqiDetailAqiDescRtv.setText(cityInfo.quality+"");
                    aqiDetailAqiDescRtv.setSolidColor(
                            getResources().getColor(AirQualityUtils.getAqiColorRes(cityInfo.aqi))
                    );
                    apiHintImg.setImageResource(AirQualityUtils.getAqiHintImageRes(cityInfo.aqi));

                    // Every pollutant follows the same steps: a colour picked from its value, the
                    // value as text, the bar's progress set to that value, then the bar tinted.
                    int pm25Color = getResources().getColor(AirQualityUtils.getPm25ColorRes(cityInfo.pm25));
                    pm25ValTv.setText(cityInfo.pm25+"");
                    pm25ProgressBar.setProgress(cityInfo.pm25);
                    tintProgress(pm25ProgressBar, pm25Color);

                    int pm10Color = getResources().getColor(AirQualityUtils.getPm10Color(cityInfo.pm10));
                    pm10ValTv.setText(cityInfo.pm10+"");
                    pm10ProgressBar.setProgress(cityInfo.pm10);
                    tintProgress(pm10ProgressBar, pm10Color);

                    int so2Color = getResources().getColor(AirQualityUtils.getSo2Color(cityInfo.so2));
                    so2ValTv.setText(cityInfo.so2+"");
                    so2ProgressBar.setProgress(cityInfo.so2);
                    tintProgress(so2ProgressBar, so2Color);

                    int coColor = getResources().getColor(AirQualityUtils.getCoColor(cityInfo.co));
                    coValTv.setText(cityInfo.co+"");
                    // co is fractional and is rounded for the bar: 1.4 becomes 1.9 and is cut to
                    // 1, 1.6 becomes 2.1 and is cut to 2. The text still shows the unrounded
                    // value.
                    int coPro = (int) (cityInfo.co+0.5);
                    coProgressBar.setProgress(coPro);
                    tintProgress(coProgressBar, coColor);

                    int no2Color = getResources().getColor(AirQualityUtils.getNo2Color(cityInfo.no2));
                    no2ValTv.setText(cityInfo.no2+"");
                    no2ProgressBar.setProgress(cityInfo.no2);
                    tintProgress(no2ProgressBar, no2Color);

                    int o3Color = getResources().getColor(AirQualityUtils.getO3Color(cityInfo.o3));
                    o3ValTv.setText(cityInfo.o3+"");
                    o3ProgressBar.setProgress(cityInfo.o3);
                    tintProgress(o3ProgressBar, o3Color);

                    aqiDetailHintTv.setText(AirQualityUtils.getAqiDetailHint(cityInfo.aqi));
                }
            });
        }
    }

    /**
     * Above API 21 the progress tint list is replaced; at 21 and below the progress drawable gets
     * a SRC_IN filter, which keeps its shape and alpha but paints it in the given colour.
     */
    private void tintProgress(ProgressBar progressBar, @ColorInt int colorName) {
        if (Build.VERSION.SDK_INT > 21) {
            progressBar.setProgressTintList(ColorStateList.valueOf(colorName));
        }
        else {
            progressBar.getProgressDrawable().setColorFilter(
                    colorName, PorterDuff.Mode.SRC_IN);
        }
    }

    @OnClick(R.id.backImg)
    void clickBack() {
        _mActivity.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_aqi_detail_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        try {
            // Dims the fragment below to 10% opacity while keeping it visible, so it shows through
            // this one. Any exception here is swallowed and the screen opens undimmed.
            View preV = getPreFragment().getView();
            preV.setAlpha(0.1f);
            preV.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {

        }
        // Saved state takes priority, so a fragment restored by the system reloads what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            cityInfo = savedInstanceState.getParcelable("INSTANCE_CITY_INFO");
        }
        else {
            cityInfo = getArguments().getParcelable("INSTANCE_CITY_INFO");
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        try {
            // Undoes the dimming from onLazyInitView before the normal back handling runs;
            // failures are ignored here too.
            View preV = getPreFragment().getView();
            preV.setAlpha(1);
            preV.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {}
        return super.onBackPressedSupport();
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        bindData();
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
        // Replaces only the enter and exit transitions; the rest of the animator comes from the
        // base class.
        fragmentAnimator.setEnter(R.anim.dd_mask_in);
        fragmentAnimator.setExit(R.anim.dd_mask_out);
        return fragmentAnimator;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INSTANCE_CITY_INFO", cityInfo);
    }
}
