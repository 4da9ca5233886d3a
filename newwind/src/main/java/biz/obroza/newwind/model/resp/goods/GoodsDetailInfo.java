/*
 * Holds a product's details and its list of images, and both levels are Parcelable. The outer
 * writeToParcel writes the image list with writeTypedList. The Parcel constructor rebuilds that
 * list through the CREATOR of the nested GoodsImagesBean. Each class must keep its read and write
 * orders in step, including the nested class.
 */
package biz.obroza.newwind.model.resp.goods;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品详情数据模型
 */
public class GoodsDetailInfo implements Parcelable {

    /**
     * id : string
     * goodsName : string
     * goodsPrice : 0
     * goodsStock : 0
     * goodsDesc : string
     * goodsState : 0
     * categroyId : string
     * supplierId : string
     * lastUpdate : 0
     * goodsImages : [{"id":"string","goodsId":"string","picName":"string","isHead":1,"picUrl":"string"}]
     */

    public String id;
    public String goodsName;
    /**
     * Price is a float. Stock is also a float, so a fractional stock value passes through without
     * being cut to a whole number.
     */
    public float goodsPrice;
    public float goodsStock;
    public String goodsDesc;
    public int goodsState;
    /**
     * The field name matches the key categroyId in the sample structure above.
     */
    public String categroyId;
    public String supplierId;
    /**
     * The last-update value is parceled as a long.
     */
    public long lastUpdate;
    public List<GoodsImagesBean> goodsImages;

    public GoodsDetailInfo() {
    }

    protected GoodsDetailInfo(Parcel in) {
        id = in.readString();
        goodsName = in.readString();
        goodsPrice = in.readFloat();
        goodsStock = in.readFloat();
        goodsDesc = in.readString();
        goodsState = in.readInt();
        categroyId = in.readString();
        supplierId = in.readString();
        lastUpdate = in.readLong();
        // This pairs with writeTypedList in writeToParcel and uses the nested CREATOR to rebuild
        // each image. A null list written there comes back as null.
        goodsImages = in.createTypedArrayList(GoodsImagesBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(goodsName);
        dest.writeFloat(goodsPrice);
        dest.writeFloat(goodsStock);
        dest.writeString(goodsDesc);
        dest.writeInt(goodsState);
        dest.writeString(categroyId);
        dest.writeString(supplierId);
        dest.writeLong(lastUpdate);
        // Each image is written through its own writeToParcel, so the nested class's field order
        // is part of this parcel's layout.
        dest.writeTypedList(goodsImages);
    }

    public static final Creator<GoodsDetailInfo> CREATOR = new Creator<GoodsDetailInfo>() {
        @Override
        public GoodsDetailInfo createFromParcel(Parcel in) {
            return new GoodsDetailInfo(in);
        }

        @Override
        public GoodsDetailInfo[] newArray(int size) {
            return new GoodsDetailInfo[size];
        }
    };

    /**
     * Holds one product image. isHead is an int, and the sample in the comment above gives it the
     * value 1.
     */
    public static class GoodsImagesBean implements Parcelable {
        /**
         * id : string
         * goodsId : string
         * picName : string
         * isHead : 1
         * picUrl : string
         */

        public String id;
        public String goodsId;
        public String picName;
        public int isHead;
        public String picUrl;

        public GoodsImagesBean() {
        }

        /**
         * Reads in the same order as the nested writeToParcel: three strings, the int, then the
         * URL.
         */
        protected GoodsImagesBean(Parcel in) {
            id = in.readString();
            goodsId = in.readString();
            picName = in.readString();
            isHead = in.readInt();
            picUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(goodsId);
            dest.writeString(picName);
            dest.writeInt(isHead);
            dest.writeString(picUrl);
        }

        public static final Creator<GoodsImagesBean> CREATOR = new Creator<GoodsImagesBean>() {
            @Override
            public GoodsImagesBean createFromParcel(Parcel in) {
                return new GoodsImagesBean(in);
            }

            @Override
            public GoodsImagesBean[] newArray(int size) {
                return new GoodsImagesBean[size];
            }
        };
    }
}
