/*
 * Plain holder for one long timestamp, which is zero until set.
 */
package biz.obroza.globaluser.model.resp;

public class RespSysTime {
    public long timestamp;
}
