/*
 * Holds accountType only; sign stays unset until updateSign is called.
 */
package biz.obroza.newwind.model.req;

public class ReqUnmark extends ReqBase {

    public int accountType;

}
