/*
 * Event object holding a class ID and a flag telling whether that class was added.
 */
package biz.obroza.globaluser.model.event;

public class ClassesChangeEvent {

    public Integer classID;

    public boolean isAdd;

    public ClassesChangeEvent(int classID, boolean isAdd) {
        this.classID = classID;
        this.isAdd = isAdd;
    }
}
