/*
 * Holds a promotional item: picture and page URLs, a summary, a numeric id and a title. It is
 * Parcelable, and the constructor reads the fields in the order writeToParcel writes them.
 */
package biz.obroza.newwind.model.resp.goods;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宣传数据模型
 */
public class Playbill implements Parcelable {
    public String picUrl;
    public String htmlUrl;
    public String summary;
    /**
     * Here id is an int, unlike the String ids in the other models, so it is parceled with
     * writeInt.
     */
    public int id;
    public String title;

    public Playbill() {
    }

    /**
     * The read order must match writeToParcel, with the int id read fourth, between summary and
     * title.
     */
    protected Playbill(Parcel in) {
        picUrl = in.readString();
        htmlUrl = in.readString();
        summary = in.readString();
        id = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(htmlUrl);
        dest.writeString(summary);
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static final Creator<Playbill> CREATOR = new Creator<Playbill>() {
        @Override
        public Playbill createFromParcel(Parcel in) {
            return new Playbill(in);
        }

        @Override
        public Playbill[] newArray(int size) {
            return new Playbill[size];
        }
    };
}
