/*
 * Signed request carrying only the inherited userToken and timestamp.
 */
package biz.obroza.newwind.model.req;

public class ReqNone extends ReqBase {
    public ReqNone() {
        updateSign();
    }
}
