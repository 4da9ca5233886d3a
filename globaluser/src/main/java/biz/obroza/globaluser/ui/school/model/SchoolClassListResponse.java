/*
 * Holds one page of a school's classes with paging info, grade names and tags, plus the response
 * code and message.
 */
package biz.obroza.globaluser.ui.school.model;

import biz.obroza.globaluser.model.resp.base.PageInfoBean;
import biz.obroza.globaluser.model.resp.base.SchoolClassInfo;

import java.util.List;

/**
 * 学校的班级一页和学校的年级
 */
public class SchoolClassListResponse {
    public int code;
    public String message;
    public PageInfoBean page;
    public List<String> gradeNames;
    public List<String> tags;
    public List<SchoolClassInfo> classes;
}
