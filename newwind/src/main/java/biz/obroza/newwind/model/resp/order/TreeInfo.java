/*
 * Holds three int counters and passes them between Android components as a Parcelable.
 */
package biz.obroza.newwind.model.resp.order;

import android.os.Parcel;
import android.os.Parcelable;

public class TreeInfo implements Parcelable {
    public int treeValue;
    public int minUse;
    public int totalTree;

    public TreeInfo() {
    }

    /**
     * The Parcel order is treeValue, then totalTree, then minUse, which is not the order the
     * fields are declared in. writeToParcel uses the same order, and both must change together, or
     * values end up in the wrong fields.
     */
    protected TreeInfo(Parcel in) {
        treeValue = in.readInt();
        totalTree = in.readInt();
        minUse = in.readInt();
    }

    public static final Creator<TreeInfo> CREATOR = new Creator<TreeInfo>() {
        @Override
        public TreeInfo createFromParcel(Parcel in) {
            return new TreeInfo(in);
        }

        @Override
        public TreeInfo[] newArray(int size) {
            return new TreeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(treeValue);
        dest.writeInt(totalTree);
        dest.writeInt(minUse);
    }
}
