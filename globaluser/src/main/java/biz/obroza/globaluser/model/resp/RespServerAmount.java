/*
 * Holds an annual fee as a float, an int size, and start and end values as longs.
 */
package biz.obroza.globaluser.model.resp;

public class RespServerAmount {
    public float annualFee;
    public int size;
    public long start;
    public long end;
}
