/*
 * Signed request carrying one area code, taken from the city argument.
 */
package biz.obroza.newwind.model.req;

public class ReqAreacode extends ReqBase {

    public String areaCode;

    public ReqAreacode(String city) {

        this.areaCode = city;
        updateSign();
    }
}
