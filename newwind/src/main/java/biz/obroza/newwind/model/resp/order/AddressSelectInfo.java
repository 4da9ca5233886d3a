/*
 * Holds one selectable area entry, an id with a full name and a short name, and passes it between
 * Android components as a Parcelable.
 */
package biz.obroza.newwind.model.resp.order;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressSelectInfo implements Parcelable {
    public String id;
    public String areaName;
    public String shortName;

    public AddressSelectInfo() {
    }

    /**
     * Reads id, areaName and shortName in the order writeToParcel writes them. Any new field must
     * go in at the same position in both methods.
     */
    protected AddressSelectInfo(Parcel in) {
        id = in.readString();
        areaName = in.readString();
        shortName = in.readString();
    }

    public static final Creator<AddressSelectInfo> CREATOR = new Creator<AddressSelectInfo>() {
        @Override
        public AddressSelectInfo createFromParcel(Parcel in) {
            return new AddressSelectInfo(in);
        }

        @Override
        public AddressSelectInfo[] newArray(int size) {
            return new AddressSelectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(areaName);
        dest.writeString(shortName);
    }
}
