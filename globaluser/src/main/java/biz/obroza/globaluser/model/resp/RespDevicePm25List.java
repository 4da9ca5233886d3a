/*
 * Holds two string arrays, airInfo and outsideAirInfo, and has no logic of its own.
 */
package biz.obroza.globaluser.model.resp;

public class RespDevicePm25List {
    public String[] airInfo;
    public String[] outsideAirInfo;
}
