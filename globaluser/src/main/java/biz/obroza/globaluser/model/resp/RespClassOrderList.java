/*
 * Holds one page of class orders: pageInfo carries the paging counts and orders holds the
 * SchoolWindOrder entries on that page.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.PageInfoBean;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;

import java.util.List;

public class RespClassOrderList {
    public PageInfoBean pageInfo;
    public List<SchoolWindOrder> orders;
}
