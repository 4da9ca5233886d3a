/*
 * Holds the service details of one school class: its ids and names, two pm25 readings, progress
 * and state values, and the defeat string. It passes them between Android components as a
 * Parcelable. isConcerned turns the isConcern int into a boolean for callers.
 */
package biz.obroza.newwind.model.resp.school;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级服务信息
 */
public class SchoolClassInfo implements Parcelable {
    public String classId;
    public String className;
    public String schoolId;
    public String schoolName;
    public int openType;

    public int indoorPm25;
    public int outdoorPm25;
    public String progress;

    public int serviceState;
    public String classServiceId;
    public int isConcern;

    public String defeat;

    public SchoolClassInfo() {
    }

    /**
     * In the Parcel, isConcern and classServiceId come right after schoolName and before openType,
     * which is not the order the fields are declared in. writeToParcel uses the same sequence, and
     * both must change together.
     */
    protected SchoolClassInfo(Parcel in) {
        classId = in.readString();
        className = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        isConcern = in.readInt();
        classServiceId = in.readString();
        openType = in.readInt();
        serviceState = in.readInt();
        indoorPm25 = in.readInt();
        outdoorPm25 = in.readInt();
        progress = in.readString();
        defeat = in.readString();
    }

    public static final Creator<SchoolClassInfo> CREATOR = new Creator<SchoolClassInfo>() {
        @Override
        public SchoolClassInfo createFromParcel(Parcel in) {
            return new SchoolClassInfo(in);
        }

        @Override
        public SchoolClassInfo[] newArray(int size) {
            return new SchoolClassInfo[size];
        }
    };

    /**
     * Returns true only for the value 1; 0, 2 and any other value give false.
     */
    public boolean isConcerned(){
        return isConcern == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeInt(isConcern);
        dest.writeString(classServiceId);
        dest.writeInt(openType);
        dest.writeInt(serviceState);
        dest.writeInt(indoorPm25);
        dest.writeInt(outdoorPm25);
        dest.writeString(progress);
        dest.writeString(defeat);
    }
}
