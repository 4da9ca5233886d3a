/*
 * Holds one entry of a product list: a picture, the linked product id, an end date, the entry's
 * own id and a title. It is Parcelable, and its constructor reads the five strings in the order
 * writeToParcel writes them.
 */
package biz.obroza.newwind.model.resp.goods;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品列表项数据模型
 */
public class GoodsListItem implements Parcelable {

    /**
     * picUrl : 图片url
     * goodsId : 商品id，用于点击后的信息查看
     * expireDate : 结束日期
     * id : FirstPageOperationPos的id
     * title : 标题
     */

    public String picUrl;
    public String goodsId;
    public String expireDate;
    /**
     * This id belongs to the list entry itself, while goodsId points to the product.
     */
    public String id;
    public String title;

    public GoodsListItem() {
    }

    /**
     * The read order must match writeToParcel: picUrl, goodsId, expireDate, id, title.
     */
    protected GoodsListItem(Parcel in) {
        picUrl = in.readString();
        goodsId = in.readString();
        expireDate = in.readString();
        id = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(goodsId);
        dest.writeString(expireDate);
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Creator<GoodsListItem> CREATOR = new Creator<GoodsListItem>() {
        @Override
        public GoodsListItem createFromParcel(Parcel in) {
            return new GoodsListItem(in);
        }

        @Override
        public GoodsListItem[] newArray(int size) {
            return new GoodsListItem[size];
        }
    };
}
