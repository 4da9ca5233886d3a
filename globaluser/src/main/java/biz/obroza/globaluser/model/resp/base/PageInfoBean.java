package biz.obroza.globaluser.model.resp.base;

/**
 * Four paging integers: total, start, end and perPage.
 */
public class PageInfoBean {
    public int total;
    public int start;
    public int end;
    public int perPage;
}
