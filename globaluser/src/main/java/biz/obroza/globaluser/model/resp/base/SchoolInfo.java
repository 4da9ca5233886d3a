package biz.obroza.globaluser.model.resp.base;

/**
 * Pairs a numeric school id with its schoolName.
 */
public class SchoolInfo {
    public int id;
    public String schoolName;
}
