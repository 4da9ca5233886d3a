/*
 * Request to join a school class by numeric ID, signed by the int constructor.
 */
package biz.obroza.globaluser.model.req;

/**
 * 加入学校班级
 */

public class ReqSchoolClassAdd extends ReqBase {


    public ReqSchoolClassAdd(int classId) {
        this.schoolClassID = classId;
        createSign();
    }
    public ReqSchoolClassAdd(){}

    public int schoolClassID;
}
