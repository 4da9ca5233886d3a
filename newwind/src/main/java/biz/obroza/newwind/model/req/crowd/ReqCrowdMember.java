/*
 * Signed member-list query for one classServiceId with the given sort, always asking for page 1
 * with a limit of 200.
 */
package biz.obroza.newwind.model.req.crowd;

import biz.obroza.newwind.model.req.ReqBase;

public class ReqCrowdMember extends ReqBase {

    public String classServiceId;//课程ID
    public int sort;

    public int page;
    public int limit;

    public ReqCrowdMember(String classServiceId,  int sort) {
        this.classServiceId = classServiceId;

        this.page = 1;
        this.limit = 200;

        this.sort = sort;//排序

        updateSign();
    }
}
