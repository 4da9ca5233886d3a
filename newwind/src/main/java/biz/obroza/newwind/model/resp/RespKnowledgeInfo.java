/*
 * Paged knowledge-base response: code and msg give the status, data holds the entries of one page,
 * and the nested InfoBean gives the page number, page size, total pages and total items.
 */
package biz.obroza.newwind.model.resp;

import biz.obroza.newwind.model.resp.base.KnowledgeInfo;

import java.util.List;

/**
 * 类描述：知识库.
 */
public class RespKnowledgeInfo {

    public int code;
    public String msg;
    public InfoBean info;
    public List<KnowledgeInfo> data;

    public static class InfoBean {
        public int totalPages;
        public int totalNum;
        public int pageSize;
        public int pageNum;
    }
}
