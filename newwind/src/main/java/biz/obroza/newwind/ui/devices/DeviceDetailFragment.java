/*
 * Shows the details of the device behind a school class id. handleBundle takes the class id and
 * concern flag from saved state or arguments, and onSaveInstanceState writes them back.
 * loadDeviceDetail runs after the enter animation and whenever refreshData is called. It
 * subscribes to getSchoolClass on the io scheduler and handles the result on the main thread. A
 * successful reply fills the inherited deviceInfo and refreshes the views. A failure shows retry.
 * A ClassesChangeEvent for the same class updates isConcern, which is what isBottomEnabled
 * returns.
 */
package biz.obroza.newwind.ui.devices;

import android.os.Bundle;

import biz.obroza.newwind.model.event.school.ClassesChangeEvent;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.ErrorMessages;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 按班级 id 加载的设备详情页面
 */
public class DeviceDetailFragment extends BaseDeviceDetailFragment {
    /**
     * classId selects the record to load. isConcern is returned by isBottomEnabled and updated
     * from ClassesChangeEvent.
     */
    String classId;
    boolean isConcern;

    private Subscription subscription;

    public static DeviceDetailFragment newInstance(String classId, boolean isConcern) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putString("INSTANCE_CLASS_ID", classId);
        args.putBoolean("INSTANCE_IS_CONCERN", isConcern);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void refreshData() {
        loadDeviceDetail();
    }

    /**
     * Hands any earlier load to cancelSubscription before storing the new one.
     */
    private void loadDeviceDetail() {
        ApiClient.cancelSubscription(subscription);
        subscription = ApiClient.getSchoolClass(classId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RespBase<DeviceInfo>>() {
                    @Override
                    public void call(RespBase<DeviceInfo> info) {
                        // On success the views update in this order: outdoor views,
                        // onUpdateFinished, device views, then the empty state. Both failure paths
                        // also call onUpdateFinished, so it runs for every outcome.
                        if (info.code == 0) {
                            deviceInfo = info.data;

                            updateOutdoorViews();
                            onUpdateFinished();
                            updateDeviceViews();
                            showEmpty();
                        } else {
                            showMessage(ErrorMessages.fromResponse(info.msg, info.code));
                            onUpdateFinished();
                            showRetry();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(ErrorMessages.fromThrowable(throwable));
                        onUpdateFinished();
                        showRetry();
                    }
                });
    }

    @Override
    protected String getDeviceType() {
        return classId;
    }

    @Override
    protected void handleBundle(Bundle savedInstanceState) {
        // Saved state wins over arguments. When both are missing, classId stays null.
        if (savedInstanceState != null) {
            classId = savedInstanceState.getString("INSTANCE_CLASS_ID");
            isConcern = savedInstanceState.getBoolean("INSTANCE_IS_CONCERN");
        } else if (getArguments() != null) {
            classId = getArguments().getString("INSTANCE_CLASS_ID");
            isConcern = getArguments().getBoolean("INSTANCE_IS_CONCERN");
        }
        // Removes the corner radius and elevation from the inherited bottom card.
        deviceDetailBottomLayout.setRadius(0f);
        deviceDetailBottomLayout.setCardElevation(0f);
    }

    @Override
    public boolean isBottomEnabled() {
        return isConcern;
    }

    @Subscribe
    public void deviceClassChange(ClassesChangeEvent event) {
        // EventBus handler. It ignores null events and events for other classes.
        if (event == null || !classId.equals(event.classID)) {
            return;
        }
        // isAdd from the event replaces the flag that isBottomEnabled returns.
        isConcern = event.isAdd;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ApiClient.cancelSubscription(subscription);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        loadDeviceDetail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INSTANCE_CLASS_ID", classId);
        outState.putBoolean("INSTANCE_IS_CONCERN", isConcern);
    }
}
