package biz.obroza.globaluser.model.resp.base;

import java.util.List;

/**
 * A class at a school, with its expire string and the devices assigned to it.
 */
public class SchoolClassInfo {
    public int id;
    public String className;
    public String grade;
    public int schoolID;
    public String schoolName;
    public String expire;
    public List<ClassDevices> deviceIDs;

    /**
     * Carries only a numeric device id.
     */
    public static class ClassDevices {
        public int id;
    }
}
