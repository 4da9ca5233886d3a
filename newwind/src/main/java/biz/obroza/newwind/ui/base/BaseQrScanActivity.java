/*
 * Hosts one scanning fragment chosen from a QrBeanInfo passed in the intent extras. Callers build
 * the extras with createArgs. onCreate reads the info back and loads the fragment only on a fresh
 * start; after a restore the fragment manager brings back the existing one. Any failure while
 * reading the extras or building the fragment reports R.string.unknown_error and finishes.
 */
package biz.obroza.newwind.ui.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.devices.AddDeviceFragment;
import biz.obroza.newwind.ui.devices.ChangeFilterFragment;
import biz.obroza.newwind.ui.devices.DeviceProjectFragment;

import com.fenrovio.common.utils.ToastUtils;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * QR code scan for add device and change devide filter
 */
public class BaseQrScanActivity extends SupportActivity {

    public static Bundle createArgs(QrBeanInfo info) {
        Bundle args = new Bundle();
        // Uses the same key that onCreate reads from.
        args.putParcelable(BaseQrScanActivity.INSTANCE_QR_INFO, info);
        return args;
    }

    private static final String INSTANCE_QR_INFO = "INSTANCE_QR_INFO";

    private BaseQrCodeScanFragment createFragment(QrBeanInfo info) {
        BaseQrCodeScanFragment fragment = null;
        // Type 1 needs no fields, type 2 uses deviceId and deviceSn, and type 3 uses deviceId. Any
        // other value returns null.
        if (info.type == 1) {
            fragment = AddDeviceFragment.startSpotDelay();
        } else if (info.type == 2) {
            fragment = ChangeFilterFragment.newInstance(info.deviceId, info.deviceSn);
        } else if (info.type == 3) {
            fragment = DeviceProjectFragment.newInstance(info.deviceId);
        }
        return fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_qr_scan_activity);

        // Skipped on restore so a second root fragment is not stacked over the restored one.
        if (savedInstanceState == null) {
            try {
                // Missing extras or missing info cause a NullPointerException here or in
                // createFragment, which the catch turns into a message and finish.
                QrBeanInfo info = getIntent().getExtras().getParcelable(BaseQrScanActivity.INSTANCE_QR_INFO);
                loadRootFragment(R.id.content, createFragment(info));
            } catch (Exception e) {
                ToastUtils.show(this, R.string.unknown_error);
                finish();
            }
        }
    }

    public static class QrBeanInfo implements Parcelable {

        public String deviceId;
        public String deviceSn;
        public int type;

        /**
         * Only type is set; deviceId and deviceSn stay null until assigned directly.
         */
        public QrBeanInfo(int type) {
            this.type = type;
        }

        protected QrBeanInfo(Parcel in) {
            // Fields must be read in the same order writeToParcel writes them: deviceId, deviceSn,
            // then type.
            deviceId = in.readString();
            deviceSn = in.readString();
            type = in.readInt();
        }

        public static final Creator<QrBeanInfo> CREATOR = new Creator<QrBeanInfo>() {
            @Override
            public QrBeanInfo createFromParcel(Parcel in) {
                return new QrBeanInfo(in);
            }

            @Override
            public QrBeanInfo[] newArray(int size) {
                return new QrBeanInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceId);
            dest.writeString(deviceSn);
            dest.writeInt(type);
        }
    }
}
