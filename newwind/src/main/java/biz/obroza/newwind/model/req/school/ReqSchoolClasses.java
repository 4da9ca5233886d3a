/*
 * Pages through a school's classes within an area: the constructor stores area code, school id,
 * page and limit, then calls updateSign so that it runs after all four are set.
 */
package biz.obroza.newwind.model.req.school;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：按地区Code获取学校
 */
public class ReqSchoolClasses extends ReqBase {

    public String areaCode;
    public String schoolId;
    public int page;
    public int limit;

    public ReqSchoolClasses(String areaCode, String schoolId, int page, int limit){
        this.areaCode = areaCode;
        this.schoolId = schoolId;
        this.page = page;
        this.limit = limit;

        updateSign();
    }
}
