/*
 * Holds the details of one crowdfunded class service, and Android can pass it between components
 * through a Parcel. The Parcel constructor reads the fields back in the same order that
 * writeToParcel writes them, and the CREATOR hands that constructor to the framework. The
 * no-argument constructor builds an empty object so that its public fields can be filled in
 * directly.
 */
package biz.obroza.newwind.model.resp.crowd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 众筹班详情数据模型
 */
public class CrowdClassDetailInfo implements Parcelable {

    /**
     * id : string
     * className : string
     * schoolId : string
     * schoolName : string
     * openType : 0
     * serviceState : 0
     * serviceStartStr : string
     * serviceEndStr : string
     * remainDays : 0
     * serviceAmount : 0
     * payAmount : 0
     * supporters : 0
     * bannerUrls : []
     * detailUrl : string
     */

    public String id;
    public String className;
    public String schoolId;
    public String schoolName;
    public int openType;
    public int serviceState;
    public String serviceStartStr;
    public String serviceEndStr;
    public int remainDays;
    public float serviceAmount;
    public float payAmount;
    public int supporters;
    public List<String> bannerUrls;
    public String detailUrl;

    public CrowdClassDetailInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with the same types. If
     * either side is reordered, or a field is added to only one side, every value after that point
     * is read from the wrong bytes.
     */
    protected CrowdClassDetailInfo(Parcel in) {
        id = in.readString();
        className = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        openType = in.readInt();
        serviceState = in.readInt();
        serviceStartStr = in.readString();
        serviceEndStr = in.readString();
        remainDays = in.readInt();
        serviceAmount = in.readFloat();
        payAmount = in.readFloat();
        supporters = in.readInt();
        // This pairs with writeStringList in writeToParcel. A null list written there comes back
        // as null, and an empty list comes back as an empty ArrayList.
        bannerUrls = in.createStringArrayList();
        detailUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(className);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeInt(openType);
        dest.writeInt(serviceState);
        dest.writeString(serviceStartStr);
        dest.writeString(serviceEndStr);
        dest.writeInt(remainDays);
        dest.writeFloat(serviceAmount);
        dest.writeFloat(payAmount);
        dest.writeInt(supporters);
        dest.writeStringList(bannerUrls);
        dest.writeString(detailUrl);
    }

    /**
     * The framework calls this to rebuild instances, and to size arrays of them, when it reads a
     * Parcel.
     */
    public static final Creator<CrowdClassDetailInfo> CREATOR = new Creator<CrowdClassDetailInfo>() {
        @Override
        public CrowdClassDetailInfo createFromParcel(Parcel in) {
            return new CrowdClassDetailInfo(in);
        }

        @Override
        public CrowdClassDetailInfo[] newArray(int size) {
            return new CrowdClassDetailInfo[size];
        }
    };
}
