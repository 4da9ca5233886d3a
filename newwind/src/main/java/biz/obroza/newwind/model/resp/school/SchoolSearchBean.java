/*
 * Plain holder of two string lists, ids and names, with no behavior.
 */
package biz.obroza.newwind.model.resp.school;

import java.util.List;

public class SchoolSearchBean {

    public List<String> ids;
    public List<String> names;
}
