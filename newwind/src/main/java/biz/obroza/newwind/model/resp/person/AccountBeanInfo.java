/*
 * Holds one account trade record with its type, quantity, state, timestamp and text fields, and
 * passes it between Android components as a Parcelable.
 */
package biz.obroza.newwind.model.resp.person;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBeanInfo implements Parcelable {

    public int tradeType;
    public int tradeQuantity;
    public long tradeDate;
    public String tradeDetail;
    public String tradeDateStr;
    public String remark;
    public String tradeSn;
    public int tradeState;
    public String id;

    public AccountBeanInfo() {
    }

    /**
     * Reads id and tradeSn first and then the rest, matching the order of writeToParcel rather
     * than the order the fields are declared in. Each read must use the same type as its write, so
     * tradeDate is read as a long and the counters as ints. A readInt in place of readLong would
     * misalign every field read after it.
     */
    protected AccountBeanInfo(Parcel in) {
        id = in.readString();
        tradeSn = in.readString();
        tradeType = in.readInt();
        tradeQuantity = in.readInt();
        tradeDate = in.readLong();
        tradeDetail = in.readString();
        tradeDateStr = in.readString();
        remark = in.readString();
        tradeState = in.readInt();
    }

    public static final Creator<AccountBeanInfo> CREATOR = new Creator<AccountBeanInfo>() {
        @Override
        public AccountBeanInfo createFromParcel(Parcel in) {
            return new AccountBeanInfo(in);
        }

        @Override
        public AccountBeanInfo[] newArray(int size) {
            return new AccountBeanInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tradeSn);
        dest.writeInt(tradeType);
        dest.writeInt(tradeQuantity);
        dest.writeLong(tradeDate);
        dest.writeString(tradeDetail);
        dest.writeString(tradeDateStr);
        dest.writeString(remark);
        dest.writeInt(tradeState);
    }
}
