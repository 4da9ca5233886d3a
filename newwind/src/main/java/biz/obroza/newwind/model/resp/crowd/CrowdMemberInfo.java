/*
 * Holds one participant in a crowdfunded class: a nickname, a payment and a time string. It is
 * Parcelable, and its constructor reads the three strings in the order writeToParcel writes them.
 */
package biz.obroza.newwind.model.resp.crowd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 众筹班参与成员数据模型
 */
public class CrowdMemberInfo implements Parcelable {

    /**
     * userNickName : JTemplate.SEStr
     * payAmount : JTemplate.SEStr
     * dealTimeStr : JTemplate.SEStr
     */

    public String userNickName;
    /**
     * The payment is kept as a String here, not a number, so it has to be parsed before it can be
     * used in arithmetic.
     */
    public String payAmount;
    public String dealTimeStr;

    public CrowdMemberInfo() {
    }

    /**
     * The read order must match writeToParcel: nickname, then amount, then time.
     */
    protected CrowdMemberInfo(Parcel in) {
        userNickName = in.readString();
        payAmount = in.readString();
        dealTimeStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userNickName);
        dest.writeString(payAmount);
        dest.writeString(dealTimeStr);
    }

    public static final Creator<CrowdMemberInfo> CREATOR = new Creator<CrowdMemberInfo>() {
        @Override
        public CrowdMemberInfo createFromParcel(Parcel in) {
            return new CrowdMemberInfo(in);
        }

        @Override
        public CrowdMemberInfo[] newArray(int size) {
            return new CrowdMemberInfo[size];
        }
    };
}
