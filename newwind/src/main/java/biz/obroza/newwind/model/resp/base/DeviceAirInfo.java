/*
 * Carries one set of air readings (CO2, humidity, PM2.5, temperature plus two strings) and lets it
 * travel through an Android Parcel. The constructor that takes a Parcel reads the fields back in
 * exactly the order writeToParcel wrote them.
 */
package biz.obroza.newwind.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceAirInfo implements Parcelable {
    public int co2;
    public int humidity;
    public int pm25;
    public String publishDate;
    public int temperature;
    public String defeat;

    /**
     * Clamps a missing or negative PM2.5 reading to 1, so 0 or -5 yields 1 while 35 stays 35.
     */
    public int getValidPm25() {
        return pm25 <= 0 ? 1 : pm25;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel is positional, so this write order is also the read order in the Parcel
        // constructor.
        dest.writeInt(this.co2);
        dest.writeInt(this.humidity);
        dest.writeInt(this.pm25);
        dest.writeString(this.publishDate);
        dest.writeInt(this.temperature);
        dest.writeString(this.defeat);
    }

    public DeviceAirInfo() {
    }

    protected DeviceAirInfo(Parcel in) {
        this.co2 = in.readInt();
        this.humidity = in.readInt();
        this.pm25 = in.readInt();
        this.publishDate = in.readString();
        this.temperature = in.readInt();
        this.defeat = in.readString();
    }

    public static final Creator<DeviceAirInfo> CREATOR = new Creator<DeviceAirInfo>() {
        @Override
        public DeviceAirInfo createFromParcel(Parcel source) {
            return new DeviceAirInfo(source);
        }

        @Override
        public DeviceAirInfo[] newArray(int size) {
            return new DeviceAirInfo[size];
        }
    };
}
