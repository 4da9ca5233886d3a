package biz.obroza.newwind.model.resp.goods;

public class GoodInfo {

    /**
     * headPic : string
     * buyNum : JTemplate.SEStr
     * goodsId : JTemplate.SEStr
     */

    public String headPic;
    /**
     * A string, so the count is not checked or converted here.
     */
    public String buyNum;
    public String goodsId;
}
