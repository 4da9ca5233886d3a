/*
 * Paging and filter fields with no constructor, so sign stays null until updateSign runs.
 */
package biz.obroza.newwind.model.req;

public class ReqKnowledge extends ReqBase {
    public int pageNum;
    public int pageSize;
    public int status;
    public String siteKey;//页面标识
    public String isBanner;
}
