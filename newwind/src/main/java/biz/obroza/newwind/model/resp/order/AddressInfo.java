/*
 * Holds a delivery address as ten public string fields, gives it a quoted key-value text form
 * through toString, and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must move the fields in the same order, receiverName first and
 * countryName last, because a Parcel carries no field names.
 */
package biz.obroza.newwind.model.resp.order;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {
    public String receiverName;
    public String receiverPhone;

    public String provinceCode;
    public String cityCode;
    public String districtCode;
    public String addressDetail;
    public String zipCode;
    public String provinceName;
    public String cityName;
    public String countryName;

    @Override
    public String toString() {
        // Every field is wrapped in double quotes even when it is null, so a null receiverName
        // shows up as receiverName:"null". Values are joined exactly as they are, with nothing
        // changed or escaped.
        return "{" +
                "receiverName:" + "\"" + receiverName + '\"' +
                ", receiverPhone:" + "\"" + receiverPhone + '\"' +
                ", provinceCode:" + "\"" + provinceCode + '\"' +
                ", cityCode:" + "\"" + cityCode + '\"' +
                ", districtCode:" + "\"" + districtCode + '\"' +
                ", addressDetail:" + "\"" + addressDetail + '\"' +
                ", zipCode:" + "\"" + zipCode + '\"' +
                ", provinceName:" + "\"" + provinceName + '\"' +
                ", cityName:" + "\"" + cityName + '\"' +
                ", countryName:" + "\"" + countryName + '\"' +
                '}';
    }


    /**
     * Kept next to the Parcel constructor so that callers can still create an empty instance and
     * set the fields directly.
     */
    public AddressInfo() {
    }

    /**
     * Reads the ten strings back in exactly the order writeToParcel wrote them. writeString and
     * readString carry null through, so a null field stays null after the round trip.
     */
    protected AddressInfo(Parcel in) {
        receiverName = in.readString();
        receiverPhone = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        districtCode = in.readString();
        addressDetail = in.readString();
        zipCode = in.readString();
        provinceName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiverName);
        dest.writeString(receiverPhone);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(districtCode);
        dest.writeString(addressDetail);
        dest.writeString(zipCode);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(countryName);
    }
}
