/*
 * Holds school search hits as two lists, ids and names, matched by index.
 */
package biz.obroza.globaluser.ui.school.model;

import java.util.List;

/**
 * 搜到的学校: id 和名字一一对应
 */
public class SchoolSearchResponse {
    public List<Integer> schoolIds;
    public List<String> items;
}
