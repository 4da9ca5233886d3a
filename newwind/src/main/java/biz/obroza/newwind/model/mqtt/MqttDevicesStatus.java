/*
 * Holds one device status snapshot and lets Android pass it between components as a Parcelable.
 * writeToParcel emits the fields in a fixed order: open flag, mode, lock flag, remaining time,
 * PM2.5 value, UV flag, speed. The Parcel constructor reads them back in that same order, so a new
 * field must go at the same position in both. Booleans travel as one byte each, and the two shorts
 * are widened to int on write and narrowed back on read.
 */
package biz.obroza.newwind.model.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

public class MqttDevicesStatus implements Parcelable {
    public boolean isOpen;
    @DeviceMode
    public int mode;
    public boolean isLocked;
    public short leftTime;
    public short pm25Val;
    public boolean isUVOn;
    public int speed;

    /**
     * The four speed constants are also the values the Parcel constructor assigns to mode.
     */
    public static final int DEVICE_SPEED_AUTO = 1;
    public static final int DEVICE_SPEED_SLEEP = 2;

    public static final int DEVICE_SPEED_HIGH = 3;

    public static final int DEVICE_SPEED_KEEP = 4;


    public @interface DeviceMode {
    }


    /**
     * Used through CREATOR; the reads must follow writeToParcel's order exactly, since a Parcel
     * carries no field names and one shifted read misaligns every later value.
     */
    protected MqttDevicesStatus(Parcel in) {
        isOpen = in.readByte() != 0;
        int tempMode = in.readInt();
        // Only 1 to 4 are mapped; any other value leaves mode at 0.
        switch (tempMode) {
            case 1:
                mode = DEVICE_SPEED_AUTO;
                break;
            case 3:
                mode = DEVICE_SPEED_HIGH;
                break;
            case 2:
                mode = DEVICE_SPEED_SLEEP;
                break;
            case 4:
                mode = DEVICE_SPEED_KEEP;
                break;

        }
        isLocked = in.readByte() != 0;
        // leftTime and pm25Val were written with writeInt, so they are read as int and cast back;
        // for example, a written 300 reads back as 300 because it fits in a short.
        leftTime = (short) in.readInt();
        pm25Val = (short) in.readInt();
        isUVOn = in.readByte() != 0;
        speed = in.readInt();
    }

    public MqttDevicesStatus() {
        //默认构造函数
    }

    public static final Creator<MqttDevicesStatus> CREATOR = new Creator<MqttDevicesStatus>() {
        @Override
        public MqttDevicesStatus createFromParcel(Parcel in) {
            return new MqttDevicesStatus(in);
        }

        @Override
        public MqttDevicesStatus[] newArray(int size) {
            return new MqttDevicesStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isOpen ? 1 : 0));
        // mode is written as the raw int, but the reading constructor keeps only values 1 to 4.
        dest.writeInt(mode);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeInt(leftTime);
        dest.writeInt(pm25Val);
        dest.writeByte((byte) (isUVOn ? 1 : 0));
        dest.writeInt(speed);
    }

}
