/*
 * A page of SchoolClassInfo entries, with the PageInfoBean paging counts that describe that page.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.PageInfoBean;
import biz.obroza.globaluser.model.resp.base.SchoolClassInfo;

import java.util.List;

public class RespSchoolCityClass {
    public PageInfoBean pageInfo;
    public List<SchoolClassInfo> classes;
}
