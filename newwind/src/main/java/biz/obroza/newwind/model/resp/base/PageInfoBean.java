/*
 * Holds paging figures for a list response (current page, page size, total item count and total
 * page count) as four ints that go through a Parcel in a fixed order.
 */
package biz.obroza.newwind.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfoBean implements Parcelable {
    public int pageNum;
    public int pageSize;
    public int totalNum;
    public int totalPages;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageNum);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.totalPages);
    }

    public PageInfoBean() {
    }

    /**
     * The four ints are read back in the order writeToParcel wrote them; swapping two lines would
     * silently swap the values.
     */
    protected PageInfoBean(Parcel in) {
        this.pageNum = in.readInt();
        this.pageSize = in.readInt();
        this.totalNum = in.readInt();
        this.totalPages = in.readInt();
    }

    public static final Creator<PageInfoBean> CREATOR = new Creator<PageInfoBean>() {
        @Override
        public PageInfoBean createFromParcel(Parcel source) {
            return new PageInfoBean(source);
        }

        @Override
        public PageInfoBean[] newArray(int size) {
            return new PageInfoBean[size];
        }
    };
}
