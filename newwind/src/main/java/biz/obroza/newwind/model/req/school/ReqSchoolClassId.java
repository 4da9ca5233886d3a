/*
 * Requests data for one class id; its only constructor stores the id and then calls updateSign, so
 * every instance passes through it.
 */
package biz.obroza.newwind.model.req.school;

import biz.obroza.newwind.model.req.ReqBase;

/**
 * 类描述：按班级ID请求.
 */

public class ReqSchoolClassId extends ReqBase {

    public String classId;

    public ReqSchoolClassId(String classId){
        this.classId = classId;
        updateSign();
    }
}
