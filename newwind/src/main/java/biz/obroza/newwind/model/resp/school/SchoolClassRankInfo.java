/*
 * Holds one class's rank entry: class, school and area names, an int pm25, the pubTime string and
 * the two ints rankAsc and rankDesc. It passes the entry between Android components as a
 * Parcelable.
 */
package biz.obroza.newwind.model.resp.school;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolClassRankInfo implements Parcelable {

    public String className;
    public String schoolName;
    public int pm25;
    public String provinceName;
    public String shortName;
    public String pubTime;
    public int rankAsc;
    public int rankDesc;

    public SchoolClassRankInfo() {
    }

    /**
     * Reads the eight fields in the order they are declared, which is also the order writeToParcel
     * writes them. The three ints sit at positions three, seven and eight, so reordering one side
     * without the other shifts strings into int slots.
     */
    protected SchoolClassRankInfo(Parcel in) {
        className = in.readString();
        schoolName = in.readString();
        pm25 = in.readInt();
        provinceName = in.readString();
        shortName = in.readString();
        pubTime = in.readString();
        rankAsc = in.readInt();
        rankDesc = in.readInt();
    }

    public static final Creator<SchoolClassRankInfo> CREATOR = new Creator<SchoolClassRankInfo>() {
        @Override
        public SchoolClassRankInfo createFromParcel(Parcel in) {
            return new SchoolClassRankInfo(in);
        }

        @Override
        public SchoolClassRankInfo[] newArray(int size) {
            return new SchoolClassRankInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(schoolName);
        dest.writeInt(pm25);
        dest.writeString(provinceName);
        dest.writeString(shortName);
        dest.writeString(pubTime);
        dest.writeInt(rankAsc);
        dest.writeInt(rankDesc);
    }
}
