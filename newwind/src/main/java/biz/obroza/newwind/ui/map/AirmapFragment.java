/*
 * Shows an AMap 2D map with one marker per city, coloured by AQI, and switches between two marker
 * sets by zoom level. onLazyInitView adds a SupportMapFragment, requests the current air list and
 * the history list, then configures the map. Each successful load caches its list and redraws the
 * markers that fit the current zoom. Below zoomThreshold only air markers are drawn; past it the
 * history markers are drawn over them. Each marker carries its data in a "$"-separated snippet
 * that the info-window adapter splits back apart, and the fragment posts the publish time and
 * shares the map over EventBus.
 */
package biz.obroza.newwind.ui.map;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.map.MapPublishTimeEvent;
import biz.obroza.newwind.model.event.map.MapShareEvent;
import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.AirQualityUtils;
import biz.obroza.newwind.utils.ShareUtils;

import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fenrovio.common.utils.LogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class AirmapFragment extends BaseFragment implements AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener {

    IWXAPI wxApi;

    SupportMapFragment mapFragment;

    /**
     * Set in initMap; every marker clear and draw goes through it, so drawing needs initMap to
     * have run.
     */
    private AMap aMap;

    /**
     * Last marker the user tapped, kept only so a tap on empty map can close its info window.
     */
    private Marker selectedMarker;

    /**
     * Cached lists, null until the first successful load; the show methods request a load instead
     * of drawing when their list is null.
     */
    private List<AirInfo> airInfos;
    private List<AirInfo> rankInfos;

    private Subscription airSubscription;
    private Subscription rankSubscription;

    private Subscription markerSubscription;
    private Subscription rankMarkerSubscription;

    /**
     * Start zoom 4 is below the 5.8 threshold, so the first draw shows air markers. currentZoom
     * starts equal to it, so the camera settling at zoom 4 triggers no redraw.
     */
    private float defaultZoom = 4;
    private float currentZoom = defaultZoom;
    private float zoomThreshold = 5.8f;

    public static AirmapFragment newInstance() {
        return new AirmapFragment();
    }

    private void loadAirInfo() {
        // Cancelling the previous request means only the newest response replaces airInfos and
        // redraws.
        ApiClient.cancelSubscription(airSubscription);

        airSubscription = ApiClient.getAirList()
                .subscribe(new Action1<RespBase<List<AirInfo>>>() {
                    @Override
                    public void call(RespBase<List<AirInfo>> resp) {
                        LogUtils.debug(resp.code + resp.msg);

                        // Any non-zero code leaves the cached list and the markers as they were.
                        if (resp.code == 0) {
                            airInfos = resp.data;

                            // get(0) throws on an empty list; catching it lets the marker redraw
                            // below still run, only without a publish time.
                            try {
                                EventBus.getDefault()
                                        .post(new MapPublishTimeEvent(airInfos.get(0).publishDate));
                            } catch (Exception ignored) {
                            }

                            // Follows the last settled zoom: at 4 air markers are drawn, at 7 rank
                            // markers, which redraw the air markers underneath as well.
                            if (currentZoom < zoomThreshold) {
                                showAirMarkers();
                            } else {
                                showRankMarkers();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.debug(throwable.getMessage());
                    }
                });
    }

    private void loadRankInfo() {
        ApiClient.cancelSubscription(rankSubscription);

        rankSubscription = ApiClient.getAirHistory()
                .subscribe(new Action1<RespBase<List<AirInfo>>>() {
                    @Override
                    public void call(RespBase<List<AirInfo>> resp) {
                        LogUtils.debug(resp.code + resp.msg);

                        if (resp.code == 0) {
                            rankInfos = resp.data;

                            // At or below the threshold the list is only cached;
                            // onCameraChangeFinish draws it once the user zooms past.
                            if (currentZoom > zoomThreshold) {
                                showRankMarkers();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.debug(throwable.getMessage());
                    }
                });
    }

    private void showAirMarkers() {
        ApiClient.cancelSubscription(markerSubscription);
        // Clearing removes every marker, rank markers included, so leaving rank mode needs no
        // separate removal.
        aMap.clear();

        // With no cached list the draw is deferred: loadAirInfo's success handler calls back into
        // this method or into showRankMarkers.
        if (airInfos == null) {
            loadAirInfo();
        } else {
            markerSubscription = createMarkers(airInfos);
        }
    }

    private void showRankMarkers() {
        ApiClient.cancelSubscription(rankMarkerSubscription);

        // showAirMarkers clears the map and redraws the air markers, so rank markers are added on
        // top of them once, not again on every call.
        showAirMarkers();
        // Same deferral for rank data; loadRankInfo draws these markers when it succeeds and the
        // zoom is past the threshold.
        if (rankInfos == null) {
            loadRankInfo();
        } else {
            rankMarkerSubscription = createMarkers(rankInfos);
        }
    }

    /**
     * Builds one MarkerOptions per AirInfo and adds it to the map. No scheduler is applied, so
     * Observable.from emits on the thread that subscribes and the markers are added as the call
     * runs. The returned Subscription lets a later redraw cancel it.
     */
    Subscription createMarkers(List<AirInfo> infos) {
        return Observable.from(infos).map(new Func1<AirInfo, MarkerOptions>() {
            @Override
            public MarkerOptions call(AirInfo cityInfo) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(cityInfo.lat, cityInfo.lng));

                StringBuilder sb = new StringBuilder();

                // The field order here fixes the indices fillInfoWindow reads: 0 title, 1 AQI, 2
                // PM2.5, 3 PM10, 4 publish date. AQI 150, PM2.5 80 and PM10 120 give a snippet of
                // the form "province - city$150$80$120$date".
                sb.append(cityInfo.province + " - " + cityInfo.cityName).append("$");
                sb.append(cityInfo.aqi).append("$");
                sb.append(cityInfo.pm25).append("$");
                sb.append(cityInfo.pm10).append("$");
                sb.append(cityInfo.publishDate);

                options.snippet(sb.toString());

                View view = _mActivity.getLayoutInflater().inflate(R.layout.map_marker_content, null);
                // The icon is a rendered view whose background follows the AQI level and whose
                // text is the AQI number.
                view.setBackgroundResource(AirQualityUtils.getAqiLevelBgRes(cityInfo.aqi));

                TextView textView = (TextView) view.findViewById(R.id.markerText);
                textView.setText(cityInfo.aqi + "");

                options.icon(BitmapDescriptorFactory.fromView(view));

                return options;
            }
        }).subscribe(new Action1<MarkerOptions>() {
            @Override
            public void call(MarkerOptions options) {
                aMap.addMarker(options);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        // Returning false keeps the map's own marker-click handling, so the fragment only records
        // the marker.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedMarker != null) {
            // Only the last tapped marker is tracked, so only its info window is closed.
            selectedMarker.hideInfoWindow();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Redraws when the settled zoom changes, except when zooming further in while already past the
     * threshold. From 6, settling at 7 is skipped and currentZoom stays 6, so the rank markers are
     * not drawn again. Settling at 5.9 passes and redraws the rank markers, and settling at 5
     * switches to air markers.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        float zoom = cameraPosition.zoom;
        LogUtils.debug("" + zoom);

        // 防止放大两次都显示城市排名
        if (zoom != currentZoom && !(zoom > currentZoom && currentZoom > zoomThreshold)) {
            currentZoom = zoom;

            if (zoom < zoomThreshold) {
                // 当前显示城市空气质量
                ApiClient.cancelSubscription(rankMarkerSubscription);
                // The rank-marker work is cancelled first so it cannot add rank markers after this
                // clear.
                showAirMarkers();
            } else {
                // 当前显示城市排名
                showRankMarkers();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_air_fragment;
    }

    /**
     * The map fragment is committed into R.id.mapView, both lists are requested, and then initMap
     * configures the map. EventBus registration comes last, and onDestroy undoes it.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.mapView, mapFragment).commit();

        // Creates the WeChat API handle and registers the app id with it.
        wxApi = WXAPIFactory.createWXAPI(_mActivity, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        loadAirInfo();
        loadRankInfo();
        initMap();

        EventBus.getDefault().register(this);
    }

    void initMap() {
        try {
            MapsInitializer.initialize(_mActivity);
        } catch (RemoteException e) {
            LogUtils.error(e.getMessage());
        }

        aMap = mapFragment.getMap();
        aMap.setMyLocationEnabled(false);
        aMap.setTrafficEnabled(false);

        // Keeps the camera in step with currentZoom, as described for defaultZoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
        aMap.setOnCameraChangeListener((AMap.OnCameraChangeListener) this);
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(false);
        settings.setCompassEnabled(true);
        settings.setZoomControlsEnabled(false);

        // Both callbacks return the same filled layout, so this custom view serves as the whole
        // info window.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = _mActivity.getLayoutInflater().inflate(R.layout.map_marker_window_view, null);
                fillInfoWindow(view, marker);

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = _mActivity.getLayoutInflater().inflate(R.layout.map_marker_window_view, null);
                fillInfoWindow(view, marker);

                return view;
            }

            void fillInfoWindow(View view, Marker marker) {
                // split takes a regex, so "$" is escaped. The snippet must have the five fields
                // written by createMarkers, or the indexing below throws.
                String[] ss = marker.getSnippet().split("\\$");

                TextView text = (TextView) view.findViewById(R.id.title);
                text.setText(ss[0]);

                String sAqi = ss[1];

                TextView aqi = (TextView) view.findViewById(R.id.aqi);
                aqi.setText(sAqi);

                // The AQI text is parsed back to pick one background for both the number and its
                // level description. PM2.5 and PM10 below are parsed the same way for their own
                // colour scales, and non-numeric text throws NumberFormatException.
                float fAqi = Float.parseFloat(sAqi);
                int aqiBg = AirQualityUtils.getAqiLevelBgRes(fAqi);
                aqi.setBackgroundResource(aqiBg);

                TextView aqiDesc = (TextView) view.findViewById(R.id.aqiDesc);
                String desc = AirQualityUtils.getAqiLevelDesc(fAqi);
                aqiDesc.setText(desc);
                aqiDesc.setBackgroundResource(aqiBg);

                TextView pm25 = (TextView) view.findViewById(R.id.pm25);
                pm25.setText(ss[2]);
                pm25.setBackgroundResource(AirQualityUtils.getPm25BgRes(Float.parseFloat(ss[2])));

                TextView pm10 = (TextView) view.findViewById(R.id.pm10);
                pm10.setText(ss[3]);
                pm10.setBackgroundResource(AirQualityUtils.getPm10BgRes(Float.parseFloat(ss[3])));

                TextView timeTv = (TextView) view.findViewById(R.id.time);
                timeTv.setText(ss[4]);

            }
        });
        aMap.setOnMarkerClickListener((AMap.OnMarkerClickListener) this);
        aMap.setOnMapClickListener((AMap.OnMapClickListener) this);
    }

    /**
     * Snaps the zoom to 8.5, then animates to the position held in MyApplication.LAT and LNG.
     * Because 8.5 is past the 5.8 threshold, the settle can switch to rank markers.
     */
    @OnClick({R.id.mapLocBtn})
    public void initCurLoc() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(8.5f));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT, MyApplication.LNG), 8.5f));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart("Map: 标注");
        MobclickAgent.onResume(getContext());
    }


    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Map: 标注");
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // Cancels every request and marker build this fragment started.
        ApiClient.cancelSubscription(airSubscription);
        ApiClient.cancelSubscription(rankSubscription);
        ApiClient.cancelSubscription(markerSubscription);
        ApiClient.cancelSubscription(rankMarkerSubscription);
        selectedMarker = null;
    }

    @OnClick(R.id.mapRefreshBtn)
    public void refreshData() {
        loadAirInfo();
        loadRankInfo();
    }

    /**
     * The type is the tab index that MapMainFragment posts, and 1 is this fragment's tab; the flag
     * from the share dialog is passed through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShare(MapShareEvent event) {
        if (event != null && event.getType() == 1) {
            ShareUtils.share(_mActivity, event.isEnabled());
        }
    }
}
