/*
 * Event object holding a service start and end time as longs, plus the class ID the unlock applies
 * to.
 */
package biz.obroza.globaluser.model.event;

public class SchoolWindUnlockEvent {
    public long serviceStartDT;
    public long serviceEndDT;
    public String classId;

    public SchoolWindUnlockEvent(long serviceStartDT,long serviceEndDT,String classId){
        this.serviceEndDT = serviceEndDT;
        this.serviceStartDT=serviceStartDT;
        this.classId = classId;

    }
}
