/*
 * Feeds the home screen's weather pager: a RecyclerView adapter of CityInfo pages plus an
 * indicator adapter whose count is read from that adapter. Each page shows the weather icon,
 * publish time, temperature, rank, AQI value, level and hint, and three tinted circles that pulse
 * without end. A shared static flag decides whether the hint layout appears on every page; refresh
 * rebinds all pages so a change to it takes effect. Rank clicks open the map, and AQI clicks open
 * the city detail through the fragment.
 */
package biz.obroza.newwind.ui.home.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.resp.air.CityInfo;
import biz.obroza.newwind.ui.home.HomeMainFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.DateUtils;
import biz.obroza.newwind.views.indicator.IndicatorViewPager;
import biz.obroza.newwind.views.indicator.Indicator.IndicatorItemAdapter;

import com.fenrovio.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class WeatherListPager implements IndicatorViewPager.IndicatorProvider {

    HomeMainFragment fragment;
    private WeatherAdapter adapter;
    private IndicatorItemAdapter indicatorAdapter;
    /**
     * Static, so one value is shared by every instance and read during each bind. Changing it has
     * no visible effect until the pages are rebound, for example through refresh.
     */
    public static boolean showHint = true;

    public WeatherListPager(HomeMainFragment fragment) {
        this.fragment = new WeakReference<>(fragment).get();

        // Created with no list; pages arrive through setCities or setCity.
        adapter = new WeatherAdapter(this.fragment.getActivity(), null, R.layout.home_weather_list_item);

        indicatorAdapter = new IndicatorItemAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public View getView(int position, View cachedView, ViewGroup parent) {
               return getIndicatorView(position, cachedView, parent);
            }
        };
    }

    /**
     * Same rule as the device indicator: invisible, but still taking space, when there are zero or
     * one cities.
     */
    public View getIndicatorView(int position, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.home_weather_indicator_guide, parent, false);
        }
        if (adapter.getCount() <= 1) {
            cachedView.setVisibility(View.INVISIBLE);
        } else {
            cachedView.setVisibility(View.VISIBLE);
        }
        return cachedView;
    }

    public CityInfo getCity(int index) {
        return (CityInfo) adapter.getItem(index);
    }

    public SuperAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces a single page. The indicator is not notified, since a replacement leaves the count
     * unchanged.
     */
    public void setCity(int position, CityInfo city) {
        adapter.set(position, city);
    }

    public void setCities(List<CityInfo> cities) {
        adapter.replaceAll(cities);
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public IndicatorItemAdapter getIndicatorProvider() {
        return indicatorAdapter;
    }

    /**
     * Notifies both the indicator and the pages, so showHint and any city changes are applied
     * everywhere.
     */
    public void refresh() {
        indicatorAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.Adapter getRecyclerAdapter() {
        return getAdapter();
    }

    public int getCityCount() {
        return adapter.getCount();
    }

    private class WeatherAdapter extends SuperAdapter<CityInfo> {

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat publishTimeFormat = new SimpleDateFormat("HH:mm发布");

        public WeatherAdapter(Context context, List<CityInfo> list, @LayoutRes int layoutId) {
            super(context, list, layoutId);
        }

        /**
         * Starts an endless scale pulse lasting 3000 ms, scaling 6% on X and 4% on Y. The
         * animation is kept in the view's tag, and any earlier pulse on the same view is
         * cancelled first.
         */
        private void pulseView(View v) {
            Object previous = v.getTag();
            // Binds run again on recycled views, so the earlier set is cancelled here; otherwise
            // animators would pile up on the same view.
            if (previous instanceof AnimatorSet) {
                ((AnimatorSet) previous).cancel();
            }
            // Keyframes go 1 to 1.06 and back to 1, so a RESTART repeat starts each cycle from the
            // same scale it ended on, with no jump.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.06f, 1f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleX.setRepeatMode(ValueAnimator.RESTART);
            scaleX.setDuration(3000);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.04f, 1f);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatMode(ValueAnimator.RESTART);
            scaleY.setDuration(3000);

            AnimatorSet set = new AnimatorSet();
            // Both animators start together and have the same duration and repeat, so X and Y stay
            // in step.
            set.play(scaleX).with(scaleY);
            // The view's tag is the only place the running set is kept, and the cancel above
            // depends on finding it there.
            v.setTag(set);
            set.start();

        }

        @Override
        public void onBind(SuperViewHolder holder, int type, int position, final CityInfo city) {
            // Any exception while binding is logged, and the row stays partly bound instead of
            // crashing the list.
            try {
                if (showHint) {
                    holder.setVisibility(R.id.hintLayout, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.hintLayout, View.GONE);
                }

                ImageView weatherIcon = (ImageView) holder.findViewById(R.id.weatherIcon);
                weatherIcon.setImageResource(AirQualityUtils.getWeatherIconRes(getContext(), city.picCode));

                holder.setText(R.id.updateTimeTv, DateUtils.formatPublishDate(city.publishDate) + "");
                holder.setText(R.id.itemWeatherTemperatureValTv, city.temperature + "°");
                // Shows the rank as position over total, for example "12/300".
                holder.setText(R.id.itemRankTv2, city.rankAsc + "/" + city.total);
                ImageView apiHintImg = (ImageView) holder.findViewById(R.id.apiHintImg);
                apiHintImg.setImageResource(AirQualityUtils.getAqiHintImageRes(city.aqi));
                holder.setText(R.id.aqiDetailHintTv, AirQualityUtils.getAqiDetailHint(city.aqi));
                holder.setOnClickListener(R.id.itemRankLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.openMap();
                    }
                });
                holder.setOnClickListener(R.id.itemAqiLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.openCityDetail(city);
                    }
                });
                holder.setText(R.id.itemAqiValTv, city.aqi + "");
                holder.setText(R.id.itemAqiDescTv, AirQualityUtils.getAqiLevelDesc(city.aqi));

                AppCompatImageView weatherCircleLeft = (AppCompatImageView) holder.findViewById(R.id.weatherCircleLeft);
                AppCompatImageView weatherCircleMid = (AppCompatImageView) holder.findViewById(R.id.weatherCircleMid);
                AppCompatImageView weatherCircleRight = (AppCompatImageView) holder.findViewById(R.id.weatherCircleRight);

                // The side circles are drawn fainter than the middle one.
                weatherCircleLeft.setAlpha(0.6f);
                weatherCircleRight.setAlpha(0.6f);
                weatherCircleMid.setAlpha(0.8f);

                // Holds a color resource id chosen from the AQI, which is resolved to a color on
                // the next line.
                int level = AirQualityUtils.getAqiColorRes(city.aqi);
                int color = getContext().getResources().getColor(level);
                ViewCompat.setBackgroundTintList(weatherCircleLeft, ColorStateList.valueOf(color));
                ViewCompat.setBackgroundTintList(weatherCircleMid, ColorStateList.valueOf(color));
                ViewCompat.setBackgroundTintList(weatherCircleRight, ColorStateList.valueOf(color));
                // clearAnimation stops only view Animations. The Animator pulses are stopped by
                // the cancel inside pulseView.
                weatherCircleLeft.clearAnimation();
                weatherCircleMid.clearAnimation();
                weatherCircleRight.clearAnimation();
                // Each circle gets its own pulse, and all three start during the same bind.
                pulseView(weatherCircleLeft);
                pulseView(weatherCircleMid);
                pulseView(weatherCircleRight);

            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

    }
}
