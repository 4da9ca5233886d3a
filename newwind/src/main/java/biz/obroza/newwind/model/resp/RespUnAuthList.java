/*
 * Lists unauthorised users with a total count and start and end positions, where start is a String
 * and end an int; each entry holds a phone and an int userId.
 */
package biz.obroza.newwind.model.resp;

import java.util.List;

/**
 * 类描述：未授权用户列表.
 */

public class RespUnAuthList {

    public int total;
    public String start;
    public int end;
    public List<AuthoListBean> authoList;

    public static class AuthoListBean {

        public String phone;
        public int userId;
    }
}
