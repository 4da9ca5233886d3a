/*
 * Holds one city's air-quality reading and makes it Parcelable, so it can be passed between
 * Android components. writeToParcel writes the nineteen fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. A Parcel stores no
 * field names, so the two lists must stay in step.
 */
package biz.obroza.newwind.model.resp.air;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：空气质量实体
 */

public class AirInfo  implements Parcelable {

    public double lng;
    public String cityCode;
    public int rankDesc;
    /**
     * PM10
     */
    public int pm10;
    public String publishDate;
    public int rankAsc;
    /**
     * AQI质量
     */
    public String quality;
    /**
     * PM25
     */
    public int pm25;
    public String cityName;
    public String province;
    public int aqi;
    public double lat;
    public String o3;
    public String co;
    public String no2;
    public String usQuality;
    public String so2;
    public String last_update;

    public int usAqi;

    public AirInfo() {}


    /**
     * Reads each value with the method that matches its written type; adding, removing or
     * reordering a field here without the same change in writeToParcel shifts every later read
     * onto the wrong bytes.
     */
    protected AirInfo(Parcel in) {
        lng = in.readDouble();
        cityCode = in.readString();
        rankDesc = in.readInt();
        pm10 = in.readInt();
        publishDate = in.readString();
        rankAsc = in.readInt();
        quality = in.readString();
        pm25 = in.readInt();
        cityName = in.readString();
        province = in.readString();
        aqi = in.readInt();
        lat = in.readDouble();
        o3 = in.readString();
        co = in.readString();
        no2 = in.readString();
        usQuality = in.readString();
        so2 = in.readString();
        last_update = in.readString();
        usAqi = in.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray returns an
     * array of nulls.
     */
    public static final Creator<AirInfo> CREATOR = new Creator<AirInfo>() {
        @Override
        public AirInfo createFromParcel(Parcel in) {
            return new AirInfo(in);
        }

        @Override
        public AirInfo[] newArray(int size) {
            return new AirInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(lng);
        parcel.writeString(cityCode);
        parcel.writeInt(rankDesc);
        parcel.writeInt(pm10);
        parcel.writeString(publishDate);
        parcel.writeInt(rankAsc);
        parcel.writeString(quality);
        parcel.writeInt(pm25);
        parcel.writeString(cityName);
        parcel.writeString(province);
        parcel.writeInt(aqi);
        parcel.writeDouble(lat);
        parcel.writeString(o3);
        parcel.writeString(co);
        parcel.writeString(no2);
        parcel.writeString(usQuality);
        parcel.writeString(so2);
        parcel.writeString(last_update);
        parcel.writeInt(usAqi);
    }
}
