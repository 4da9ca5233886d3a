/*
 * Plain public-field holder that pairs an orderNum string with two nested records, each carrying
 * an unMark and a quantity.
 */
package biz.obroza.newwind.model.resp.person;

public class AccountCredits {

    public AirTreeBean airTree;
    public String orderNum;
    public AirBeanBean airBean;

    public static class AirTreeBean {
        public int unMark;
        public int quantity;
    }

    public static class AirBeanBean {
        public int unMark;
        public int quantity;
    }
}
