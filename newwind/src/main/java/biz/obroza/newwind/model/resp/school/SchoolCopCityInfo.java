/*
 * Holds one area's id, name and int weight and passes it between Android components as a
 * Parcelable.
 */
package biz.obroza.newwind.model.resp.school;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 被挑战的城市
 */
public class SchoolCopCityInfo implements Parcelable {
    public String areaId;
    public int weight;
    public String areaName;

    public SchoolCopCityInfo() {
    }

    /**
     * Reads areaId, weight and areaName in the order writeToParcel writes them. Because the int
     * sits in the middle, reordering only one side misreads all three fields.
     */
    protected SchoolCopCityInfo(Parcel in) {
        areaId = in.readString();
        weight = in.readInt();
        areaName = in.readString();
    }

    public static final Creator<SchoolCopCityInfo> CREATOR = new Creator<SchoolCopCityInfo>() {
        @Override
        public SchoolCopCityInfo createFromParcel(Parcel in) {
            return new SchoolCopCityInfo(in);
        }

        @Override
        public SchoolCopCityInfo[] newArray(int size) {
            return new SchoolCopCityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaId);
        dest.writeInt(weight);
        dest.writeString(areaName);
    }
}
