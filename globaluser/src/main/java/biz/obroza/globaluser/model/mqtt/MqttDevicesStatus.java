/*
 * Holds one device status, filled field by field by MqttCmdUtil.parseDevicesStatus, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order and types: booleans as one byte, the shorts and mode widened to int.
 */
package biz.obroza.globaluser.model.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * mqtt-服务器-app消息返回对象
 */

public class MqttDevicesStatus implements Parcelable {

    /**
     * Values for mode: parseDevicesStatus sets only the first three, while the Parcel constructor
     * accepts all four.
     */
    public static final int DEVICE_SPEED_AUTO = 1;
    public static final int DEVICE_SPEED_SLEEP = 2;
    public static final int DEVICE_SPEED_HIGH = 3;
    public static final int DEVICE_SPEED_KEEP = 4;

    /** 开关状态 */
    public boolean isOpen;

    /** 运行档位 */
    @DeviceMode
    public int mode;

    /** 是否已锁定 */
    public boolean isLocked;

    /** 滤网剩余寿命 */
    public short leftTime;

    /** pm2.5值 */
    public short pm25Val;

    /** 紫外灯是否打开 */
    public boolean isUVOn;

    /** 电机转速 */
    public int speed;

    public MqttDevicesStatus(boolean isOpen, int mode, boolean isLocked, short leftTime,
            short pm25Val, boolean isUVOn, int speed) {
        this.isOpen = isOpen;
        this.mode = mode;
        this.isLocked = isLocked;
        this.leftTime = leftTime;
        this.pm25Val = pm25Val;
        this.isUVOn = isUVOn;
        this.speed = speed;
    }

    /**
     * Leaves every field at its Java default, so mode is 0, which is none of the four codes, until
     * it is set.
     */
    public MqttDevicesStatus() {

    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mode);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.leftTime);
        dest.writeInt(this.pm25Val);
        dest.writeByte(this.isUVOn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.speed);
    }

    protected MqttDevicesStatus(Parcel in) {
        this.isOpen = in.readByte() != 0;
        // Only the four known codes are copied; any other code, e.g. 7, leaves mode at 0.
        int modeCode = in.readInt();
        if (modeCode == DEVICE_SPEED_AUTO) {
            this.mode = DEVICE_SPEED_AUTO;
        } else if (modeCode == DEVICE_SPEED_HIGH) {
            this.mode = DEVICE_SPEED_HIGH;
        } else if (modeCode == DEVICE_SPEED_SLEEP) {
            this.mode = DEVICE_SPEED_SLEEP;
        } else if (modeCode == DEVICE_SPEED_KEEP) {
            this.mode = DEVICE_SPEED_KEEP;
        }
        this.isLocked = in.readByte() != 0;
        // The int written holds a sign-extended short, so the cast restores it exactly, e.g. -1
        // stays -1.
        this.leftTime = (short) in.readInt();
        this.pm25Val = (short) in.readInt();
        this.isUVOn = in.readByte() != 0;
        this.speed = in.readInt();
    }

    public static final Creator<MqttDevicesStatus> CREATOR = new Creator<MqttDevicesStatus>() {
        @Override
        public MqttDevicesStatus createFromParcel(Parcel source) {
            return new MqttDevicesStatus(source);
        }

        @Override
        public MqttDevicesStatus[] newArray(int size) {
            return new MqttDevicesStatus[size];
        }
    };

    @interface DeviceMode{};
}
