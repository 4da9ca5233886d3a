/*
 * A class order record that is passed between Android components as a Parcelable. It carries the
 * school and class, the payment state, account and float amount, the device count, and the
 * creation, payment and service-period times. writeToParcel and the Parcel constructor handle all
 * thirteen fields in the same order. CREATOR is how the platform builds single instances and
 * arrays from a Parcel.
 */
package biz.obroza.globaluser.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolWindOrder implements Parcelable {
    public String sn;
    public String classID;
    public String schoolName;
    public String grade;
    public String className;
    public long createDateTime;
    public long payDateTime;
    public float amount;
    public int payState;
    public String payAccount;
    public int deviceNum;
    public long serviceStartDT;
    public long serviceEndDT;

    public SchoolWindOrder() {
    }

    /**
     * Reads five strings, two longs, the float amount, an int, a string, an int and two longs. Any
     * change in writeToParcel must be mirrored here, or every later field would be read from the
     * wrong bytes.
     */
    protected SchoolWindOrder(Parcel in) {
        sn = in.readString();
        classID = in.readString();
        schoolName = in.readString();
        grade = in.readString();
        className = in.readString();
        createDateTime = in.readLong();
        payDateTime = in.readLong();
        amount = in.readFloat();
        payState = in.readInt();
        payAccount = in.readString();
        deviceNum = in.readInt();
        serviceStartDT = in.readLong();
        serviceEndDT = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(classID);
        dest.writeString(schoolName);
        dest.writeString(grade);
        dest.writeString(className);
        dest.writeLong(createDateTime);
        dest.writeLong(payDateTime);
        dest.writeFloat(amount);
        dest.writeInt(payState);
        dest.writeString(payAccount);
        dest.writeInt(deviceNum);
        dest.writeLong(serviceStartDT);
        dest.writeLong(serviceEndDT);
    }

    public static final Creator<SchoolWindOrder> CREATOR = new Creator<SchoolWindOrder>() {
        @Override
        public SchoolWindOrder createFromParcel(Parcel in) {
            return new SchoolWindOrder(in);
        }

        @Override
        public SchoolWindOrder[] newArray(int size) {
            return new SchoolWindOrder[size];
        }
    };
}
