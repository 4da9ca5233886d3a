/*
 * Holds one published content item, with text, image and page links, a publish time and an integer
 * flag, and makes it Parcelable so it can pass between Android components. Both parcel methods
 * must keep the same field order and types; pubTime is written and read as a long, the rest as int
 * or String.
 */
package biz.obroza.newwind.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeInfo implements Parcelable {
    public int id;
    public String title;
    public String summary;
    public String picUrl;
    public String htmlUrl;
    public long pubTime;
    public int isActivity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.picUrl);
        dest.writeString(this.htmlUrl);
        dest.writeLong(this.pubTime);
        dest.writeInt(this.isActivity);
    }

    public KnowledgeInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes; adding a field means adding it to both
     * methods.
     */
    protected KnowledgeInfo(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.summary = in.readString();
        this.picUrl = in.readString();
        this.htmlUrl = in.readString();
        this.pubTime = in.readLong();
        this.isActivity = in.readInt();
    }

    public static final Creator<KnowledgeInfo> CREATOR = new Creator<KnowledgeInfo>() {
        @Override
        public KnowledgeInfo createFromParcel(Parcel source) {
            return new KnowledgeInfo(source);
        }

        @Override
        public KnowledgeInfo[] newArray(int size) {
            return new KnowledgeInfo[size];
        }
    };
}
