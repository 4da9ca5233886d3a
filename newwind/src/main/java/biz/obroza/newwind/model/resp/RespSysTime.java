/*
 * Holds the server time as a single long timestamp.
 */
package biz.obroza.newwind.model.resp;

/**
 * 类描述：服务器时间.
 */

public class RespSysTime {

    public long timestamp;
}
