/*
 * Holds a city's air-quality reading plus its weather text, temperature, humidity and picture
 * code, and makes it Parcelable. writeToParcel writes the twenty-five fields in one fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that sequence.
 * Unlike AirInfo, o3, no2 and so2 are ints and co is a float, so its Parcel layout differs.
 */
package biz.obroza.newwind.model.resp.air;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：城市实体
 */

public class CityInfo implements Parcelable {
    public int o3;
    public double lng;
    public String cityCode;
    public int rankDesc;
    public int pm10;
    public String publishDate;
    public int rankAsc;
    public float co;
    public String picCode;
    public String code;
    public String quality;
    public int no2;
    public int total;
    public int pm25;
    public String cityName;
    public String province;
    public String usQuality;
    public int so2;
    public String last_update;
    public int aqi;
    public String temperature;
    public String humidity;
    public String text;

    public int usAqi;

    public double lat;
    public CityInfo() {}


    /**
     * Each read must use the type written at the same position: co is read as a float and lat as
     * the final double. Reading co with readDouble, for example, would shift every later field.
     */
    protected CityInfo(Parcel in) {
        o3 = in.readInt();
        lng = in.readDouble();
        cityCode = in.readString();
        rankDesc = in.readInt();
        pm10 = in.readInt();
        publishDate = in.readString();
        rankAsc = in.readInt();
        co = in.readFloat();
        picCode = in.readString();
        code = in.readString();
        quality = in.readString();
        no2 = in.readInt();
        total = in.readInt();
        pm25 = in.readInt();
        cityName = in.readString();
        province = in.readString();
        usQuality = in.readString();
        so2 = in.readInt();
        last_update = in.readString();
        aqi = in.readInt();
        temperature = in.readString();
        humidity = in.readString();
        text = in.readString();
        usAqi = in.readInt();
        lat = in.readDouble();
    }

    /**
     * Android finds this public static field by name when unparcelling; newArray returns an array
     * of nulls.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(o3);
        parcel.writeDouble(lng);
        parcel.writeString(cityCode);
        parcel.writeInt(rankDesc);
        parcel.writeInt(pm10);
        parcel.writeString(publishDate);
        parcel.writeInt(rankAsc);
        parcel.writeFloat(co);
        parcel.writeString(picCode);
        parcel.writeString(code);
        parcel.writeString(quality);
        parcel.writeInt(no2);
        parcel.writeInt(total);
        parcel.writeInt(pm25);
        parcel.writeString(cityName);
        parcel.writeString(province);
        parcel.writeString(usQuality);
        parcel.writeInt(so2);
        parcel.writeString(last_update);
        parcel.writeInt(aqi);
        parcel.writeString(temperature);
        parcel.writeString(humidity);
        parcel.writeString(text);
        parcel.writeInt(usAqi);
        parcel.writeDouble(lat);
    }
}
