/*
 * Plain public-field holder for a list of banners, each with a picture URL, title, summary and
 * page URL, plus a list of text messages.
 */
package biz.obroza.newwind.model.resp.school;

import java.util.List;

public class SchoolAdInfo {
    public List<AdBannersBean> adBanners;
    public List<AdMsgsBean> adMsgs;

    public static class AdBannersBean {
        public String id;
        public String picUrl;
        public String title;
        public String summary;
        public String htmlUrl;
    }

    public static class AdMsgsBean {
        public String msg;
    }
}
