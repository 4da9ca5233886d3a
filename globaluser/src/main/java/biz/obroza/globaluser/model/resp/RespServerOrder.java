/*
 * One order record that Android can pass between components as a Parcelable. writeToParcel writes
 * the five fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The no-argument constructor leaves every field at its default, so
 * callers fill the public fields directly.
 */
package biz.obroza.globaluser.model.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class RespServerOrder implements Parcelable {
    public String sn;
    public String schoolClassID;
    public String subject;
    public String amount;
    public long createTime;

    public RespServerOrder() {
    }

    /**
     * Reads four strings and then the long, exactly as writeToParcel writes them; changing the
     * order on one side only would shift every later field.
     */
    protected RespServerOrder(Parcel in) {
        sn = in.readString();
        schoolClassID = in.readString();
        subject = in.readString();
        amount = in.readString();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(schoolClassID);
        dest.writeString(subject);
        dest.writeString(amount);
        dest.writeLong(createTime);
    }

    public static final Creator<RespServerOrder> CREATOR = new Creator<RespServerOrder>() {
        @Override
        public RespServerOrder createFromParcel(Parcel in) {
            return new RespServerOrder(in);
        }

        @Override
        public RespServerOrder[] newArray(int size) {
            return new RespServerOrder[size];
        }
    };
}
