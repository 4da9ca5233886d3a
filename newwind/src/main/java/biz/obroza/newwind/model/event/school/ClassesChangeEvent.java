/*
 * Carries a class id and an isAdd flag, both public and stored as given.
 */
package biz.obroza.newwind.model.event.school;

public class ClassesChangeEvent {
    public String classID;
    public boolean isAdd;

    public ClassesChangeEvent(String classID, boolean isAdd) {
        this.classID = classID;
        this.isAdd = isAdd;
    }
}
