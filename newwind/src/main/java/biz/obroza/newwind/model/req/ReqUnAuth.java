/*
 * Signed request carrying only the timestamp; the user token is excluded and cleared.
 */
package biz.obroza.newwind.model.req;

public class ReqUnAuth extends ReqBase {
    public ReqUnAuth() {

        isNeedToken = false;
        updateSign();
    }
}
