/*
 * Minimal response body holding only a numeric status code and a message, with no payload field.
 */
package biz.obroza.newwind.model.resp;

/**
 * 类描述：通用Http响应实体.
 */
public class RespHttpResponse {
    public int code;
    public String msg;
}
