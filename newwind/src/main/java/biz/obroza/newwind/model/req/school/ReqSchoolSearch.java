/*
 * Searches schools by area code and name; the only constructor assigns both and then calls
 * updateSign, so neither is unset when it runs.
 */
package biz.obroza.newwind.model.req.school;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：查找学校
 */

public class ReqSchoolSearch extends ReqBase {

    public String areaCode;
    public String schoolName;

    public ReqSchoolSearch(String areaCode, String schoolName){
        this.areaCode = areaCode;
        this.schoolName = schoolName;

        updateSign();
    }
}
