/*
 * A pm2.5 reading with its publishDate string, made Parcelable so that DeviceInfo can nest it with
 * writeParcelable. writeToParcel writes the int before the string, and the Parcel constructor
 * reads them in that same order.
 */
package biz.obroza.globaluser.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

public class AirInfo implements Parcelable {
    public int pm25;
    public String publishDate;

    public AirInfo() {
    }

    protected AirInfo(Parcel in) {
        pm25 = in.readInt();
        publishDate = in.readString();
    }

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pm25);
        dest.writeString(publishDate);
    }
}
