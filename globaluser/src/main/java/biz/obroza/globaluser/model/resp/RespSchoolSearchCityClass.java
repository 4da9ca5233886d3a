/*
 * A page of SchoolClassInfo search results with its paging counts, plus a list of grade entries.
 */
package biz.obroza.globaluser.model.resp;

import biz.obroza.globaluser.model.resp.base.PageInfoBean;
import biz.obroza.globaluser.model.resp.base.SchoolClassInfo;

import java.util.List;
import java.util.Map;

public class RespSchoolSearchCityClass {
    /**
     * Each grade entry is a string-to-string map; which keys it holds is set by the sender, not by
     * this class.
     */
    public List<Map<String, String>> grade;
    public PageInfoBean pageInfo;
    public List<SchoolClassInfo> classes;
}
