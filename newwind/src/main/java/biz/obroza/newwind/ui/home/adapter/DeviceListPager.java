/*
 * Feeds the home screen's device pager: a RecyclerView adapter of DeviceInfo rows plus an
 * indicator adapter whose item count is read from that same row adapter. Each method that changes
 * rows (refreshItem, addDevice, setDevices) updates the row adapter first and then notifies the
 * indicator, so the indicator's count and visibility follow the device list. Each bound row shows
 * the device name, an alert badge, a mode label, a PM2.5 bar and text, and a switch whose clicks
 * publish control messages over MqttConnection. Row and badge clicks go back to the fragment.
 */
package biz.obroza.newwind.ui.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.mqtt3.MqttCmdUtil;
import biz.obroza.newwind.mqtt3.MqttConnection;
import biz.obroza.newwind.ui.home.CustomSwitchCompat;
import biz.obroza.newwind.ui.home.HomeMainFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.views.indicator.IndicatorViewPager;
import biz.obroza.newwind.views.indicator.Indicator.IndicatorItemAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class DeviceListPager implements IndicatorViewPager.IndicatorProvider {

    private DeviceAdapter adapter;
    /**
     * Used both as the context source for inflating views and as the target of row and badge click
     * callbacks.
     */
    HomeMainFragment fragment;

    private IndicatorItemAdapter indicatorAdapter;

    public DeviceListPager(HomeMainFragment fragment) {
        this.fragment = new WeakReference<>(fragment).get();

        // Created with no list, so rows only appear once addDevice or setDevices is called.
        adapter = new DeviceAdapter(this.fragment.getActivity(), null, R.layout.home_device_list_item);

        // The indicator has no data of its own; its count is always the row adapter's count,
        // giving one indicator item per device.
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
     * Reuses cachedView when one is passed in. With zero or one device the view is made INVISIBLE
     * rather than GONE, so a single page shows no indicator but the view keeps its layout space.
     */
    public View getIndicatorView(int position, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.home_device_indicator_guide, parent, false);
        }
        if (adapter.getCount() <= 1) {
            cachedView.setVisibility(View.INVISIBLE);
        } else {
            cachedView.setVisibility(View.VISIBLE);
        }
        return cachedView;
    }

    public SuperAdapter getAdapter() {
        return adapter;
    }

    /**
     * Rebinds only the row at this position. The indicator is notified as well so it reads the
     * current count again.
     */
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
        indicatorAdapter.notifyDataSetChanged();
    }

    public void addDevice(DeviceInfo deviceInfo) {
        adapter.add(deviceInfo);
        indicatorAdapter.notifyDataSetChanged();
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Replaces every row in one step; the indicator is then notified so its count matches the
        // new list.
        adapter.replaceAll(devices);
        indicatorAdapter.notifyDataSetChanged();
    }

    public DeviceInfo getDevice(int index) {
        return adapter.getItem(index);
    }

    @Override
    public IndicatorItemAdapter getIndicatorProvider() {
        return indicatorAdapter;
    }

    public int getDeviceCount() {
        return adapter.getCount();
    }

    @Override
    public RecyclerView.Adapter getRecyclerAdapter() {
        return getAdapter();
    }

    private class DeviceAdapter extends SuperAdapter<DeviceInfo> {

        public DeviceAdapter(Context context, List<DeviceInfo> list, @LayoutRes int layoutId) {
            super(context, list, layoutId);
        }

        /**
         * Builds the drawable for the PM2.5 bar: a faint rounded track under a clipped, fully
         * opaque fill, both in the given color.
         */
        private Drawable createProgressDrawable(final @ColorInt int color) {
            float r = getContext().getResources().getDimension(R.dimen.y12);
            // Eight values are the x and y radii for each of the four corners, all set to the same
            // dimension, so every corner is equally rounded.
            float[] outerRadii = new float[]{r, r, r, r, r, r, r, r};
            RoundRectShape r1 = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable progressDrawable = new ShapeDrawable();
            progressDrawable.setShape(r1);
            progressDrawable.getPaint().setStyle(Paint.Style.FILL);
            progressDrawable.getPaint().setColor(color);
            // Clipping horizontally from the left shows a fraction of the fill set by the drawable
            // level, which ProgressBar derives from its progress.
            ClipDrawable d = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            //立即设置下面的半透明的进度背景
            RoundRectShape r2 = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable background = new ShapeDrawable();
            background.setShape(r2);
            background.getPaint().setStyle(Paint.Style.FILL);
            background.getPaint().setColor(color);
            // An alpha of 0x33 is 51 of 255, about 20 percent opacity, so the track is a pale
            // version of the fill color.
            background.getPaint().setAlpha(0x33);//设置透明度
            Drawable[] layers = {background, d};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // ProgressBar finds its layers by these ids. The progress id marks the clipped fill it
            // drives, and the background id marks the track drawn underneath.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            return layerDrawable;
        }

        @Override
        public void onBind(SuperViewHolder holder, int type, final int position, final DeviceInfo info) {

            holder.setText(R.id.deviceItemTitle, info.nickName + "");

            final View unreadView = holder.findViewById(R.id.deviceItemHintIv);
            if (info.hasAlert()) {
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }

            // The listener looks up the item by the bound position at click time, rather than
            // holding the info object it was bound with.
            holder.setOnClickListener(R.id.contentView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openDeviceDetail(adapter.getItem(position));
                }
            });
            unreadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onDeviceClick(adapter.getItem(position));
                }
            });

            final ProgressBar pm25ProgressBar = (ProgressBar) holder.findViewById(R.id.pm25ProgressBar);
            final TextView deviceItemModeTv = (TextView) holder.findViewById(R.id.deviceItemModeTv);
            final TextView deviceItemPm25Tv = (TextView) holder.findViewById(R.id.deviceItemPm25Tv);
            final CustomSwitchCompat switchView = (CustomSwitchCompat) holder.findViewById(R.id.switchCompat);
            // For service type two the switch is only hidden; its checked and enabled state is
            // still updated below.
            if (info.isServiceTypeTwo()) {
                switchView.setVisibility(View.GONE);
            } else {
                switchView.setVisibility(View.VISIBLE);
            }
            if (info.isConnected()) {
                switchView.setEnabled(true);
                if (info.runStatusMap != null) {
                    // The mode label depends on the category. If runStatusMap is null, the offline
                    // hint is shown even though the device reports as connected.
                    deviceItemModeTv.setText(info.isCategoryThree() ? info.runStatusMap.getStatusLabel() : info.runStatusMap.getAlternateStatusLabel());
                    if (info.runStatusMap.isRunning) {
                        switchView.setCustomCheck(true);
                    } else {
                        switchView.setCustomCheck(false);
                    }
                } else {
                    deviceItemModeTv.setText(R.string.device_offline_hint_txt);
                }
                if (info.indoorAirMap != null) {
                    // The bar color follows the PM2.5 level. A fresh drawable is built on every
                    // bind, so a recycled row never keeps the previous device's color.
                    int color = getContext().getResources().getColor(AirQualityUtils.getPm25ColorRes(info.indoorAirMap.getValidPm25()));
                    pm25ProgressBar.setProgress(info.indoorAirMap.getValidPm25());
                    pm25ProgressBar.setProgressDrawable(createProgressDrawable(color));
                    // Produces text such as "35(" + the PM2.5 description + ")" for a reading of
                    // 35.
                    deviceItemPm25Tv.setText(new StringBuilder().append(info.indoorAirMap.getValidPm25()).append('(')
                            .append(AirQualityUtils.getPm25Desc(info.indoorAirMap.getValidPm25())).append(')'));
                } else {
                    // With no indoor air data, the bar is set empty and the text shows dashes. The
                    // existing drawable is left in place.
                    pm25ProgressBar.setProgress(0);
                    deviceItemPm25Tv.setText("- -");
                }
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The switch's checked state is read when it is clicked. A checked switch
                        // sends the payload built from byte 0x02 to the device's control topic; an
                        // unchecked one sends the payload built from 0x01.
                        if (switchView.isChecked()) {
                            MqttConnection.getInstance()
                                    .publish("dev/down/control/" + info.getMqttClientId(), 2, MqttCmdUtil.buildCmdPayload((byte) 0x02));
                        } else {
                            MqttConnection.getInstance()
                                    .publish("dev/down/control/" + info.getMqttClientId(), 2, MqttCmdUtil.buildCmdPayload((byte) 0x01));
                        }
                    }
                });
            } else {
                // Disconnected rows get an unchecked, disabled switch, an empty bar, dashes for
                // PM2.5 and the offline hint.
                switchView.setCustomCheck(false);
                switchView.setEnabled(false);
                pm25ProgressBar.setProgress(0);
                deviceItemPm25Tv.setText("- -");

                deviceItemModeTv.setText(R.string.device_offline_hint_txt);
            }

        }
    }
}
