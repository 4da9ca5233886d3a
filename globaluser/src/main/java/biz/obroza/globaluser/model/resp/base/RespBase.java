package biz.obroza.globaluser.model.resp.base;

/**
 * Generic wrapper that pairs a code and a msg with a payload of type T.
 */
public class RespBase<T> {
    public int code;
    public T data;
    public String msg;
}
