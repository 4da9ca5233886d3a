/*
 * Request signed without a user token, carrying order, areaCode and top, with top fixed at -1.
 */
package biz.obroza.newwind.model.req;

public class ReqAirRank extends ReqBase {


    public int order;//排序
    public String areaCode;//区域编码

    public int top;//取前top条

    public ReqAirRank(int order,  String areaCode) {
        this.order = order;

        this.top = -1;

        isNeedToken = false;


        this.areaCode = areaCode;
        updateSign();
    }
}
