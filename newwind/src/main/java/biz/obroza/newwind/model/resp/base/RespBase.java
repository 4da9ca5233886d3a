/*
 * Generic reply envelope pairing a status code and message with a payload of type T.
 */
package biz.obroza.newwind.model.resp.base;

public class RespBase<T> {

    public int code;
    public String msg;
    public T data;

}
