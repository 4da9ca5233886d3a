/*
 * Plain holder of an int code, a msg string, a PageInfoBean and a list of SchoolClassInfo entries.
 */
package biz.obroza.newwind.model.resp.school;

import biz.obroza.newwind.model.resp.base.PageInfoBean;

import java.util.List;

public class SchoolSearchClassesBean {

    public int code;
    public String msg;
    public PageInfoBean info;
    public List<SchoolClassInfo> data;
}
