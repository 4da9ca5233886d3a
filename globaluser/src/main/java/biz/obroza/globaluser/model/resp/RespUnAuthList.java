/*
 * Plain holder for a list of phone and user-id entries, with total, start and end fields.
 */
package biz.obroza.globaluser.model.resp;

import java.util.List;

public class RespUnAuthList {
    public int total;
    public int end;
    public String start;
    public List<AuthoListBean> authoList;

    /**
     * Nested entry type; userId defaults to zero.
     */
    public static class AuthoListBean {
        public String phone;
        public int userId;
    }
}
